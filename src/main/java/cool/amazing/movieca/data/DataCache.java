/*
 * A single instance that starts a DataLoader for a URL and forwards the downloaded text, which is
 * null on failure, to the caller's LoaderToUIListener.
 */
package cool.amazing.movieca.data;

import android.content.Context;

public class DataCache {
	private static DataCache mDataCache;
	private DataLoader mDataLoader;
	
	public DataCache(Context context) {
	}
	
	public static DataCache getInstance(Context context) {
		if (mDataCache == null)
			mDataCache = new DataCache(context);
		return mDataCache;
	}
	
	/**
	 * Each call creates a new loader and overwrites the field. Earlier loaders keep running and
	 * still deliver to their own listeners.
	 */
	public void loadData(String url, LoaderToUIListener listener) {
		mDataLoader = new DataLoader(listener, new DownloadedListener() {
			@Override
			public void onFinish(LoaderToUIListener uiListener, String url, String data) {
				uiListener.loadedData(data);
			}
		});
		mDataLoader.execute(url);
	}
}
