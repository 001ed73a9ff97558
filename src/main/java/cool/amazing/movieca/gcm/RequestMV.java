/*
 * Sends a background HTTP GET that reports a movie name to a remote endpoint, signed with a
 * time-based value. The response is ignored, URI and I/O errors are swallowed, and onPostExecute
 * does nothing, so callers get no result.
 */
package cool.amazing.movieca.gcm;

import android.os.AsyncTask;

import cool.amazing.movieca.utils.Utils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RequestMV {
	
	/**
	 * The void return type makes this an ordinary method, not a constructor, so the request is
	 * sent only when it is called explicitly.
	 */
	public void RequestMV(String mvname)
	{
		sendmv(mvname);
	}
	
	private void sendmv(final String mvname) {
		AsyncTask<Void, Void, String> networkRequest = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				String sKeySyn = "YOUR_SYNC_KEY";
				long curtime = System.currentTimeMillis()/1000;
				String sSynKey = sKeySyn + String.valueOf(curtime);
				sSynKey = Utils.md5(sSynKey);
				try {
					// For curtime 1000, a is the uppercased Utils.md5 of the key followed by 1000,
					// b is the URL-encoded name, c is 1 and d is 1000.
					sSynKey = sSynKey.toUpperCase() + "&b=" + URLEncoder.encode(mvname, "UTF-8") + "&c=1&d=" + String.valueOf(curtime);
					// Build request url
					String urlString = "http://movies-api.example/CApp/getinfo/index_re.php?";
					urlString += "a=" + sSynKey;
					
					// Execute request
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet();
					get.setURI(new URI(urlString));
					client.execute(get);
					client.getConnectionManager().shutdown();

					
				} catch (URISyntaxException e) {
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				}

				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		};
		// execute AsyncTask
		networkRequest.execute(new Void[]{null, null, null});
	}
}
