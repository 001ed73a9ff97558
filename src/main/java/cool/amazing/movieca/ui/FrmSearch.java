/*
 * Shows a paged search result list of videos for the term passed in the intent's "Name" extra, and
 * plays the video the user taps. Scrolling to the end of the list calls threadLoadData, which asks
 * DataCache for the next page. Pages come back through loaderToUIListener, which adds them to the
 * adapter and clears mLoadingMore so the next scroll can load again. An empty page offers a dialog
 * to request the movie. Tapping a row may show an interstitial ad and then starts a
 * VideoParserLoader for that video.
 */
package cool.amazing.movieca.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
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
import cool.amazing.movieca.gcm.RequestMV;
import cool.amazing.movieca.player.VideoParserLoader;
import cool.amazing.movieca.ui.adapter.ImageVideo_img;
import cool.amazing.movieca.utils.Utils;

import java.util.ArrayList;

public class FrmSearch extends FrmBase {
	private static final String TAG = "FrmSearch";
	private AdView adView;
	MenuItem itemFav;

	MenuItem itemSearch;
	private InterstitialAd interstitial;
	protected ImageVideo_img mAdapter;

	protected UIApplication mApplication;
	protected String mCurFilter;

	protected Category mCurrentCategory;
	protected DataCache mDataCache;

	protected ListView mList;
	protected ProgressBar mLoadingData;
	/**
	 * Set once a page reports no more results; while true, reaching the end of the list loads
	 * nothing more.
	 */
	protected boolean mNoScrollToUpdate;
	protected Video mCurrentVideo;
	protected FavorityDAO favorityDAO;

	protected ArrayList<Video> data;
	protected VideoParserLoader loader;
	/**
	 * Tracks whether the favourite toggle last inserted the category, so the next press deletes it
	 * and the one after inserts it again.
	 */
	protected boolean wasFavority;

	/**
	 * Handles each page response: the JSON is parsed into a playlist, and its videos are passed to
	 * the adapter's updateData.
	 */
	private LoaderToUIListener loaderToUIListener = new LoaderToUIListener() {
		@Override
		public void loadedData(String result) {
			if (TextUtils.isEmpty(result) == false) {
				VideoPlaylist videoPlaylist = JSONParser.parceListVideo(Utils
						.getJSONObject(result));
				data = videoPlaylist.mVideos;
				if (data != null) {
					mAdapter.updateData(data);
					// The server's getMore flag ends paging: false sets mNoScrollToUpdate, so
					// later scrolls stop requesting pages.
					if (videoPlaylist.getMore == false)
						removeFooterView();

					loadDone();
				} else {
					// A response that parses to no video list undoes the page increment from
					// threadLoadData, so a retry asks for the same page, and then offers to
					// request the movie.
					mCurrentPage = (mCurrentPage > 0) ? --mCurrentPage
							: mCurrentPage;
					loadErrorDone();
					showRequest();
				}
			} else {
				// An empty response steps the page back and shows nothing; the next scroll asks
				// for the same page again.
				mCurrentPage = (mCurrentPage > 0) ? --mCurrentPage
						: mCurrentPage;
				loadErrorDone();
			}
			// Runs on every outcome, so the spinner shown by the scroll listener or a refresh is
			// always hidden.
			setSupportProgressBarIndeterminateVisibility(false);
		}
	};

	/**
	 * Next page number to request; threadLoadData post-increments it, so the first request asks
	 * for page 0 and leaves it at 1.
	 */
	protected int mCurrentPage = 0;

	/**
	 * Guards against overlapping page requests: set by loadMoreData, cleared by loadDone or
	 * loadErrorDone once the response arrives.
	 */
	private boolean mLoadingMore = false;
	private final OnItemClickListener mOnClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Looks the video up in the adapter's own data by the row position.
			mCurrentVideo = mAdapter.getData().get(position);
			if (mCurrentVideo != null) {
				displayInterstitial();

				// Counts every tapped video in "COUNT_VIEW" under the "CONFIG" preferences, kept
				// across launches.
				SharedPreferences preferences = mApplication
						.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
				int count = preferences.getInt("COUNT_VIEW", 0);
				count++;

				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("COUNT_VIEW", count);
				editor.commit();

				Toast.makeText(FrmSearch.this,
						"Loading ... " + mCurrentVideo.Name, Toast.LENGTH_SHORT)
						.show();
				// Cancels an earlier parse that is still running before starting one for the newly
				// tapped video.
				if (loader != null)
					loader.cancel(true);

				loader = new VideoParserLoader(FrmSearch.this);
				loader.execute(mCurrentVideo);

				setSupportProgressBarIndeterminateVisibility(true);
			}
		}
	};

	public void loadDone() {
		mLoadingMore = false;
	}

	public void loadErrorDone() {
		mLoadingMore = false;
	}

	/**
	 * Sets the busy flag before the request, so further onScroll calls made while it is pending
	 * are ignored.
	 */
	public void loadMoreData() {
		mLoadingMore = true;
		threadLoadData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.frm_listvideo_img);

		mApplication = (UIApplication) getApplication();

		// Must run after mApplication is set, because it reads the ad config, and after
		// setContentView, because it looks up advLayout.
		setupAdv();
		mList = (ListView) findViewById(R.id.listVideo);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mCurrentCategory = new Category();
			mCurrentCategory.Name = extras.getString("Name");
			mCurrentCategory.Type = extras.getString("Type");
			mCurrentCategory.Action = extras.getString("Action");
			mCurrentCategory.Image = extras.getString("Image");
			mCurrentCategory.Update = extras.getString("Update");
			sendEventToGoogle(mCurrentCategory.Name);
		}

		favorityDAO = new FavorityDAO(FrmSearch.this);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowHomeEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Search for: " + mCurrentCategory.Name);
		mDataCache = DataCache.getInstance(this);
		mNoScrollToUpdate = false;

		mList.setCacheColorHint(0);
		mList.setOnItemClickListener(mOnClickListener);

		// Load the next page once the end of the list becomes visible
		mList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The first page is also requested from here: an empty list meets the end
				// condition, since 0 + 0 == 0.
				if (!mNoScrollToUpdate
						&& (firstVisibleItem + visibleItemCount == totalItemCount)
						&& !mLoadingMore) {
					setSupportProgressBarIndeterminateVisibility(true);
					loadMoreData();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

		// The adapter wraps this same list, and the listener later replaces data with each new
		// page.
		if (this.data == null) {
			this.data = new ArrayList<Video>();
			this.mAdapter = new ImageVideo_img(this, this.data);
		}
		mList.setAdapter(this.mAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		itemSearch = menu.add("Search");
		itemSearch.setIcon(R.drawable.search);
		itemSearch.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loader != null)
			loader.cancel(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String title = item.getTitle().toString();
		// Both the up button, whose title is the action bar title, and the Search item close this
		// screen.
		if (title.equals("Search for: " + mCurrentCategory.Name)
				|| title.equals("Search"))
			finish();
		else if (title.equals(getString(R.string.refresh))) {
			threadRefreshData();
		} else if (title.equals(getString(R.string.favority))) {
			// Switches the stored favourite and the star icon together, so the icon always matches
			// the last database call.
			if (wasFavority == false) {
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
		// Makes a new interstitial on every resume, so one is loading by the time a row is tapped.
		setupAdvFull();
		super.onResume();
	}

	public void removeFooterView() {
		mNoScrollToUpdate = true;
	}

	public void sendEventToGoogle(String event) {

	}

	public void setupAdv() {
		// A banner is added only when ads are on (Adv > 0) and the ad type is 1.
		if (mApplication.mConfig.Adv > 0 && mApplication.mConfig.AdvType == 1) {
			adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(mApplication.mConfig.AdvID);

			FrameLayout layout = (FrameLayout) findViewById(R.id.advLayout);
			layout.addView(adView);
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

			adView.loadAd(adRequestBuilder.build());
		}

	}

	public void setupAdvFull() {
		// Create the interstitial
		this.interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(mApplication.mConfig.InmobiID);
		// Create ad request
		AdRequest adRequest = new AdRequest.Builder().build();
		// Begin loading the interstitial
		interstitial.loadAd(adRequest);

	}

	public void displayInterstitial() {

		// The click counter is kept in its own preferences file, apart from the "COUNT_VIEW"
		// counter, and persists across launches.
		SharedPreferences sp = this.getSharedPreferences(
				"cool.amazing.movieca.ui", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		int count = sp.getInt("BIFM", 0);

		// Show the interstitial only on every Adv-th click
		if (mApplication.mConfig.Adv > 0
				&& (count % mApplication.mConfig.Adv == 0)
				&& interstitial.isLoaded()) {
			interstitial.show();
		}

		// The counter grows whether or not an ad was shown. With Adv = 3, counts 0, 3 and 6
		// qualify, which are the 1st, 4th and 7th taps.
		count++;
		editor.putInt("BIFM", count);
		editor.commit();

	}

	public void showDisconnection() {
		Toast.makeText(this, getString(R.string.connect_lostdata),
				Toast.LENGTH_SHORT).show();
	}

	public void showRequest() {

		// Every way out of this dialog, or of the name dialog it opens, ends by finishing the
		// activity.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setIcon(R.drawable.alert_dialog_icon);
		alertbox.setTitle("Movie not found!\nRequest this movie?");

		alertbox.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						AlertDialog.Builder alertbox = new AlertDialog.Builder(
								FrmSearch.this);
						alertbox.setTitle("Movie name");
						final EditText input = new EditText(FrmSearch.this);
						input.setInputType(InputType.TYPE_CLASS_TEXT);
						alertbox.setView(input);

						alertbox.setPositiveButton("Send",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										// Sends the typed name as it is, even when it is empty.
										RequestMV sendReq = new RequestMV();
										sendReq.RequestMV(input.getText().toString());
										Toast successreq = Toast
												.makeText(
														FrmSearch.this,
														"Request successfully\nWe'll try to fulfill within 24 hours",
														Toast.LENGTH_LONG);
										successreq
												.setGravity(Gravity.CENTER, 0, 0);
										successreq.show();
										
										finish();
									}
								});

						alertbox.setNeutralButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										finish();
										
									}
								});

						alertbox.show();

					}
				});

		alertbox.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				});
		AlertDialog alert = alertbox.create();
		alert.show();
	}

	public void showListView() {
	}


	public void showLoadingData() {
	}

	/**
	 * Posts the current page and then advances mCurrentPage. The search term is the category name
	 * from the intent.
	 */
	public void threadLoadData() {
		mDataCache.loadData(
				URLProvider.getSearch(mCurrentCategory.Name, mCurrentPage++,
						1555),
				loaderToUIListener);
	}

	/**
	 * Clears the list and turns scroll loading back on with the page reset to 0. The scroll
	 * listener then reloads from the first page.
	 */
	public void threadRefreshData() {
		setSupportProgressBarIndeterminateVisibility(true);
		mCurrentPage = 0;
		mNoScrollToUpdate = false;
		mAdapter.removeData();
	}
}
