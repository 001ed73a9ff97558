/*
 * Downloads the body of a URL on a background thread, decrypts it with CartoonRC4 and, on the UI
 * thread, hands the text (or null on any failure) to the DownloadedListener together with the
 * LoaderToUIListener given at construction.
 */
package cool.amazing.movieca.data;

import android.os.AsyncTask;
import android.text.TextUtils;

import cool.amazing.movieca.database.CartoonRC4;
import cool.amazing.movieca.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DataLoader extends AsyncTask<String, Void, String> {
	private String mUrl;
	private LoaderToUIListener mLoaderToUIListener;
	private DownloadedListener mDownloadedListener;
	
	public DataLoader(LoaderToUIListener loaderToUIListener, DownloadedListener downloadedListener) {
		this.mLoaderToUIListener = loaderToUIListener;
		mDownloadedListener = downloadedListener;
	}
	
	@Override
	protected String doInBackground(final String... params) {
		// Only the first parameter is used. A null or empty URL returns null without making a
		// request.
		if (TextUtils.isEmpty(params[0]))
			return null;
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet();
		try {
			request.setURI(new URI(params[0]));
			HttpResponse response = null;
			try {
				String data = null;
				response = client.execute(request);
				if (response == null)
					return null;
				 InputStream in = response.getEntity().getContent();
				 data = Utils.convertStreamToString(in);
				 in.close();
				 // The whole body is read into a string before it is decrypted. Protocol and IO
				 // errors are caught below and produce null.
				 data = CartoonRC4.decrypt(data, "<DECRYPTION_KEY>");
            	 return data;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
            } finally {
           	 	// Runs on success and on failure, closing the client that was created for this
           	 	// call.
           	 	client.getConnectionManager().shutdown();
            }
		} catch (URISyntaxException e1) {
		}
		return null;
	}
	
	@Override
    protected void onPostExecute (String data) {
		// Runs on the UI thread. Without a listener, the result is dropped.
		if (mDownloadedListener != null) {
			mDownloadedListener.onFinish(mLoaderToUIListener, mUrl, data);
		}
        super.onPostExecute(data);
    }
}
