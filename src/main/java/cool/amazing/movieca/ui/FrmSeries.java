/*
 * Shows a filterable list of series categories fetched once through DataCache when the screen
 * opens. The response is parsed into categories and shown by the adapter. setListShown switches
 * between the loading, list and empty views. Typing in the action bar SearchView filters the
 * adapter. Tapping a category opens one of two playlist screens, chosen by its Update value, and
 * passes the category's fields on as extras.
 */
package cool.amazing.movieca.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.SearchView.OnQueryTextListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import cool.amazing.movieca.bll.Category;
import cool.amazing.movieca.data.DataCache;
import cool.amazing.movieca.data.JSONParser;
import cool.amazing.movieca.data.LoaderToUIListener;
import cool.amazing.movieca.data.URLProvider;
import cool.amazing.movieca.ui.adapter.ImageCategory;
import cool.amazing.movieca.utils.Utils;

import java.util.ArrayList;

public class FrmSeries extends FrmBase {
	AdView adView;
	MenuItem itemSearch;
	protected ImageCategory mAdapter;
	UIApplication mApplication;
	protected String mCurFilter;
	protected Category mCurrentCategory;

	protected DataCache mDataCache;
	View mEmptyContainer;
	public ListView mList;
	View mListContainer;
	protected ProgressBar mLoadingData;
	View mProgressContainer;

	/**
	 * When already filled with categories, onCreate shows the list straight away and makes no
	 * request.
	 */
	protected ArrayList<Category> data;
	/**
	 * Passed to the ImageCategory adapter; it keeps its default of 0 unless the list constructor
	 * sets it.
	 */
	int mType;
	private LoaderToUIListener loaderCategoryToUIListener = new LoaderToUIListener() {
		@Override
		public void loadedData(String result) {
			if (TextUtils.isEmpty(result) == false) {
				data = JSONParser
						.parceCategoryUpdating(Utils.getJSONObject(result));
				if (data != null) {
					mAdapter.updateData(data);
					loadDone();
				} else {
					loadErrorDone();
				}
			} else {
				loadErrorDone();
			}
		}
	};

	private final OnItemClickListener mOnClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			Category cat = mAdapter.getData().get(position);
			Intent intent = null;
			// Update must be a decimal integer string: 1 opens the image playlist screen, and any
			// other number opens the plain one.
			if (Integer.parseInt(cat.Update) == 1)
				intent = new Intent(FrmSeries.this, FrmVideoPlayList_img.class);
			else
				intent = new Intent(FrmSeries.this, FrmVideoPlayList.class);

			if (cat != null) {
				intent.putExtra("Name", cat.Name);
				intent.putExtra("Action", cat.Action);
				intent.putExtra("Type", cat.Type);
				intent.putExtra("Image", cat.Image);
				intent.putExtra("Update", cat.Update);
			}
			startActivity(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.frm_series);
		mApplication = (UIApplication) getApplication();

		setupAdv();
		mList = (ListView) findViewById(R.id.list);
		mListContainer = findViewById(R.id.listContainer);
		mProgressContainer = findViewById(R.id.progressContainer);
		mEmptyContainer = findViewById(R.id.emptyContainer);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mCurrentCategory = new Category();
			mCurrentCategory.Name = extras.getString("Name");
			mCurrentCategory.Type = extras.getString("Type");
			mCurrentCategory.Action = extras.getString("Action");
			mCurrentCategory.Image = extras.getString("Image");
			mCurrentCategory.Update = extras.getString("Update");
		}

		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowHomeEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(mCurrentCategory.Name);

		mDataCache = DataCache.getInstance(this);

		mList.setCacheColorHint(0);
		mList.setOnItemClickListener(mOnClickListener);

		// If data already has entries, the list is shown at once. Otherwise a fresh list is made,
		// the fetch starts and the progress view shows until the listener calls loadDone or
		// loadErrorDone.
		if (this.data != null && this.data.size() > 0) {
			this.setListShown(true, false);
			if (itemSearch != null)
				itemSearch.setVisible(true);
		} else {
			this.data = new ArrayList<Category>();
			loadMoreData();
			this.setListShown(false, false);
		}

		// Made after the fetch has started, but the response listener only uses mAdapter once a
		// reply arrives.
		mAdapter = new ImageCategory(this, this.data, mType);
		mList.setAdapter(this.mAdapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		itemSearch = menu.add("Search");
		itemSearch.setIcon(R.drawable.search);
		itemSearch.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

		SearchView searchView = new SearchView(getSupportActionBar()
				.getThemedContext());
		itemSearch.setActionView(searchView);

		searchView.setOnQueryTextListener(new OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				// An empty query becomes a null filter, so clearing the box goes back to the full
				// list.
				mCurFilter = !TextUtils.isEmpty(newText) ? newText : null;
				mAdapter.getFilter().filter(mCurFilter);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	public FrmSeries() {
		super();
	}

	/**
	 * Copies the given categories into a new list, so onCreate can show them at once without a
	 * request.
	 */
	public FrmSeries(ArrayList<Category> categoryList, int type) {
		this.data = new ArrayList<Category>();
		if (categoryList.size() > 0)
			this.data.addAll(categoryList);
		mType = type;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String title = item.getTitle().toString();
		// Only the up button, whose title is the category name, closes the screen; other items do
		// nothing and are reported as handled.
		if (title.equals(mCurrentCategory.Name))
			finish();
		return true;
	}

	public void loadDone() {
		this.setListShown(true, false);
	}

	public void loadErrorDone() {
		this.setListShown(true, true);
	}

	public void loadMoreData() {
		threadLoadData();
	}

	public void resetData() {
		if (mAdapter != null)
			mAdapter.resetData();
	}

	/**
	 * Gives three states: (false, any) shows only the progress view, (true, false) shows only the
	 * list, and (true, true) shows only the empty view.
	 */
	public void setListShown(boolean listShow, boolean isFailure) {
		if (listShow == true) {
			if (isFailure == true) {
				mEmptyContainer.setVisibility(View.VISIBLE);
				mListContainer.setVisibility(View.GONE);
			} else {
				mEmptyContainer.setVisibility(View.GONE);
				mListContainer.setVisibility(View.VISIBLE);
			}

			mProgressContainer.setVisibility(View.GONE);
		} else {

			mProgressContainer.setVisibility(View.VISIBLE);
			mEmptyContainer.setVisibility(View.GONE);
			mListContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Always asks for the same fixed query with page 1, so this screen shows a single page.
	 */
	public void threadLoadData() {
		mDataCache.loadData(
				URLProvider.getSeries("TV", 1, 1555),
				loaderCategoryToUIListener);
	}

	public void setupAdv() {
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

}
