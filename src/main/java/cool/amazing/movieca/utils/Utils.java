/*
 * Static helpers for reading HTTP bodies as text, hashing, locating and writing cached images on
 * external storage, and parsing JSON without throwing.
 */
package cool.amazing.movieca.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	private static final String TAG = "Utils";

	public static String convertStreamToString(InputStream is) throws IOException {
		// The whole stream is collected before decoding, so a UTF-8 character split across two
		// 4096-byte reads still decodes correctly; the stream is not closed here.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = is.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toString("UTF-8");
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes; callers upper-case it for tokens.
	 */
	public static String md5(String s) {
		try {
			// getBytes("UTF-8") declares UnsupportedEncodingException, an IOException, which is
			// why the second catch exists.
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so -1 prints as ff, and %02x pads
				// 0x0a to 0a, giving 32 characters for 16 bytes.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The name an image URL is cached under.
	 */
	public static String getMd5Digest(String data) {
		return md5(data);
	}

	/**
	 * The file of that name in the cache folder that FrmSplash makes.
	 */
	public static String convertPath(String name) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CAApp/.cache/" + name;
	}

	public static boolean checkFileExistent(String path) {
		// isFile is false both for a missing path and for a directory.
		return new File(path).isFile();
	}

	public static boolean isSDCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean writeBitmapToFile(String path, Bitmap bitmap) {
		try {
			// The cache folder must already exist; if it does not, the open throws and the method
			// logs it and returns false.
			FileOutputStream out = new FileOutputStream(path);
			try {
				// The result of compress is returned as is; PNG is lossless, so the quality
				// argument of 100 does not change the output.
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			DebugLog.log(TAG, "writeBitmapToFile " + path + ": " + e);
			return false;
		}
	}

	/**
	 * null when the text is not a JSON object.
	 */
	public static JSONObject getJSONObject(String data) {
		// A null input gives null without reaching the parser.
		if (data == null)
			return null;
		try {
			return new JSONObject(data);
		} catch (JSONException e) {
			return null;
		}
	}
}
