package cool.amazing.movieca.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cool.amazing.movieca.utils.DebugLog;

/**
 * Asks the push service (Google services framework) to register this device for the app's
 * sender id.
 */
public class GCM {
	private static final String TAG = "GCM";
	public static final String SENDER_ID = "104729301857";

	/**
	 * This only sends the request; the registration reply comes back later as a broadcast.
	 */
	public void GCM(Context context) {
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTER");
		registration.setPackage("com.google.android.gsf");
		// The PendingIntent names this app to the registration service; "sender" names who may
		// push to it.
		registration.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		registration.putExtra("sender", SENDER_ID);
		DebugLog.log(TAG, "register sender " + SENDER_ID);
		context.startService(registration);
	}
}
