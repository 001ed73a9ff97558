/*
 * Opens the Action Movies playlist, seven rows from the stub server, before each test and then
 * taps rows. Each tap starts a loader that resolves the row's link, after which a dialog titled
 * with the row's name offers three buttons. The tests check the link each video type resolves to,
 * how a YouTube video is opened, downloading through DownloadManager, and the video-not-found
 * toast.
 */
package cool.amazing.movieca.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import cool.amazing.movieca.ServerTestBase;
import cool.amazing.movieca.player.MyPlayer;

import moviesapi.MoviesApi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PlayTest extends ServerTestBase {
	private static final String VIDEO = "http://movies-api.example/video/";
	private FrmVideoPlayList playList;

	@Before
	public void openActionMovies() {
		playList = open(FrmVideoPlayList.class, "Action Movies", "action", "0");
		waitFor(() -> playList.mAdapter.getCount() == 7);
	}

	/** Taps a row; once its link is resolved, presses a button of the dialog. */
	private Intent tap(int row, int button) {
		playList.mList.performItemClick(null, row, 0);
		// The dialog only exists once the loader has finished, so the test waits for that status
		// before reading it.
		waitFor(() -> playList.loader.getStatus() == AsyncTask.Status.FINISHED);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(playList.mAdapter.getData().get(row).Name, shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		// Idles the main looper so that the activity started by the button has been recorded
		// before it is read.
		waitFor(() -> true);
		return shadowOf(playList).getNextStartedActivity();
	}

	private String play(int row) {
		Intent player = tap(row, DialogInterface.BUTTON_POSITIVE);
		assertEquals(MyPlayer.class.getName(), player.getComponent().getClassName());
		return player.getStringExtra("LINK_VIDEO");
	}

	@Test
	public void eachTypeResolvesToTheLinkItsPageHolds() {
		// Rows 0, 3, 4 and 5 are different page types that each resolve to a direct mp4 on the
		// stub server, and row 2 is a Picasa album that resolves to its itag 18 link.
		assertEquals(VIDEO + "harbour.mp4", play(0));
		assertEquals(VIDEO + "chia.mp4", play(3));
		assertEquals(VIDEO + "auengine.mp4", play(4));
		assertEquals(VIDEO + "onhand.mp4", play(5));
		assertEquals("https://redirector.googlevideo.com/videoplayback?id=album42&itag=18&source=picasa", play(2));
	}

	@Test
	public void aYouTubeVideoResolvesToItsItag18StreamAndPlaysByItsId() {
		Intent chooser = tap(1, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent custom = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(VIDEO + "yt0001-18.mp4", custom.getDataString());
		assertEquals("video/*", custom.getType());
		Intent youtube = tap(1, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW, youtube.getAction());
		assertEquals("http://www.youtube.com/watch?v=yt0001", youtube.getDataString());
	}

	@Test
	public void downloadEnqueuesTheLink() {
		tap(0, DialogInterface.BUTTON_NEUTRAL);
		DownloadManager manager = (DownloadManager) playList.getSystemService(Context.DOWNLOAD_SERVICE);
		// Exactly one request is enqueued, and its URI is the resolved link of row 0.
		assertEquals(1, shadowOf(manager).getRequestCount());
		Cursor download = manager.query(new DownloadManager.Query());
		download.moveToFirst();
		assertEquals(VIDEO + "harbour.mp4", download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));
	}

	@Test
	public void anUnresolvedYouTubeVideoIsNotDownloaded() throws Exception {
		// The server is restarted in finally so that it is back up for later tests even if the tap
		// fails.
		MoviesApi.stop();
		try {
			tap(1, DialogInterface.BUTTON_NEUTRAL);
		} finally {
			MoviesApi.start();
		}
		assertEquals("Video not found! Please contact us!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTypeWithoutParserSaysVideoNotFound() {
		// Row 6 has a type that no parser handles, so the loader resolves nothing and the
		// not-found toast is shown.
		playList.mList.performItemClick(null, 6, 0);
		waitFor(() -> playList.loader.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("Video not found! Please contact us!", ShadowToast.getTextOfLatestToast());
	}
}
