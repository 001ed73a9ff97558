/*
 * Follows one favourite through the app. Starring the Cartoons playlist from its menu makes it
 * appear in the home screen's third tab, and opening it from there starts FrmVideoPlayList_img
 * with its Action. Unstarring it empties that tab once the tab is shown again.
 */
package cool.amazing.movieca.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import cool.amazing.movieca.ServerTestBase;
import cool.amazing.movieca.ui.adapter.ImageFavority;

import org.junit.Test;

public class FavoritesTest extends ServerTestBase {
	@Test
	public void aStarredPlaylistIsListedInTheFavouritesTabAndOpensFromThere() {
		FrmVideoPlayList_img cartoons = open(FrmVideoPlayList_img.class, "Cartoons", "cartoon", "1");
		clickMenu(cartoons, cartoons.getString(R.string.favority));
		// The dark rating icon marks a starred playlist and the light one an unstarred playlist.
		assertEquals(R.drawable.rating_dark, shadowOf(cartoons.itemFav.getIcon()).getCreatedFromResId());

		FrmHome home = launch(FrmHome.class, new Intent());
		home.getSupportActionBar().selectTab(home.getSupportActionBar().getTabAt(2));
		// The tab change goes through a fragment transaction, so the test waits until the
		// favourites fragment is in place.
		waitFor(() -> shownTab(home) instanceof FrmHome.FrmFavority);
		ListView favorities = ((FrmHome.FrmFavority) shownTab(home)).getListView();
		assertEquals(1, favorities.getAdapter().getCount());
		assertEquals("Cartoons", ((ImageFavority) favorities.getAdapter()).getData().get(0).Name);
		favorities.performItemClick(null, 0, 0);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(FrmVideoPlayList_img.class.getName(), opened.getComponent().getClassName());
		assertEquals("cartoon", opened.getStringExtra("Action"));

		clickMenu(cartoons, cartoons.getString(R.string.favority));
		assertEquals(R.drawable.rating_light, shadowOf(cartoons.itemFav.getIcon()).getCreatedFromResId());
		// Another tab is selected first because selecting tab 2 again would only reach
		// onTabReselected, which does nothing; a new FrmFavority then reads the list again.
		home.getSupportActionBar().selectTab(home.getSupportActionBar().getTabAt(0));
		home.getSupportActionBar().selectTab(home.getSupportActionBar().getTabAt(2));
		waitFor(() -> shownTab(home) instanceof FrmHome.FrmFavority);
		assertEquals(0, ((FrmHome.FrmFavority) shownTab(home)).getListView().getAdapter().getCount());
	}
}
