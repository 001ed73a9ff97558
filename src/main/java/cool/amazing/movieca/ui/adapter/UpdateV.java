/*
 * Runs the download on a background thread, then, back on the main thread, either shows the
 * connect_lostdata toast or starts ACTION_VIEW on the apk with the package-archive MIME type. A
 * null File is the only failure signal and covers both a non-200 status and any IOException.
 */
package cool.amazing.movieca.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import cool.amazing.movieca.ui.R;
import cool.amazing.movieca.utils.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the new version's apk to external storage, then opens the package installer on it.
 */
public class UpdateV extends AsyncTask<String, Void, File> {
	private static final String TAG = "UpdateV";
	private Activity mActivity;

	public UpdateV(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected File doInBackground(String... params) {
		// A new client is made for each task, and the finally block below shuts its connections
		// down on every path, including the early return.
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(params[0]));
			// Any status other than 200, a redirect for example, returns null without creating a
			// file.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;
			File dir = new File(Environment.getExternalStorageDirectory(), "CAApp");
			// The result of mkdirs is not checked; if the folder is missing the FileOutputStream
			// throws and the catch returns null.
			dir.mkdirs();
			// Every download writes to the same CAApp/app.apk, overwriting the previous one.
			File apk = new File(dir, "app.apk");
			InputStream in = response.getEntity().getContent();
			FileOutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			return apk;
		} catch (IOException e) {
			DebugLog.log(TAG, "download failed: " + e);
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(File apk) {
		if (apk == null) {
			Toast.makeText(mActivity, mActivity.getString(R.string.connect_lostdata), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
	}
}
