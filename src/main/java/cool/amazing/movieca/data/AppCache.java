/*
 * A lazily created single instance whose constructor ignores the context and holds no data.
 */
package cool.amazing.movieca.data;

import android.content.Context;

public class AppCache {
	private static AppCache mAppCache;
	
	public AppCache(Context context) {
	}
	
	/**
	 * After the first call, the context argument has no effect.
	 */
	public static AppCache getInstance(Context context) {
		if (mAppCache == null)
			mAppCache = new AppCache(context);
		return mAppCache;
	}
}
