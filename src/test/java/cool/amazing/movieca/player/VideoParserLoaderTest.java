/*
 * Calls VideoParserLoader.doInBackground directly on the test thread for a type 3 video whose Url
 * names an album on the stub server. It switches the application's quality flag between calls and
 * checks which googlevideo link comes back.
 */
package cool.amazing.movieca.player;

import static org.junit.Assert.assertEquals;

import cool.amazing.movieca.ServerTestBase;
import cool.amazing.movieca.bll.Video;
import cool.amazing.movieca.ui.UIApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class VideoParserLoaderTest extends ServerTestBase {
	private static final String LINK = "https://redirector.googlevideo.com/videoplayback?id=";

	private static String resolve(String album, boolean highQuality) {
		UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();
		// The loader reads the quality choice from the application, so it is set before each
		// parse.
		app.mVideoQuality = highQuality;
		Video video = new Video();
		video.Type = "3";
		video.Url = "http://movies-api.example/picasa/" + album + "?authkey=k7";
		return new VideoParserLoader(app).doInBackground(video);
	}

	@Test
	public void qualityPicksTheHighestLinkNotAboveItAndSkipsMissingOnes() {
		assertEquals(LINK + "album42&itag=18&source=picasa", resolve("album42", false));
		assertEquals(LINK + "album42&itag=22&source=picasa", resolve("album42", true));
		// album43 has no itag 22: its empty slot is skipped
		assertEquals(LINK + "album43&itag=18&source=picasa", resolve("album43", true));
	}
}
