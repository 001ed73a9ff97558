/*
 * Covers both ways a search can end. In the first, a query submitted from the home screen's search
 * view starts FrmSearch, which then lists the one matching video. In the second, a query with no
 * hit raises a dialog, and its positive button opens a name prompt. The name accepted there
 * reaches the server's request list, and the search screen finishes.
 */
package cool.amazing.movieca.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.actionbarsherlock.widget.SearchView;

import cool.amazing.movieca.ServerTestBase;

import moviesapi.MoviesApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchTest extends ServerTestBase {
	@Test
	public void aSearchFromHomeListsTheHits() {
		FrmHome home = launch(FrmHome.class, new Intent());
		FrmUpdating updating = (FrmUpdating) shownTab(home);
		waitFor(() -> updating.mAdapter.getCount() == 5);
		((SearchView) updating.itemSearch.getActionView()).setQuery("night", true);
		// Submitting only records the started intent under Robolectric, so the test launches
		// FrmSearch itself from that intent.
		Intent results = shadowOf(home).getNextStartedActivity();
		assertEquals(FrmSearch.class.getName(), results.getComponent().getClassName());
		FrmSearch search = launch(FrmSearch.class, results);
		waitFor(() -> search.mAdapter.getCount() == 1);
		assertEquals("Night Train", search.mAdapter.getData().get(0).Name);
	}

	@Test
	public void noHitOffersToRequestTheMovieWhichReachesTheServer() {
		FrmSearch search = open(FrmSearch.class, "Zebra Planet", "getsearch", "1");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Movie not found!\nRequest this movie?", shadowOf(notFound).getTitle().toString());
		notFound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The first dialog stays the latest until the name prompt opens, so the wait is for a
		// different dialog rather than for a non-null one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != notFound);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("Zebra Planet 2");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> MoviesApi.REQUESTS.contains("Zebra Planet 2"));
		assertTrue(search.isFinishing());
	}
}
