/*
 * Drives the app's failure paths by stopping the stub server or spoiling the token, while
 * serverBack starts the server again after each test. It covers an error reply that parses to no
 * categories, the home tab's error view and its restart, and lost playlist and search pages that
 * are requested again.
 */
package cool.amazing.movieca.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import cool.amazing.movieca.ServerTestBase;
import cool.amazing.movieca.data.DataCache;
import cool.amazing.movieca.data.JSONParser;
import cool.amazing.movieca.data.URLProvider;
import cool.amazing.movieca.utils.Utils;

import java.security.Permission;
import java.util.concurrent.atomic.AtomicReference;

import moviesapi.MoviesApi;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ErrorPathsTest extends ServerTestBase {
	@After
	public void serverBack() throws Exception {
		// Runs after every test, including those that already restarted the server, so the next
		// test always finds it up.
		MoviesApi.start();
	}

	@Test
	public void aWrongTokenGetsAnErrorWhichParsesToNoCategories() {
		AtomicReference<String> reply = new AtomicReference<String>();
		// Putting 0 after token= spoils the token; the stub server answers with ErrorCode 3
		// instead of a category list.
		String url = URLProvider.getCategorysUpdating().replace("&token=", "&token=0");
		DataCache.getInstance(RuntimeEnvironment.getApplication()).loadData(url, data -> reply.set(data));
		waitFor(() -> reply.get() != null);
		assertEquals(3, Utils.getJSONObject(reply.get()).optInt("ErrorCode"));
		assertNull(JSONParser.parceCategoryUpdating(Utils.getJSONObject(reply.get())));
	}

	@Test
	public void noReplyShowsTheErrorViewWhoseTryAgainRestartsHome() {
		MoviesApi.stop();
		FrmHome home = launch(FrmHome.class, new Intent());
		FrmUpdating updating = (FrmUpdating) shownTab(home);
		// With no reply, FrmUpdating shows mEmptyContainer and hides both the list and the
		// progress view, as the next two asserts check.
		waitFor(() -> updating.mEmptyContainer.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, updating.mListContainer.getVisibility());
		assertEquals(View.GONE, updating.mProgressContainer.getVisibility());

		// "try again" ends the process after starting FrmHome anew
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			updating.bntTryAgain.performClick();
			fail("the process goes on");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removing the manager in finally restores normal exits for the tests that follow.
			System.setSecurityManager(null);
		}
		// The restart intent is recorded even though the exit was stopped, because the screen
		// starts FrmHome before it exits.
		assertEquals(FrmHome.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLostPageIsAskedForAgainAndTheUserToldSo() throws Exception {
		MoviesApi.stop();
		FrmVideoPlayList playList = open(FrmVideoPlayList.class, "Action Movies", "action", "0");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(playList.getString(R.string.connect_lostdata), ShadowToast.getTextOfLatestToast());
		// The lost page leaves mCurrentPage at 0, so the first page is asked for again.
		assertEquals(0, playList.mCurrentPage);
		MoviesApi.start();
		// With the server back, the refresh menu item reloads the list to the stub's seven rows.
		clickMenu(playList, playList.getString(R.string.refresh));
		waitFor(() -> playList.mAdapter.getCount() == 7);
	}

	@Test
	public void afterALostPageTheNextScrollAsksForItAgain() throws Exception {
		MoviesApi.stop();
		FrmVideoPlayList_img images = open(FrmVideoPlayList_img.class, "Cartoons", "cartoon", "1");
		FrmSearch search = open(FrmSearch.class, "night", "getsearch", "1");
		// Both screens stay at page 0 after their first request fails.
		waitFor(() -> images.mCurrentPage == 0 && search.mCurrentPage == 0);
		MoviesApi.start();
		// Laying the lists out again fires their scroll handling, and the test expects that to
		// fetch the missing page, 5 image rows and 1 search result.
		images.mList.requestLayout();
		search.mList.requestLayout();
		waitFor(() -> images.mAdapter.getCount() == 5 && search.mAdapter.getCount() == 1);
	}
}
