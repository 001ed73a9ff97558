/*
 * Keeps bitmaps in memory as soft references keyed by a string's hash code. It also reads bitmaps
 * from disk files whose paths are derived from the string's MD5 digest, copying each one it
 * decodes into memory.
 */
package cool.amazing.movieca.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import cool.amazing.movieca.utils.Utils;

import java.lang.ref.SoftReference;

public class ImageCache {
	private static ImageCache mImageCache;
	private SparseArray<SoftReference<Bitmap>> mCache = new SparseArray<SoftReference<Bitmap>>();

	public static ImageCache getInstance() {
		if (mImageCache == null)
			mImageCache = new ImageCache();
		return mImageCache;
	}

	public synchronized void addCache(String data, Bitmap bitmap) {
		// A later add for a string with the same hash code replaces the earlier entry.
		mCache.put(data.hashCode(), new SoftReference<Bitmap>(bitmap));
	}

	public synchronized Bitmap getImageFromCache(final String data) {
		SoftReference<Bitmap> ref = mCache.get(data.hashCode());
		// The reference is null if the string was never added, and its bitmap is null once the
		// garbage collector has cleared it.
		Bitmap bitmap = ref != null ? ref.get() : null;
		return bitmap;
	}

	public Bitmap getImageFromFile(final String data) {
		Bitmap bitmap = null;
		String path = Utils.convertPath(String.valueOf(Utils.getMd5Digest(data)));
		if (Utils.checkFileExistent(path)) {
			bitmap = BitmapFactory.decodeFile(path);
			// The decoded file is copied into the memory cache so the next lookup skips the disk.
			if (bitmap != null)
				addCache(data, bitmap);
		}
		return bitmap;
	}

	public boolean isImageAvailableInCache(String data) {
		// Checks only the disk file, not the memory cache.
		return Utils.checkFileExistent(Utils.convertPath(String.valueOf(Utils.getMd5Digest(data))));
	}
}
