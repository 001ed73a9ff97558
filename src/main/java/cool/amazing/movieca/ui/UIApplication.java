/*
 * Application object that holds app-wide state shared by the activities: the remote ConfigApp and
 * the video-quality flag. At startup it records a device identifier, using the telephony device ID
 * or an MD5 of the current time when that is empty, and the app version into Constants. It then
 * loads the config and quality setting and starts GCM registration. CheckVersion can be called
 * from any activity to offer an upgrade.
 */
package cool.amazing.movieca.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cool.amazing.movieca.bll.ConfigApp;
import cool.amazing.movieca.gcm.GCM;
import cool.amazing.movieca.ui.adapter.UpdateV;
import cool.amazing.movieca.utils.Constants;
import cool.amazing.movieca.utils.Utils;

public class UIApplication extends Application
{
	
	@SuppressWarnings("unused")
	private static final String TAG = UIApplication.class.getSimpleName();
	
	public ConfigApp mConfig;
	public boolean mVideoQuality;
	
	public void CheckVersion(final Activity activity){	
		// The dialog appears only when the configured version is non-empty, is newer than the
		// installed one, and Upgrade is set.
		if(mConfig != null && !mConfig.Version.equals("") && compareVersion(mConfig.Version, getString(R.string.app_version)) > 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(getString(R.string.upgrade));
			builder.setIcon(R.drawable.alert_dialog_icon);
			if(mConfig.Upgrade){
				builder.setMessage(getString(R.string.update_message));
				builder.setNeutralButton(getString(R.string.upgrade), new OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which)
						{						
							// The download is started from the dialog button through an UpdateV
							// task bound to the calling activity.
							UpdateV updateloader = new UpdateV(activity);
							updateloader.execute("http://updates.example/download/app.apk");
						}
				});
				
				builder.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				
				builder.create().show();
			}			
		}
	}
	
	// Compares dotted versions part by part as numbers, so "1.10" is above "1.9".
	private static int compareVersion(String version, String current){
		String[] parts = version.split("\\."), currentParts = current.split("\\.");
		for(int i = 0; i < Math.max(parts.length, currentParts.length); i++){
			String part = i < parts.length ? parts[i] : "0";
			String currentPart = i < currentParts.length ? currentParts[i] : "0";
			// Parts are compared by length first, then character by character, so numeric order
			// holds without parsing. For "10" vs "9" the length difference is 1, so the result is
			// positive. Missing parts count as "0", so "1.2" and "1.2.0" compare equal.
			int diff = part.length() != currentPart.length() ? part.length() - currentPart.length() : part.compareTo(currentPart);
			if(diff != 0)
				return diff;
		}
		return 0;
	}
	
	/**
	 * Reads the quality flag that SaveConfig writes under the same key, defaulting to false.
	 */
	public void LoadConfig(){
		SharedPreferences pre = getSharedPreferences("CONFIG", MODE_WORLD_WRITEABLE);
		mVideoQuality = pre.getBoolean("CONFIG_APP_QUALITY", false);
	}
	
	public void SaveConfig(){
		SharedPreferences pre = getSharedPreferences("CONFIG", MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		edit.putBoolean("CONFIG_APP_QUALITY", mVideoQuality);
		edit.commit();
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    String imei = tm.getDeviceId();
	    if (TextUtils.isEmpty(imei))
	    {
	        imei = Utils.md5(String.valueOf(System.currentTimeMillis()));
	    }
		Constants.DEVICE_INFOR = imei;
		Constants.kVersion = getString(R.string.app_version);
		mConfig = ConfigApp.LoadConfigApp(this);
		LoadConfig();
		GCM gcm = new GCM();
		gcm.GCM(this);
	}
}
