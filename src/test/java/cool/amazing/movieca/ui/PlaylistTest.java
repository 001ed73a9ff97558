/*
 * Drives both playlist screens against the server's category data and checks their paging. Each
 * screen is opened for a category and waited on until its adapter holds every row, then checked
 * for row order, the end-of-list flag and the page counter.
 */
package cool.amazing.movieca.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cool.amazing.movieca.ServerTestBase;

import org.junit.Test;

public class PlaylistTest extends ServerTestBase {
	@Test
	public void pagesThroughACategoryAndRefreshStartsAgain() {
		FrmVideoPlayList playList = open(FrmVideoPlayList.class, "Action Movies", "action", "0");
		// page 0 holds the server's 4 first videos; reaching the end of the list brings page 1's 3
		waitFor(() -> playList.mAdapter.getCount() == 7);
		assertEquals("Harbour Chase", playList.mAdapter.getData().get(0).Name);
		assertEquals("Lost Signal", playList.mAdapter.getData().get(6).Name);
		// More "false": no further page is asked for
		assertTrue(playList.mNoScrollToUpdate);
		// A forced layout pass, run to completion by idling the main looper, is where a list at
		// its end would ask for more, so the counter must still read 2 afterwards.
		playList.mList.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, playList.mCurrentPage);

		clickMenu(playList, playList.getString(R.string.refresh));
		// Refresh clears the adapter at once, before the reload, which is why the count reads 0
		// before it climbs back to 7.
		assertEquals(0, playList.mAdapter.getCount());
		waitFor(() -> playList.mAdapter.getCount() == 7);
		assertEquals("Harbour Chase", playList.mAdapter.getData().get(0).Name);
	}

	@Test
	public void imagePlaylistPagesThroughACategory() {
		FrmVideoPlayList_img playList = open(FrmVideoPlayList_img.class, "Cartoons", "cartoon", "1");
		waitFor(() -> playList.mAdapter.getCount() == 5);
		assertEquals("Snow Fox", playList.mAdapter.getData().get(4).Name);
		assertTrue(playList.mNoScrollToUpdate);
	}
}
