/*
 * Lists the videos of one category, taken from intent extras, and loads them a page at a time
 * through DataCache as the user scrolls to the bottom. mCurrentPage holds the next page to request
 * and mLoadingMore blocks a second request while one is pending. mNoScrollToUpdate stops paging
 * once a response says there is no more. Tapping a video bumps view counters, may show an
 * interstitial ad, and starts a VideoParserLoader for it, cancelling the previous one. The menu
 * toggles the category in FavorityDAO and can restart paging from page 0.
 */
package cool.amazing.movieca.ui;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import cool.amazing.movieca.bll.Category;
import cool.amazing.movieca.bll.Video;
import cool.amazing.movieca.bll.VideoPlaylist;
import cool.amazing.movieca.data.DataCache;
import cool.amazing.movieca.data.JSONParser;
import cool.amazing.movieca.data.LoaderToUIListener;
import cool.amazing.movieca.data.URLProvider;
import cool.amazing.movieca.database.FavorityDAO;
import cool.amazing.movieca.player.VideoParserLoader;
import cool.amazing.movieca.ui.adapter.ImageVideo;
import cool.amazing.movieca.utils.Utils;

import java.util.ArrayList;

public class FrmVideoPlayList extends FrmBase {
	private static final String TAG = "FrmVideoPlayList";
	// Views
	private AdView adView;
	protected ListView mList;
	protected ProgressBar mLoadingData;
	// Data
	protected ImageVideo mAdapter;
	protected Category mCurrentCategory;
	protected boolean mNoScrollToUpdate;
	protected UIApplication mApplication;
	protected int mCurrentPage = 0;
	protected DataCache mDataCache;
	protected boolean wasFavority;
	protected FavorityDAO favorityDAO;
	MenuItem itemFav;

	private boolean mLoadingMore = false;

	protected ArrayList<Video> data;
	private LoaderToUIListener loaderToUIListener = new LoaderToUIListener() {
		@Override
		public void loadedData(String data_str) {
			if (!TextUtils.isEmpty(data_str)) {
				// The parsed playlist supplies both the videos and getMore. getMore false stops
				// further scroll-triggered loads through removeFooterView.
				VideoPlaylist videoPlaylist = JSONParser.parceListVideo(Utils.getJSONObject(data_str));
				data = videoPlaylist.mVideos;
				if (data != null) {
					mAdapter.updateData(data);
					if (!videoPlaylist.getMore) {
						removeFooterView();
					}
					loadDone();
				} else {
					// Undoes the post-increment in threadLoadData so the failed page is asked for
					// again. For example, a request for page 3 left mCurrentPage at 4, and this
					// sets it back to 3; at 0 it stays 0.
					mCurrentPage = mCurrentPage > 0 ? mCurrentPage - 1 : mCurrentPage;
					loadErrorDone();
					showDisconnection();
				}
			} else {
				// An empty response steps the page back as above, so the next scroll or a refresh
				// asks for it again.
				mCurrentPage = mCurrentPage > 0 ? mCurrentPage - 1 : mCurrentPage;
				loadErrorDone();
				showDisconnection();
			}
			// The title-bar spinner is hidden after every response, whether it succeeded or
			// failed.
			setSupportProgressBarIndeterminateVisibility(false);
		}
	};

	public void loadDone() {
		mLoadingMore = false;
	}

	public void loadErrorDone() {
		mLoadingMore = false;
	}

	public void loadMoreData() {
		// The flag is set before the request so onScroll cannot start a second load until loadDone
		// or loadErrorDone clears it.
		mLoadingMore = true;
		threadLoadData();
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.frm_listvideo);
		mApplication = (UIApplication) getApplication();
		setupAdv();
		mList = (ListView) findViewById(R.id.listVideo);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mCurrentCategory = new Category();
			mCurrentCategory.Name = bundle.getString("Name");
			mCurrentCategory.Type = bundle.getString("Type");
			mCurrentCategory.Action = bundle.getString("Action");
			mCurrentCategory.Image = bundle.getString("Image");
			mCurrentCategory.Update = bundle.getString("Update");
			sendEventToGoogle(mCurrentCategory.Name);
		}
		favorityDAO = new FavorityDAO(this);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(true);
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
		// The title, and the menu handling that matches on it, use the category name read from the
		// extras.
		actionbar.setTitle(mCurrentCategory.Name);
		mDataCache = DataCache.getInstance(this);
		mNoScrollToUpdate = false;

		mList.setCacheColorHint(0);
		mList.setOnItemClickListener(mOnClickListener);
		// Scroll
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Fires when the last row is visible, e.g. first 10 + visible 5 == total 15.
				// onCreate starts no load itself, so the first page comes from this check passing
				// on the empty list (0 + 0 == 0).
				if (!mNoScrollToUpdate && (firstVisibleItem + visibleItemCount == totalItemCount)
						&& !mLoadingMore) {
					setSupportProgressBarIndeterminateVisibility(true);
					loadMoreData();
				}
			}
		});

		// The list and adapter are built only when data is still null.
		if (data == null) {
			data = new ArrayList<Video>();
			mAdapter = new ImageVideo(this, data);
		}
		
		mList.setAdapter(mAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		itemFav = menu.add(R.string.favority);
		// The stored favourite state, read when the menu is built, sets the icon and decides
		// whether the next tap inserts or deletes.
		wasFavority = favorityDAO.isExistCategory(mCurrentCategory);
		if (wasFavority) {
			itemFav.setIcon(R.drawable.rating_dark);
		} else {
			itemFav.setIcon(R.drawable.rating_light);
		}
		itemFav.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItem refreshItem = menu.add(getString(R.string.refresh));
		refreshItem.setIcon(R.drawable.refresh);
		refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loader != null) {
			// Stops a still-running video loader when the activity goes away.
			loader.cancel(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String title = item.getTitle().toString();
		// Items are matched by title text. The category name finishes the activity, refresh
		// restarts paging, and favority toggles the stored state and its icon.
		if (title.equals(mCurrentCategory.Name)) {
			finish();
		} else if (title.equals(getString(R.string.refresh))) {
			threadRefreshData();
		} else if (title.equals(getString(R.string.favority))) {
			if (!wasFavority) {
				favorityDAO.insertCategory(mCurrentCategory);
				itemFav.setIcon(R.drawable.rating_dark);
				wasFavority = true;
			} else {
				favorityDAO.deleteCategory(mCurrentCategory);
				itemFav.setIcon(R.drawable.rating_light);
				wasFavority = false;
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		mList.setEnabled(true);
		// A fresh interstitial is requested on every resume, so displayInterstitial has one
		// loading or ready.
		setupAdvFull();
		super.onResume();
	}

	public void removeFooterView() {
		mNoScrollToUpdate = true;
	}

	public void sendEventToGoogle(String name) {
	}

	public void setupAdv() {
		// A banner is added only when Adv is positive and AdvType is 1.
		if (mApplication.mConfig.Adv <= 0 || mApplication.mConfig.AdvType != 1) {
			return;
		}
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(mApplication.mConfig.AdvID);
		FrameLayout advLayout = (FrameLayout) findViewById(R.id.advLayout);
		advLayout.addView(adView);
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		adView.loadAd(adRequestBuilder.build());
	}

	private InterstitialAd interstitial;

	public void setupAdvFull() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(mApplication.mConfig.InmobiID);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		interstitial.loadAd(adRequest);
	}

	public void displayInterstitial() {
		SharedPreferences countSharedPreferences = this.getSharedPreferences(
				"cool.amazing.movieca.ui", 0);
		SharedPreferences.Editor editor = countSharedPreferences.edit();

		int BIFM = countSharedPreferences.getInt("BIFM", 0);
		// BIFM counts taps across launches. With Adv 3 the ad shows on counts 0, 3, 6…, if it has
		// loaded. Checking Adv > 0 first avoids a modulo by zero. The counter is advanced on every
		// call.
		if (mApplication.mConfig.Adv > 0 && BIFM % mApplication.mConfig.Adv == 0 && interstitial.isLoaded()) {
			interstitial.show();
		}
		editor.putInt("BIFM", (BIFM + 1));
		editor.commit();
	}

	public void showDisconnection() {
		Toast.makeText(this, this.getString(R.string.connect_lostdata), 0).show();
	}

	public void showListView() {
	}

	public void showLoadingData() {
	}

	// Thread
	public void threadLoadData() {
		// Post-increment: this request uses the current page and leaves the next one stored, e.g.
		// page 0 is sent and mCurrentPage becomes 1.
		mDataCache.loadData(URLProvider.getListVideo(mCurrentCategory, mCurrentPage++, 1555),
				loaderToUIListener);
	}

	public void threadRefreshData() {
		// No request is sent here. Clearing the adapter and allowing scroll loads again lets the
		// scroll check load page 0 anew.
		setSupportProgressBarIndeterminateVisibility(true);
		mCurrentPage = 0;
		mNoScrollToUpdate = false;
		mAdapter.removeData();
	}

	protected Video mCurrentVideo;
	protected VideoParserLoader loader;
	private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// position indexes the adapter's current list.
			mCurrentVideo = mAdapter.getData().get(position);
			if (mCurrentVideo != null) {
				displayInterstitial();
				// COUNT_VIEW in the "CONFIG" preferences is a separate running count of every
				// video tap.
				SharedPreferences countSharedPreferences = mApplication.getSharedPreferences("CONFIG", 0);
				int count = countSharedPreferences.getInt("COUNT_VIEW", 0);
				count = count + 1;
				SharedPreferences.Editor editor = countSharedPreferences.edit();
				editor.putInt("COUNT_VIEW", count);
				editor.commit();
				Toast.makeText(FrmVideoPlayList.this, "Loading ... " + mCurrentVideo.Name,
						Toast.LENGTH_SHORT)
						.show();
				if (loader != null) {
					// Cancelling first means only the latest tapped video is parsed.
					loader.cancel(true);
				}
				loader = new VideoParserLoader(FrmVideoPlayList.this);
				loader.execute(mCurrentVideo);
				setSupportProgressBarIndeterminateVisibility(true);
			}
		}
	};
}
