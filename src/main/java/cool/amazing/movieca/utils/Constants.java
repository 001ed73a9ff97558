package cool.amazing.movieca.utils;

/**
 * Process-wide mutable values; read them only after UIApplication.onCreate has run.
 */
public class Constants {
	// Set by UIApplication.onCreate: R.string.app_version and the device id sent with each request
	public static String kVersion = "";
	public static String DEVICE_INFOR = "";
}
