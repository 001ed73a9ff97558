/*
 * Checks MyPlayer with a LINK_VIDEO extra. The VideoView is given that URI, and pressing back asks
 * the quit question, whose positive button finishes the activity. A playback error starts MX
 * Player on the same link and finishes the activity.
 */
package cool.amazing.movieca.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.VideoView;

import cool.amazing.movieca.ServerTestBase;
import cool.amazing.movieca.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyPlayerTest extends ServerTestBase {
	private static final String LINK = "http://movies-api.example/video/harbour.mp4";
	/**
	 * These fields are built again for each test, as JUnit makes a new instance per test method;
	 * setup runs the activity through create, start and resume.
	 */
	private MyPlayer player = Robolectric.buildActivity(MyPlayer.class, new Intent().putExtra("LINK_VIDEO", LINK)).setup().get();
	private VideoView video = (VideoView) player.findViewById(R.id.myVideo);

	@Test
	public void playsTheLinkAndBackAsksBeforeClosing() {
		assertEquals(LINK, shadowOf(video).getVideoURIString());
		player.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(player.getString(R.string.quit_question_player), shadowOf(quit).getTitle().toString());
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper once so that work posted by the button click has run before
		// finishing is checked.
		waitFor(() -> true);
		assertTrue(player.isFinishing());
	}

	@Test
	public void aPlaybackErrorHandsTheLinkToMxPlayer() {
		// The error listener is called directly with what 1 and extra 0; the MediaPlayer argument
		// is null.
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		Intent mxPlayer = shadowOf(player).getNextStartedActivity();
		assertEquals("com.mxtech.videoplayer.ad", mxPlayer.getComponent().getPackageName());
		assertEquals(LINK, mxPlayer.getDataString());
		assertTrue(player.isFinishing());
	}
}
