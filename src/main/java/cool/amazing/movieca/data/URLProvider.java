/*
 * Builds the GET URLs for each server action. Each method starts from urlDomain with an action and
 * its own parameters, then appends the same tail: the platform, the app version, a token, the
 * seconds value the token was made from, and the URL-encoded device info. The token changes every
 * second, so calls made in different seconds give different URLs. If appending the tail throws,
 * the method returns null.
 */
package cool.amazing.movieca.data;

import cool.amazing.movieca.bll.Category;
import cool.amazing.movieca.utils.Constants;
import cool.amazing.movieca.utils.DebugLog;
import cool.amazing.movieca.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLProvider {
	/**
	 * Base for every request. Each method appends "?action=..." directly, so this value must end
	 * with the path's trailing slash.
	 */
	private static String urlDomain = "http://movies-api.example/CApp/CA_movie/";

	// Salt for the request token: MD5(salt + unix time in seconds), upper-cased
	private static final String KEY_HASH_SPECIAL = "YOUR_TOKEN_SALT";

	/**
	 * Example: at 5999 ms, integer division gives a time of 5. The hashed text is then the salt
	 * followed by "5", and the query ends with "&time=5", so the token and the time parameter
	 * match.
	 */
	public static String getAdv() {
		String url = urlDomain + "?action=getadv";
		if (url != null) {
			long millis = System.currentTimeMillis();
			long time = millis / 1000;
			String keyHash = KEY_HASH_SPECIAL + time;
			String keyHashMD5 = Utils.md5(keyHash);
			try {
				url += "&os=android_movie";
				url += "&version=" + Constants.kVersion;
				// Only the digest is sent, upper-cased; the salt itself never appears in the URL.
				url += "&token=" + keyHashMD5.toUpperCase();
				url += "&time=" + time;
				// URLEncoder with UTF-8 turns spaces into "+" and reserved characters into %XX, so
				// the device string cannot break the query.
				url += "&deviceid=" + URLEncoder.encode(Constants.DEVICE_INFOR, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				url = null;
			}
		}
		return url;
	}
	
	/**
	 * Uses the same action, "getcategory_se", as getCategorysUpdating, so both return identical
	 * URLs within the same second.
	 */
	public static String getCategorys() {
		String url = urlDomain + "?action=getcategory_se";
		if (url != null) {
			long millis = System.currentTimeMillis();
			long time = millis / 1000;
			String keyHash = KEY_HASH_SPECIAL + time;
			String keyHashMD5 = Utils.md5(keyHash);
			try {
				url += "&os=android_movie";
				url += "&version=" + Constants.kVersion;
				url += "&token=" + keyHashMD5.toUpperCase();
				url += "&time=" + time;
				url += "&deviceid=" + URLEncoder.encode(Constants.DEVICE_INFOR, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				url = null;
			}
		}
		return url;
	}
	
	public static String getCategorysUpdating() {
		String url = urlDomain + "?action=getcategory_se";
		if (url != null) {
			long millis = System.currentTimeMillis();
			long time = millis / 1000;
			String keyHash = KEY_HASH_SPECIAL + time;
			String keyHashMD5 = Utils.md5(keyHash);
			try {
				url += "&os=android_movie";
				url += "&version=" + Constants.kVersion;
				url += "&token=" + keyHashMD5.toUpperCase();
				url += "&time=" + time;
				url += "&deviceid=" + URLEncoder.encode(Constants.DEVICE_INFOR, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				url = null;
			}
		}
		return url;
	}
	
	/**
	 * key is appended without encoding, so it must already be URL-safe. The finished URL, token
	 * included, is written to DebugLog.
	 */
	public static String getDirectLink(String key) {
		String url = urlDomain + "?action=getlinkdirect&id=" + key;
		if (url != null) {
			long millis = System.currentTimeMillis();
			long time = millis / 1000;
			String keyHash = KEY_HASH_SPECIAL + time;
			String keyHashMD5 = Utils.md5(keyHash);
			try {
				url += "&os=android_movie";
				url += "&version=" + Constants.kVersion;
				url += "&token=" + keyHashMD5.toUpperCase();
				url += "&time=" + time;
				url += "&deviceid=" + URLEncoder.encode(Constants.DEVICE_INFOR, "UTF-8");
				DebugLog.log("getLink ", url);
			} catch (Exception e) {
				e.printStackTrace();
				url = null;
			}
		}
		return url;
	}
	
	/**
	 * category must be non-null. Its Action is inserted unencoded as the "cate" value. pageIndex
	 * and pageSize are written as decimal integers with no range check.
	 */
	public static String getListVideo(Category category, int pageIndex, int pageSize) {
		String url = urlDomain + "?action=getlistcontent&cate=" + category.Action;
		url += "&pageindex=" + pageIndex;
		url += "&pagesize=" + pageSize;
		 
		if (url != null) {
			long millis = System.currentTimeMillis();
			long time = millis / 1000;
			String keyHash = KEY_HASH_SPECIAL + time;
			String keyHashMD5 = Utils.md5(keyHash);
			try {
				url += "&os=android_movie";
				url += "&version=" + Constants.kVersion;
				url += "&token=" + keyHashMD5.toUpperCase();
				url += "&time=" + time;
				url += "&deviceid=" + URLEncoder.encode(Constants.DEVICE_INFOR, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				url = null;
			}
		}
		return url;
	}
	
	/**
	 * The keyword is UTF-8 encoded; for example "star wars" becomes "star+wars". keyword must be
	 * non-null, because URLEncoder.encode rejects null.
	 */
	public static String getSearch(String keyword, int pageIndex, int pageSize) {
		String url = "";
		try {
			url = urlDomain + "?action=getsearch&keywords=" + URLEncoder.encode(keyword, "UTF-8");
			url += "&pageindex=" + pageIndex;
			url += "&pagesize=" + pageSize;
		} catch (UnsupportedEncodingException e) {
			
		}
		 
		if (url != null) {
			long millis = System.currentTimeMillis();
			long time = millis / 1000;
			String keyHash = KEY_HASH_SPECIAL + time;
			String keyHashMD5 = Utils.md5(keyHash);
			try {
				url += "&os=android_movie";
				url += "&version=" + Constants.kVersion;
				url += "&token=" + keyHashMD5.toUpperCase();
				url += "&time=" + time;
				url += "&deviceid=" + URLEncoder.encode(Constants.DEVICE_INFOR, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				url = null;
			}
		}
		return url;
	}
	
	/**
	 * Built the same way as getSearch but with the action "getseries"; the keyword is still sent
	 * under the name "keywords".
	 */
	public static String getSeries(String keyword, int pageIndex, int pageSize) {
		String url = "";
		try {
			url = urlDomain + "?action=getseries&keywords=" + URLEncoder.encode(keyword, "UTF-8");
			url += "&pageindex=" + pageIndex;
			url += "&pagesize=" + pageSize;
		} catch (UnsupportedEncodingException e) {
			
		}
		 
		if (url != null) {
			long millis = System.currentTimeMillis();
			long time = millis / 1000;
			String keyHash = KEY_HASH_SPECIAL + time;
			String keyHashMD5 = Utils.md5(keyHash);
			try {
				url += "&os=android_movie";
				url += "&version=" + Constants.kVersion;
				url += "&token=" + keyHashMD5.toUpperCase();
				url += "&time=" + time;
				url += "&deviceid=" + URLEncoder.encode(Constants.DEVICE_INFOR, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				url = null;
			}
		}
		return url;
	}
	
	/**
	 * Adds the same tail as the other builders, and logs the result through DebugLog before
	 * returning it.
	 */
	public static String getVersion() {
		String url = urlDomain + "?action=getversion";
		if (url != null) {
			long millis = System.currentTimeMillis();
			long time = millis / 1000;
			String keyHash = KEY_HASH_SPECIAL + time;
			String keyHashMD5 = Utils.md5(keyHash);
			try {
				url += "&os=android_movie";
				url += "&version=" + Constants.kVersion;
				url += "&token=" + keyHashMD5.toUpperCase();
				url += "&time=" + time;
				url += "&deviceid=" + URLEncoder.encode(Constants.DEVICE_INFOR, "UTF-8");
				DebugLog.log("getVersion ", url);
			} catch (Exception e) {
				e.printStackTrace();
				url = null;
			}
		}
		return url;
	}
}
