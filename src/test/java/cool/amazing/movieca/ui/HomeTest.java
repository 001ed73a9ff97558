/*
 * Launches FrmHome against the stub server and waits for its five categories in the first tab. It
 * then checks which screen and extras a category click starts, the name-sorted second tab, and the
 * video quality setting together with its persistence.
 */
package cool.amazing.movieca.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import cool.amazing.movieca.ServerTestBase;
import cool.amazing.movieca.bll.Category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends ServerTestBase {
	private FrmHome home;

	private FrmUpdating loadedTab() {
		// The launched screen is kept in the field so that the tests can reach its tabs, menu and
		// started intents.
		home = launch(FrmHome.class, new Intent());
		FrmUpdating updating = (FrmUpdating) shownTab(home);
		// 5 is the number of categories the stub server returns.
		waitFor(() -> updating.mAdapter.getCount() == 5);
		return updating;
	}

	@Test
	public void aCategoryOpensTheScreenOfItsUpdate() {
		FrmUpdating updating = loadedTab();
		// Row 0 is TV Series with Update 2, so it opens FrmSeries, and all five extras arrive
		// unchanged.
		updating.mList.performItemClick(null, 0, 0);
		Intent series = shadowOf(home).getNextStartedActivity();
		assertEquals(FrmSeries.class.getName(), series.getComponent().getClassName());
		assertEquals("TV Series", series.getStringExtra("Name"));
		assertEquals("tvseries", series.getStringExtra("Action"));
		assertEquals("0", series.getStringExtra("Type"));
		assertEquals("http://movies-api.example/img/blue.png", series.getStringExtra("Image"));
		assertEquals("2", series.getStringExtra("Update"));
		updating.mList.performItemClick(null, 1, 0);
		assertEquals(FrmVideoPlayList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Row 3 is Cartoons, which opens the image playlist.
		updating.mList.performItemClick(null, 3, 0);
		Intent cartoons = shadowOf(home).getNextStartedActivity();
		assertEquals(FrmVideoPlayList_img.class.getName(), cartoons.getComponent().getClassName());
		assertEquals("Cartoons", cartoons.getStringExtra("Name"));
	}

	@Test
	public void theSecondTabListsTheCategoriesByName() {
		loadedTab();
		home.getSupportActionBar().selectTab(home.getSupportActionBar().getTabAt(1));
		// mType 1 shows that the fragment now shown came from tab position 1 and not from the
		// first tab.
		waitFor(() -> shownTab(home) instanceof FrmUpdating && ((FrmUpdating) shownTab(home)).mType == 1);
		List<String> names = new ArrayList<String>();
		for (Category category : ((FrmUpdating) shownTab(home)).mAdapter.getData())
			names.add(category.Name);
		assertEquals(Arrays.asList("Action Movies", "Anime", "Cartoons", "Documentaries", "TV Series"), names);
	}

	@Test
	public void settingChoosesTheVideoQuality() {
		loadedTab();
		UIApplication app = (UIApplication) home.getApplication();
		clickMenu(home, home.getString(R.string.setting));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The quality flag starts false, so the dialog opens on index 0.
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(1);
		assertTrue(app.mVideoQuality);
		// Clearing the field before LoadConfig shows that the choice comes back from storage and
		// not from memory.
		app.mVideoQuality = false;
		app.LoadConfig();
		assertTrue(app.mVideoQuality);
		clickMenu(home, home.getString(R.string.setting));
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
	}
}
