/*
 * Shows a list of categories, either handed to the constructor or fetched through DataCache from
 * the updating-categories URL, and switches among three containers: a progress view, the list, and
 * an error view. When a load succeeds, the parsed list goes to the adapter and also replaces the
 * contents of FrmHome.mData. The search menu item is then shown. Tapping a row opens one of three
 * activities, chosen by the category's Update value, and passes the category fields as intent
 * extras. Submitting a search query opens FrmSearch instead.
 */
package cool.amazing.movieca.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.ads.AdView;

import cool.amazing.movieca.bll.Category;
import cool.amazing.movieca.data.DataCache;
import cool.amazing.movieca.data.JSONParser;
import cool.amazing.movieca.data.LoaderToUIListener;
import cool.amazing.movieca.data.URLProvider;
import cool.amazing.movieca.ui.adapter.ImageCategory;
import cool.amazing.movieca.utils.Utils;

import java.util.ArrayList;

@SuppressLint("ShowToast")
public class FrmUpdating extends SherlockFragment
{
	private static final String TAG = "FrmUpdating";
	// Adv
	private AdView adView;
	// Data
	protected ArrayList<Category> data;
	protected ImageCategory mAdapter;
	protected DataCache mDataCache;
	protected UIApplication mApplication;
	// Views
	Button bntTryAgain;
	MenuItem itemSearch;
	int mType;
	View mListContainer;
	View mProgressContainer;
	View mEmptyContainer;
	public ListView mList;
	protected ProgressBar mLoadingData;
	protected String mCurFilter;

	/**
	 * Copies listData into a list owned by this fragment. A non-empty list makes onCreateView skip
	 * the network load. listData must not be null, since size() is called on it.
	 */
	public FrmUpdating(ArrayList<Category> listData, int type) {
		data = new ArrayList<Category>();
		if (listData.size() > 0) {
			data.addAll(listData);
		}
		mType = type;
	}

	/**
	 * Leaves data null and mType at 0, so onCreateView starts a load and the search item is not
	 * hidden.
	 */
	public FrmUpdating() {
	}

	private LoaderToUIListener loaderCategoryToUIListener = new LoaderToUIListener() {
		@Override
		public void loadedData(String data_str) {
			// An empty response or one that parses to null shows the error view. On success,
			// FrmHome.mData is cleared before addAll, so the shared list holds only this result
			// and gains no duplicates.
			if (!TextUtils.isEmpty(data_str)) {
				data = JSONParser.parceCategoryUpdating(Utils.getJSONObject(data_str));
				if (data != null) {
					mAdapter.updateData(data);
					itemSearch.setVisible(true);
					FrmHome.mData.clear();
					FrmHome.mData.addAll(data);
					loadDone();
				} else {
					loadErrorDone();
				}

			} else {
				loadErrorDone();
			}
		}
	};

	public void loadDone() {
		setListShown(true, false);
	}

	public void loadErrorDone() {
		setListShown(true, true);
	}

	public void loadMoreData() {
		threadLoadData();
	}

	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, MenuInflater inflater) {
		itemSearch = menu.add("Search");
		itemSearch.setIcon(R.drawable.search);
		itemSearch.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		SearchView searchView = new SearchView(getSherlockActivity().getSupportActionBar()
				.getThemedContext());
		itemSearch.setActionView(searchView);
		// Hides search when mType is not 0, but a finished load sets it visible again whatever the
		// type.
		if (mType != 0) {
			itemSearch.setVisible(false);
		}
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {
				// Returning true means typing alone does nothing; only a submitted query acts.
				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				// Starts FrmSearch with Action "getsearch", empty Type and Image, and Update "1".
				Intent intent = new Intent(FrmUpdating.this.getSherlockActivity(), FrmSearch.class);
				intent.putExtra("Name", query);
				// Set GET SEARCH
				intent.putExtra("Action", "getsearch");
				intent.putExtra("Type", "");
				intent.putExtra("Image", "");
				intent.putExtra("Update", "1");
				FrmUpdating.this.startActivity(intent);
				return true;
			}
		});
		MenuItem settingItem = menu.add(getString(R.string.setting));
		settingItem.setIcon(R.drawable.settings);
		settingItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.frm_updating, container, false);

		mList = (ListView) mainView.findViewById(R.id.list);

		mListContainer = mainView.findViewById(R.id.listContainer);
		mProgressContainer = mainView.findViewById(R.id.progressContainer);
		mEmptyContainer = mainView.findViewById(R.id.emptyContainer);

		bntTryAgain = (Button) mainView.findViewById(R.id.bnt_tryagain);
		bntTryAgain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Try-again shows the progress view, clears the adapter, starts FrmHome and then
				// ends the process with System.exit(0). The app comes back from the home screen
				// rather than retrying here.
				setListShown(false, false);
				resetData();
				Intent intent = new Intent(getSherlockActivity(), FrmHome.class);
				startActivity(intent);
				System.exit(0);
			}
		});

		mDataCache = DataCache.getInstance(getSherlockActivity());

		mList.setCacheColorHint(0);
		mList.setOnItemClickListener(mOnClickListener);
		setHasOptionsMenu(true);
		// The load is requested before mAdapter is built a few lines below, and the callback calls
		// mAdapter.updateData. The result must therefore arrive after onCreateView has assigned
		// the adapter.
		if (data == null || data.size() <= 0) {
			data = new ArrayList<Category>();
			loadMoreData();
			setListShown(false, false);
		} else {
			setListShown(true, false);
			if (itemSearch != null) {
				itemSearch.setVisible(true);
			}
		}
		// The adapter is given this same data list, which is why data must be non-null by this
		// point.
		mAdapter = new ImageCategory(getSherlockActivity(), data, mType);

		mList.setAdapter(mAdapter);
		return mainView;
	}

	// Content click
	private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			Category currentCategory = mAdapter.getData().get(position);
			Intent intent;
			// Update is parsed as an integer: 1 opens FrmVideoPlayList_img, 2 opens FrmSeries, and
			// any other number, such as 0 or 3, opens FrmVideoPlayList. A non-numeric value throws
			// NumberFormatException.
			if (Integer.parseInt(currentCategory.Update) == 1) {
				intent = new Intent(getSherlockActivity(), FrmVideoPlayList_img.class);
			}
			else if(Integer.parseInt(currentCategory.Update) == 2){
				intent = new Intent(getSherlockActivity(), FrmSeries.class);
			}
			else {
				intent = new Intent(getSherlockActivity(), FrmVideoPlayList.class);
			}
			if (currentCategory != null) {
				intent.putExtra("Name", currentCategory.Name);
				intent.putExtra("Action", currentCategory.Action);
				intent.putExtra("Type", currentCategory.Type);
				intent.putExtra("Image", currentCategory.Image);
				intent.putExtra("Update", currentCategory.Update);
			}
			startActivity(intent);
		}
	};

	public void resetData() {
		if (mAdapter != null) {
			mAdapter.resetData();
		}
	}

	/**
	 * Exactly one container is visible afterwards: (false, any) shows progress, (true, false)
	 * shows the list, and (true, true) shows the error view.
	 */
	public void setListShown(boolean shown, boolean viewError) {
		if (shown) {
			if (viewError) {
				mEmptyContainer.setVisibility(View.VISIBLE);
				mListContainer.setVisibility(View.GONE);
			} else {
				mEmptyContainer.setVisibility(View.GONE);
				mListContainer.setVisibility(View.VISIBLE);
			}
			mProgressContainer.setVisibility(View.GONE);
		} else {
			mEmptyContainer.setVisibility(View.GONE);
			mListContainer.setVisibility(View.GONE);
			mProgressContainer.setVisibility(View.VISIBLE);
		}
	}

	public void threadLoadData() {
		// The result comes back through loaderCategoryToUIListener.
		mDataCache.loadData(URLProvider.getCategorysUpdating(), loaderCategoryToUIListener);
	}
}
