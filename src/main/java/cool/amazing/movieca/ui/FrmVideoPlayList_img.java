/*
 * Shows one category's videos as a scrolling list that loads further pages when the last row comes
 * into view, and starts playback parsing when a row is tapped. onCreate builds the category from
 * the intent extras, then wires the list, adapter and scroll listener. The scroll listener calls
 * loadMoreData, threadLoadData asks DataCache for the next page, and loaderToUIListener feeds the
 * result to the adapter. It clears the in-flight flag through loadDone or loadErrorDone. The
 * action bar holds search, favourite toggle and refresh items, and banner and interstitial ads are
 * driven by the application's config.
 */
package cool.amazing.movieca.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.SearchView.OnQueryTextListener;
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
import cool.amazing.movieca.ui.adapter.ImageVideo_img;
import cool.amazing.movieca.utils.Utils;

import org.json.JSONObject;

import java.util.ArrayList;

public class FrmVideoPlayList_img extends FrmBase
{
	private static final String TAG = FrmVideoPlayList_img.class.getSimpleName();

	protected VideoParserLoader loader;	
	
	/**
	 * The current list of items in the Adapter's data set.
	 */
	protected ArrayList<Video> data;

	/**
	 * The Adapter which will be used to populate the ListView.
	 */
	protected ImageVideo_img mAdapter;

	/**
	 * The ListView in which to place our thumbnail images.
	 */
	protected ListView mList;
	/**
	 * Shown as part of the window's indeterminate progress; the actual spinner is toggled through
	 * setSupportProgressBarIndeterminateVisibility.
	 */
	protected ProgressBar mLoadingData;
	
	/**
	 * Set once the server reports no further pages, which stops the scroll listener from
	 * requesting more; threadRefreshData clears it again.
	 */
	protected boolean mNoScrollToUpdate;
	
	protected Category mCurrentCategory;
	
	protected FavorityDAO favorityDAO;
	
	protected Video mCurrentVideo;
	
	MenuItem itemFav, itemSearch;
	
	protected UIApplication mApplication;
	
	protected String mCurFilter;
	
	/**
	 * The DataCache used to load the list data in the background.
	 */
	protected DataCache mDataCache;
	
	/**
	 * Mirrors whether mCurrentCategory is stored in favourites, read in onCreateOptionsMenu and
	 * flipped by the favourite menu item so the icon and DAO stay in step.
	 */
	protected boolean wasFavority;
	
	/**
	 * Index of the next page to request; threadLoadData post-increments it and the listener rolls
	 * it back on failure.
	 */
	protected int mCurrentPage = 0;
	
	/**
	 * True while a page request is in flight, so scrolling at the bottom does not start a second
	 * overlapping request.
	 */
	private boolean mLoadingMore = false;	

	public void loadDone() {
		mLoadingMore = false;
	}
	
	public void loadErrorDone() {
		mLoadingMore = false;
	}
	
	public void loadMoreData(){
		mLoadingMore = true;		
		threadLoadData();
	}

	private InterstitialAd interstitial;
	private AdView adView;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);  
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.frm_listvideo_img);
		// Must be assigned before setupAdv, which reads mApplication.mConfig.
		mApplication = (UIApplication) this.getApplication();
		setupAdv();
		mList = (ListView) findViewById(R.id.listVideo);
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			mCurrentCategory = new Category();
			mCurrentCategory.Name = extras.getString("Name");
			mCurrentCategory.Type = extras.getString("Type");
			mCurrentCategory.Action = extras.getString("Action");
			mCurrentCategory.Image = extras.getString("Image");
			mCurrentCategory.Update = extras.getString("Update");
			
			sendEventToGoogle(mCurrentCategory.Name);
		}
		
		favorityDAO = new FavorityDAO(this);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(mCurrentCategory.Name);
		
		mDataCache = DataCache.getInstance(this);
		mNoScrollToUpdate = false;
		mList.setCacheColorHint(0);
		mList.setOnItemClickListener(mOnClickListener);
		mList.setOnScrollListener(new OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState)
			{				
			}

			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{
				boolean loadMore = false;
				// Fires when the last row is on screen, e.g. first 7 + visible 3 == total 10; an
				// empty list reports 0 + 0 == 0, which also triggers a request.
				if(!mNoScrollToUpdate && (firstVisibleItem + visibleItemCount == totalItemCount)){
					loadMore = true;
					if(!mLoadingMore && loadMore){	
						setSupportProgressBarIndeterminateVisibility(true);
						loadMoreData();
					}
				}					
			}
		});
		if(data == null){
			data = new ArrayList<Video>();
			mAdapter = new ImageVideo_img(this, data);
		}
		mList.setAdapter(mAdapter);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		
		// Submitting a query opens FrmSearch with the same extra keys onCreate reads for a
		// category, using "getsearch" as the action.
		itemSearch = menu.add("Search");
		itemSearch.setIcon(R.drawable.search);
		itemSearch.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        SearchView searchView = new SearchView(
                getSupportActionBar().getThemedContext());
        itemSearch.setActionView(searchView);
        searchView.setOnQueryTextListener(new OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				Intent intent = new Intent(FrmVideoPlayList_img.this, FrmSearch.class);
				intent.putExtra("Name", query);
				intent.putExtra("Action", "getsearch");
				intent.putExtra("Type", "");
				intent.putExtra("Image", "");
				intent.putExtra("Update", "1");
				startActivity(intent);
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText)
			{
				return true;
			}
		});
        itemFav = menu.add(R.string.favority);
		// Re-read from the database each time the menu is built so the star icon reflects the
		// stored state.
		wasFavority = favorityDAO.isExistCategory(mCurrentCategory);
		if(wasFavority)
			itemFav.setIcon(R.drawable.rating_dark);
		else
		itemFav.setIcon(R.drawable.rating_light);
		itemFav.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItem itemRefresh = menu.add(getString(R.string.refresh));
		itemRefresh.setIcon(R.drawable.refresh);
		itemRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops a pending video parse so it cannot report back to a destroyed activity.
		if(loader != null){
			loader.cancel(true);
		}
	}

	public void removeFooterView(){
		mNoScrollToUpdate = true;
	}

	public void showDisconnection(){
		Toast.makeText(this, getString(R.string.connect_lostdata), Toast.LENGTH_SHORT).show();
	}
	
	public void sendEventToGoogle(String name){
		
	}
	
	public void setupAdv(){
		// A banner is only added when ads are enabled (Adv > 0) and the configured type is 1.
		if(mApplication.mConfig.Adv > 0 && mApplication.mConfig.AdvType == 1){
			// Create an ad.
		    adView = new AdView(this);		    
		    adView.setAdSize(AdSize.SMART_BANNER);
		    adView.setAdUnitId(mApplication.mConfig.AdvID);

		    // Add the AdView to the view hierarchy.
		    FrameLayout layout = (FrameLayout) findViewById(R.id.advLayout);
		    layout.addView(adView);

		    // Create an ad request.
		    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

		    // Start loading the ad.
		    adView.loadAd(adRequestBuilder.build());
		}
	}
	
	/**
	 * Called from onResume, so a fresh interstitial is requested every time the screen returns to
	 * the foreground.
	 */
	public void setupAdvFull(){
	    // Create the interstitial.
	    interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId(mApplication.mConfig.InmobiID);

	    // Create ad request.
	    AdRequest adRequest = new AdRequest.Builder().build();

	    // Begin loading your interstitial.
	    interstitial.loadAd(adRequest);
	}
	
	/**
	 * Counts taps in the BIFM preference and shows the interstitial on every Adv-th one: with Adv
	 * = 3 it shows at counts 0, 3, 6. The Adv > 0 test short-circuits before the modulo, which
	 * avoids a division by zero when ads are off. The counter advances even when no ad is ready.
	 */
	public void displayInterstitial(){
		SharedPreferences pre = getSharedPreferences("cool.amazing.movieca.ui", MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		int bifm = pre.getInt("BIFM", 0);
		if(mApplication.mConfig.Adv > 0 && bifm % mApplication.mConfig.Adv == 0){
	        // Show the ad if it's ready.
	        if (interstitial.isLoaded()) {
	            interstitial.show();
	        }
		}
		bifm++;
		edit.putInt("BIFM", bifm);
		edit.commit();
	}
	
	private final OnItemClickListener mOnClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			mCurrentVideo = mAdapter.getData().get(position);
			if(mCurrentVideo != null){
				displayInterstitial();
				// The "CONFIG" preference file is the same one UIApplication uses for the quality
				// setting; here it keeps a running total of videos opened.
				SharedPreferences pre = mApplication.getSharedPreferences("CONFIG", MODE_PRIVATE);
				int countview = pre.getInt("COUNT_VIEW", 0);
		    	countview++;
		    	SharedPreferences.Editor edit = pre.edit();
		    	edit.putInt("COUNT_VIEW", countview);
		    	edit.commit();
		    	Toast.makeText(FrmVideoPlayList_img.this, "Loading ... "+ mCurrentVideo.Name, Toast.LENGTH_SHORT).show();
		    	// Any earlier parse is cancelled so only the most recently tapped video is loaded.
		    	if(loader!=null){
		    		loader.cancel(true);
		    	}
		    	loader = new VideoParserLoader(FrmVideoPlayList_img.this);
		    	loader.execute(mCurrentVideo);
		    	setSupportProgressBarIndeterminateVisibility(true);
			}
		}
		
		
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Items are matched by their displayed title; the home/up item carries the category name
		// as its title, so matching it closes the screen.
		String titleItem = item.getTitle().toString();
		if(titleItem.equals(mCurrentCategory.Name)){
			finish();
		}else if(titleItem.equals(getString(R.string.refresh))){
			threadRefreshData();
		}else if(titleItem.equals(getString(R.string.favority)))
		{
			if(!wasFavority){
				favorityDAO.insertCategory(mCurrentCategory);
				itemFav.setIcon(R.drawable.rating_dark);
				wasFavority = true;
			}else{
				favorityDAO.deleteCategory(mCurrentCategory);
				itemFav.setIcon(R.drawable.rating_light);
				wasFavority = false;
			}
		}
		return true;
	}
	
	public void showListView(){
		
	}
	
	public void showLoadingData(){
		
	}
	
	@Override
	protected void onResume()
	{
		// Re-enabled here so the list responds to taps again after returning from playback.
		mList.setEnabled(true);
		setupAdvFull();
		super.onResume();
	}
	
	
	/**
	 * Receives each page's raw response. Empty content or a missing video list is treated as a
	 * failure: the page counter is stepped back so the same page is requested on the next scroll,
	 * and a toast is shown. On success getMore == false disables further paging. In every path the
	 * progress spinner is hidden afterwards.
	 */
	private LoaderToUIListener loaderToUIListener = new LoaderToUIListener() {
		
		@Override
		public void loadedData(String content) {
			if(!TextUtils.isEmpty(content)){ 			
				JSONObject obj = Utils.getJSONObject(content);
				VideoPlaylist videoPlaylist = JSONParser.parceListVideo(obj);
				
				data = videoPlaylist.mVideos;			
				if(data != null){
					mAdapter.updateData(data);
					if(videoPlaylist.getMore == false){
						removeFooterView();
					}
					loadDone();
				}else{
					if(mCurrentPage > 0)
						mCurrentPage--;
					loadErrorDone();
					showDisconnection();
				}
			}else{
				if(mCurrentPage > 0)
					mCurrentPage--;
				loadErrorDone();
				showDisconnection();
			}	
			setSupportProgressBarIndeterminateVisibility(false);
		}
	};
	
	
	public void threadLoadData(){
		// Sends the current page and then advances it, e.g. requesting page 0 leaves mCurrentPage
		// at 1.
		mDataCache.loadData(URLProvider.getListVideo(mCurrentCategory, mCurrentPage++, 1555), loaderToUIListener);
	}
	
	/**
	 * Resets paging to page 0 and empties the adapter without fetching directly; the next request
	 * comes from the scroll listener once the list reports its last row visible.
	 */
	public void threadRefreshData(){
		setSupportProgressBarIndeterminateVisibility(true);
		mCurrentPage = 0;
		mNoScrollToUpdate = false;
		mAdapter.removeData();		
	}
	
}
