/*
 * Builds the home screen's three action-bar tabs and puts a new fragment into the content view
 * each time a tab is selected. Tabs 0 and 1 get an FrmUpdating over the shared static category
 * list, with the tab position as its mode. Tab 2 gets the favourites list. On creation the screen
 * also asks DataCache for the server's version, and its listener keeps, saves and checks a good
 * reply. The settings menu item opens a quality dialog that writes the choice back to
 * UIApplication.
 */
package cool.amazing.movieca.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;

import cool.amazing.movieca.bll.Category;
import cool.amazing.movieca.bll.ConfigApp;
import cool.amazing.movieca.data.DataCache;
import cool.amazing.movieca.data.JSONParser;
import cool.amazing.movieca.data.LoaderToUIListener;
import cool.amazing.movieca.data.URLProvider;
import cool.amazing.movieca.database.FavorityDAO;
import cool.amazing.movieca.ui.adapter.ImageFavority;
import cool.amazing.movieca.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Home screen: the server's categories as loaded, the same sorted by name, and the favourites, one
 * action bar tab each. It also checks the server's version.
 */
public class FrmHome extends FrmBase implements ActionBar.TabListener {
	private static final String TAG = "FrmHome";
	// The categories last loaded by FrmUpdating
	public static ArrayList<Category> mData = new ArrayList<Category>();
	protected UIApplication mApplication;
	protected DataCache mDataCache;

	/**
	 * A reply that is null, is not a JSON object or carries a non-zero ErrorCode is ignored, so
	 * the config already in mApplication stays in place.
	 */
	private LoaderToUIListener loaderVersionToUIListener = new LoaderToUIListener() {
		@Override
		public void loadedData(String data_str) {
			JSONObject obj = Utils.getJSONObject(data_str);
			ConfigApp config = obj != null ? JSONParser.parseVersion(obj) : null;
			if (config != null && config.ErrorCode == 0) {
				mApplication.mConfig = config;
				// The new config is persisted before CheckVersion runs, with this activity as its
				// context.
				ConfigApp.SaveConfigApp(config, mApplication);
				mApplication.CheckVersion(FrmHome.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (UIApplication) getApplication();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The order of these tabs fixes their positions, 0, 1 and 2, which onTabSelected uses to
		// choose the fragment; HomeTest checks that position 1 shows the categories sorted by
		// name.
		actionBar.addTab(actionBar.newTab().setText(R.string.updating).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.by_name).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.favority).setTabListener(this));
		mDataCache = DataCache.getInstance(this);
		// The version request runs while the first tab loads its categories; its result arrives
		// later through loaderVersionToUIListener.
		mDataCache.loadData(URLProvider.getVersion(), loaderVersionToUIListener);
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		Fragment fragment;
		// Position 2 is the favourites tab; positions 0 and 1 are passed to FrmUpdating as its
		// type together with the static mData list.
		if (tab.getPosition() == 2) {
			fragment = new FrmFavority();
		} else {
			fragment = new FrmUpdating(mData, tab.getPosition());
		}
		// replace rather than add, so only the selected tab's fragment sits in
		// android.R.id.content.
		ft.replace(android.R.id.content, fragment);
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item is matched by its title text, so the settings item must carry exactly the
		// R.string.setting string.
		String title = item.getTitle().toString();
		if (title.equals(getString(R.string.setting))) {
			showSetting();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lets the user pick normal or high video quality, starting from the saved choice.
	 */
	public void showSetting() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.video_quality));
		// The saved flag becomes the checked index, true giving 1 and false giving 0, so
		// video_quality_choices must list normal before high.
		builder.setSingleChoiceItems(R.array.video_quality_choices, mApplication.mVideoQuality ? 1 : 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Index 1 means high quality and any other index means normal; SaveConfig
						// stores it, and HomeTest reads it back with LoadConfig.
						mApplication.mVideoQuality = (which == 1);
						mApplication.SaveConfig();
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * The saved favourites, read again each time the tab is shown.
	 */
	public static class FrmFavority extends SherlockListFragment {
		@Override
		public void onResume() {
			super.onResume();
			// The list is read again in onResume, so a favourite added or removed on another
			// screen shows on return.
			ArrayList<Category> favorities = new FavorityDAO(getActivity()).getListFavority();
			setListAdapter(new ImageFavority(getActivity(), favorities, 0));
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// The row position indexes the adapter's own data list, which holds the Category shown
			// in that row.
			Category category = ((ImageFavority) getListAdapter()).getData().get(position);
			Intent intent;
			// Opens the category's screen by its Update, as FrmUpdating does
			if (Integer.parseInt(category.Update) == 1) {
				intent = new Intent(getActivity(), FrmVideoPlayList_img.class);
			} else if (Integer.parseInt(category.Update) == 2) {
				intent = new Intent(getActivity(), FrmSeries.class);
			} else {
				intent = new Intent(getActivity(), FrmVideoPlayList.class);
			}
			// These five extras are the ones the opened screens are started with;
			// ServerTestBase.open sends the same set.
			intent.putExtra("Name", category.Name);
			intent.putExtra("Action", category.Action);
			intent.putExtra("Type", category.Type);
			intent.putExtra("Image", category.Image);
			intent.putExtra("Update", category.Update);
			startActivity(intent);
		}
	}
}
