/*
 * Sends an HTTP POST to the given address, reads the whole response body as text and parses it as
 * one JSON object. Every network or read failure is swallowed, so callers see failure only as a
 * null return.
 */
package cool.amazing.movieca.player;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONfunctions {

	/**
	 * Runs three steps in order: request, read, parse. The read step uses the stream from the
	 * request step, and the parse step uses the text from the read step.
	 */
	public static JSONObject getJSONfromURL(String url) {

		InputStream is = null;
		String result = "";
		JSONObject jObj = null;

		// http post
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

		} catch (Exception e) {
		}

		// convert response to string
		try {
			// Decodes the body as ISO-8859-1 through a BufferedReader with an 8-character buffer.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips the line terminators, so each line gets a newline appended. The
				// text keeps its line breaks, but any CR LF endings become plain newlines.
				sb.append(line + "\n");
			}

			// result is assigned only after the whole body has been read. A read that fails
			// partway therefore leaves result at its initial value, not a partial body.
			result = sb.toString();
		} catch (Exception e) {
		} finally {
			// If the request failed, is is still null and close throws. That exception is caught
			// and ignored here.
			try {
				is.close();
			} catch (Exception e) {
			}
		}

		// try parse the string to a JSON object
		try {
			// After any earlier failure, result still holds its initial value, so the constructor
			// throws JSONException and the method returns null.
			jObj = new JSONObject(result);
		} catch (JSONException e) {
			Log.e("log_tag", "Error parsing data " + e.toString());
		}

		return jObj;
	}
}
