package cool.amazing.movieca.youtube;

import cool.amazing.movieca.utils.DebugLog;
import cool.amazing.movieca.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Finds the stream URL of a YouTube video in a given format (itag) from YouTube's video info.
 */
public class YouTubeUtility {
	private static final String TAG = "YouTubeUtility";
	private static final String VIDEO_INFO_URL = "http://www.youtube.com/get_video_info?video_id=";

	/**
	 * @return the URL (still URL-encoded) of the format fmt; with fallback, of the listed format
	 *         whose itag is nearest to fmt when fmt is missing; null when there is none
	 */
	public static String calculateYouTubeUrl(String fmt, boolean fallback, String youtubeId) throws IOException {
		// The whole info reply is read into one string. IOExceptions reach the caller, and the
		// connection is shut down either way.
		DefaultHttpClient client = new DefaultHttpClient();
		String info;
		try {
			HttpResponse response = client.execute(new HttpGet(VIDEO_INFO_URL + youtubeId));
			InputStream in = response.getEntity().getContent();
			info = Utils.convertStreamToString(in);
			in.close();
		} finally {
			client.getConnectionManager().shutdown();
		}
		// itag -> url of every format in url_encoded_fmt_stream_map ("itag=..&url=..,itag=..")
		Map<String, String> formats = new LinkedHashMap<String, String>();
		// The reply is form-encoded. Its stream map is decoded once, which leaves each stream's
		// url still encoded.
		for (String field : info.split("&")) {
			if (!field.startsWith("url_encoded_fmt_stream_map="))
				continue;
			String streams = URLDecoder.decode(field.substring(field.indexOf('=') + 1), "UTF-8");
			for (String stream : streams.split(",")) {
				String itag = null, url = null;
				for (String pair : stream.split("&")) {
					if (pair.startsWith("itag="))
						itag = pair.substring(5);
					else if (pair.startsWith("url="))
						url = pair.substring(4);
				}
				// Streams lacking an itag or url are skipped. A repeated itag keeps the later url,
				// in the first position.
				if (itag != null && url != null)
					formats.put(itag, url);
			}
		}
		DebugLog.log(TAG, youtubeId + " formats " + formats.keySet());
		// An exact match, or any call without fallback, returns formats.get(fmt), which is null
		// when fmt is absent.
		if (formats.containsKey(fmt) || !fallback)
			return formats.get(fmt);
		String nearest = null;
		// In this path fmt and every itag must be numeric, or parseInt throws
		// NumberFormatException.
		int wanted = Integer.parseInt(fmt);
		for (String itag : formats.keySet()) {
			// Because < is strict, ties go to the first listed format: for fmt 20 with 18 then 22,
			// 18 wins.
			if (nearest == null || Math.abs(Integer.parseInt(itag) - wanted) < Math.abs(Integer.parseInt(nearest) - wanted))
				nearest = itag;
		}
		return nearest == null ? null : formats.get(nearest);
	}
}
