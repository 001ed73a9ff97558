package cool.amazing.movieca.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import cool.amazing.movieca.utils.Utils;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

/**
 * This class wraps up completing some arbitrary long running work when loading
 * a bitmap to an ImageView. It handles things like using a memory and disk
 * cache, running the work in a background thread and setting a placeholder
 * image.
 */
public class ImageDownloader {
	private static final String TAG = "ImageDownloader";
	/**
	 * Fade-in length in milliseconds, passed to startTransition.
	 */
	private static final int FADE_IN_TIME = 200;

	protected Context mContext;
	protected ImageWorkerAdapter mImageWorkerAdapter;
	private ImageCache mImageCache;
	private Bitmap mLoadingBitmap;
	private boolean mFadeInBitmap = true;
	/**
	 * When true, pending tasks skip the disk and network steps and drop their result.
	 */
	private boolean mExitTasksEarly = false;

	public ImageDownloader(Context context, Bitmap loadingImage) {
		mContext = context;
		mLoadingBitmap = loadingImage;
		mImageCache = ImageCache.getInstance();
	}

	/**
	 * Load an image specified by the data parameter into an ImageView. If the
	 * image is found in the memory cache, it is set immediately, otherwise an
	 * {@link AsyncTask} will be created to asynchronously load the bitmap from
	 * the disk cache or the network.
	 * 
	 * @param data
	 *            The URL of the image to download.
	 * @param imageView
	 *            The ImageView to bind the downloaded image to.
	 */
	public void loadImage(String data, ImageView imageView) {
		// A memory hit is set synchronously. Otherwise the view gets an AsyncDrawable showing the
		// loading bitmap and holding the task, so a later call for the same view can find and
		// cancel it.
		Bitmap bitmap = null;
		if (mImageCache != null)
			bitmap = mImageCache.getImageFromCache(data);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else if (ImageDownloader.cancelPotentialWork(data, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), mLoadingBitmap, task);
			// The drawable must be on the view before execute. Every step of the task checks that
			// the view still points back to this task.
			imageView.setImageDrawable(asyncDrawable);
			task.execute(data);
		}
	}

	/**
	 * Returns false when the view's task already has the same data, so no duplicate starts. A task
	 * for other data, or one whose data is still null, is interrupted and true is returned. A view
	 * with no task also gives true.
	 */
	public static boolean cancelPotentialWork(Object data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			final Object bitmapData = bitmapWorkerTask.data;
			if (bitmapData == null || !bitmapData.equals(data))
				bitmapWorkerTask.cancel(true);
			else
				return false;
		}
		return true;
	}

	/**
	 * Interrupts the view's pending task. The loading drawable stays on the view.
	 */
	public static void cancelWork(ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			bitmapWorkerTask.cancel(true);
		}
	}

	/**
	 * @param imageView
	 *            Any imageView
	 * @return Retrieve the currently active work task (if any) associated with
	 *         this imageView. null if there is no such task.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		// A null view, a drawable that is not an AsyncDrawable, or a cleared weak reference all
		// mean no task.
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * Called when the processing is complete and the final bitmap should be set
	 * on the ImageView.
	 */
	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		// The loading bitmap goes behind as the background and shows through while the image fades
		// in from transparent over FADE_IN_TIME.
		if (mFadeInBitmap) {
			final TransitionDrawable td =
					new TransitionDrawable(new Drawable[] {
							new ColorDrawable(Color.TRANSPARENT),
							new BitmapDrawable(mContext.getResources(), bitmap)
					});
			imageView.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), mLoadingBitmap));
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Returns the bitmap held in the memory cache, without downloading.
	 * 
	 * @param data
	 *            The URL of the image.
	 * @return the cached image, or null
	 */
	public Bitmap getImageFromCache(String data) {
		return mImageCache.getImageFromCache(data);
	}

	/**
	 * The actual AsyncTask that will asynchronously download the image.
	 */
	private class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {
		private Object data;
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			// Set on the worker thread and read by cancelPotentialWork on the UI thread. Until
			// this runs it is null, so a new request for the view cancels the task.
			data = params[0];
			final String dataString = String.valueOf(data);
			Bitmap bitmap = null;

			// If the image cache is available and this task has not been
			// cancelled by another thread and the ImageView that was originally
			// bound to this task is still bound back to this task and our
			// "exit early" flag is not set, then try and fetch the bitmap from
			// the cache
			if (mImageCache != null && !isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
				bitmap = mImageCache.getImageFromFile(dataString);
			}

			// If the bitmap was not found in the cache and this task has not
			// been cancelled by another thread and the ImageView that was
			// originally bound to this task is still bound back to this task and
			// our "exit early" flag is not set then download it
			if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
				bitmap = processBitmap(dataString);
			}

			// If the bitmap was processed and the image cache is available then
			// add the processed bitmap to the cache for future use. Note we
			// don't check for cancellation prior to this. Normally we would see
			// that and finish, but since we have already downloaded the bitmap,
			// it should added to the cache for future use.
			if (bitmap != null && mImageCache != null) {
				mImageCache.addCache(dataString, bitmap);
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Dropping the result here does not remove it from the cache; doInBackground already
			// added it.
			if (isCancelled() || mExitTasksEarly) {
				bitmap = null;
			}

			final ImageView imageView = getAttachedImageView();
			// The view is null if it was collected or now holds a newer task's drawable, so a
			// stale result never replaces the newer image.
			if (bitmap != null && imageView != null) {
				setImageBitmap(imageView, bitmap);
			}
		}

		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
			if (this == bitmapWorkerTask) {
				return imageView;
			}

			return null;
		}

		/**
		 * Returns null for any status other than 200, a missing entity or any exception. The
		 * decoded bitmap goes to the MD5-named file only when an SD card is present.
		 */
		private Bitmap processBitmap(String urlString) {
			HttpParams params = new BasicHttpParams();
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

			HttpClient httpClient = new DefaultHttpClient(params);
			HttpGet getRequest = new HttpGet(urlString);
			try {
				HttpResponse response = httpClient.execute(getRequest);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK)
					return null;

				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream inputStream = null;
					try {
						inputStream = entity.getContent();
						final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						if (Utils.isSDCardPresent())
							Utils.writeBitmapToFile(Utils.convertPath(String.valueOf(Utils.getMd5Digest(urlString))),
									bitmap);
						return bitmap;
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
						// Releases the entity after its stream is closed.
						entity.consumeContent();
					}
				}
			} catch (Exception e) {
				// Aborting releases the connection after a failure partway through.
				getRequest.abort();
			} finally {
				// A new client is built per image, so it is shut down every time.
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		/**
		 * Scales the bitmap with the given matrix and crops its center to the
		 * desired size.
		 * 
		 * @param matrix
		 *            the scale matrix
		 * @return The processed bitmap
		 */
		private Bitmap transform(Matrix matrix, Bitmap source, int desiredWidth, int desiredHeight) {
			// Each axis scales on its own. For example, a 200x100 source with a 100x100 target
			// gives scaleX 0.5 and scaleY 1.0, a 100x100 result and crop offsets 0. Only a scaled
			// intermediate is recycled, never the caller's source.
			if (source == null)
				return null;
			float srcWidth = source.getWidth();
			float srcHeight = source.getHeight();
			float scaleX = desiredWidth / srcWidth;
			float scaleY = desiredHeight / srcHeight;
			Bitmap bm = source;
			boolean inTheMiddle = true;
			if (scaleX != scaleY || scaleX != 1) {
				scaleX = desiredWidth / srcWidth;
				scaleY = desiredHeight / srcHeight;
				matrix.setScale(scaleX, scaleY);
				bm = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
				if (source != bm)
					inTheMiddle = false;
			}
			int dx = Math.max(0, bm.getWidth() - desiredWidth);
			int dy = Math.max(0, bm.getHeight() - desiredHeight);
			source = bm;
			bm = Bitmap.createBitmap(source, dx / 2, dy / 2, desiredWidth, desiredHeight);
			if (!inTheMiddle)
				source.recycle();
			return bm;
		}
	}

	/**
	 * A custom Drawable that will be attached to the imageView while the work
	 * is in progress. Contains a reference to the actual worker task, so that
	 * it can be stopped if a new binding is required, and makes sure that only
	 * the last started worker task can bind its result.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		/**
		 * A weak reference, so a finished or discarded task can be collected while this drawable
		 * stays on the view.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(bitmap);
			bitmapWorkerTaskReference =
					new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	public void setLoadingImage(int resId) {
		// Decodes on the calling thread.
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
	}

	/**
	 * If set to true, the image will fade-in once it has been loaded by the
	 * background thread.
	 */
	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		// Checked by running tasks before the disk step, the network step and setting the result.
		mExitTasksEarly = exitTasksEarly;
	}

	/**
	 * Set the {@link ImageCache} object to use with this ImageDownloader.
	 * 
	 * @param cacheCallback
	 */
	public void setImageCache(ImageCache cacheCallback) {
		// With null, loadImage skips the memory lookup and tasks skip the disk lookup and caching.
		mImageCache = cacheCallback;
	}

	/**
	 * Set the loading image
	 * 
	 * @param bitmap
	 */
	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	/**
	 * @return return {@link ImageCache} object associated with this task
	 */
	public ImageCache getImageCache() {
		return mImageCache;
	}

	/**
	 * A subclass must implement {@link ImageWorkerAdapter} in order to store
	 * additional data required for downloads.
	 */
	public static abstract class ImageWorkerAdapter {
		public abstract Object getItem(int num);

		public abstract int getSize();
	}

	/**
	 * @return return {@link ImageWorkerAdapter} object associated with this
	 *         task
	 */
	public ImageWorkerAdapter getAdapter() {
		return mImageWorkerAdapter;
	}

	/**
	 * Sets the adapter.
	 * 
	 * @param adapter
	 */
	public void setAdapter(ImageWorkerAdapter adapter) {
		mImageWorkerAdapter = adapter;
	}
}
