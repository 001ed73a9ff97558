/*
 * Checks the TV-series screen and the category adapter's filtering. Text typed into the series
 * search view narrows the list, and a tapped row starts FrmVideoPlayList_img carrying that row's
 * Action. The adapter, built directly with type 1, is shown to sort its rows by name. It is also
 * shown to keep its current rows when a filter matches nothing.
 */
package cool.amazing.movieca.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.actionbarsherlock.widget.SearchView;

import cool.amazing.movieca.ServerTestBase;
import cool.amazing.movieca.bll.Category;
import cool.amazing.movieca.ui.adapter.ImageCategory;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SeriesTest extends ServerTestBase {
	@Test
	public void listsTheTvSeriesAndTypingNarrowsThemByName() {
		FrmSeries series = open(FrmSeries.class, "TV Series", "tvseries", "2");
		waitFor(() -> series.mAdapter.getCount() == 2);
		assertEquals("Space Patrol", series.mAdapter.getData().get(0).Name);
		((SearchView) series.itemSearch.getActionView()).setQuery("kitchen", false);
		waitFor(() -> series.mAdapter.getCount() == 1);
		assertEquals("Kitchen Stories", series.mAdapter.getData().get(0).Name);
		series.mList.performItemClick(null, 0, 0);
		Intent playList = shadowOf(series).getNextStartedActivity();
		assertEquals(FrmVideoPlayList_img.class.getName(), playList.getComponent().getClassName());
		assertEquals("kitchen", playList.getStringExtra("Action"));
	}

	@Test
	public void categoryFilterKeepsTheRowsOnNoMatchAndSortsByNameForType1() {
		ArrayList<Category> rows = new ArrayList<Category>();
		for (String name : new String[] {"cartoons", "Anime", "Action Movies"}) {
			Category category = new Category();
			category.Name = name;
			rows.add(category);
		}
		ImageCategory adapter = new ImageCategory(RuntimeEnvironment.getApplication(), rows, 1);
		assertEquals("Action Movies", adapter.getData().get(0).Name);
		assertEquals("cartoons", adapter.getData().get(2).Name);

		// "ON" is found in "cartoons" and "Action Movies" but not in "Anime", so a count of 2
		// proves the match ignores case. "zzz" then matches nothing, and the count staying at 2
		// shows the earlier result is kept, not cleared.
		filter(adapter, "ON");
		assertEquals(2, adapter.getCount());
		filter(adapter, "zzz");
		assertEquals(2, adapter.getCount());
		filter(adapter, "");
		assertEquals(3, adapter.getCount());
		assertEquals("Action Movies", adapter.getData().get(0).Name);
	}

	/**
	 * Filter.filter does its work off the calling thread and returns before the adapter changes,
	 * so this waits for the completion listener before the caller reads the count.
	 */
	private static void filter(ImageCategory adapter, String text) {
		AtomicBoolean done = new AtomicBoolean();
		adapter.getFilter().filter(text, count -> done.set(true));
		waitFor(done::get);
	}
}
