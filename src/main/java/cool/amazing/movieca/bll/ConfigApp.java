/*
 * Holds the app's configuration values and copies them to and from the private SharedPreferences
 * file "CONFIG_APP". LoadConfigApp builds a fresh object from the stored values, using defaults
 * for missing keys. SaveConfigApp writes every field back under the same key constants. The two
 * methods share only the file name and the keys, so a value saved by one is read by the other on a
 * later call.
 */
package cool.amazing.movieca.bll;

import android.content.Context;
import android.content.SharedPreferences;

import cool.amazing.movieca.ui.UIApplication;
import cool.amazing.movieca.utils.Constants;
import cool.amazing.movieca.utils.DebugLog;

public class ConfigApp {
	private static final String TAG = "ConfigApp";

	public int ErrorCode;
	public String Message;
	public boolean Upgrade;
	public String Email;
	public String LinkApp;
	public String LinkMoreApp;
	public String Version;
	public String AnimeKey1;
	public String AnimeKey2;
	public int Adv;
	public String AdvID;
	public String InmobiID;
	public String FloodAppKey;
	public String FloodSecretKey;
	public int AdvType;

	/**
	 * Each constant is the preference key for the field of the same name. Changing one leaves
	 * previously saved values under the old key, so the next load returns the default.
	 */
	public static final String CONFIG_ErrorCode = "CONFIG_ErrorCode";
	public static final String CONFIG_Message = "CONFIG_Message";
	public static final String CONFIG_Upgrade = "CONFIG_Upgrade";
	public static final String CONFIG_Email = "CONFIG_Email";
	public static final String CONFIG_LinkApp = "CONFIG_LinkApp";
	public static final String CONFIG_LinkMoreApp = "CONFIG_LinkMoreApp";
	public static final String CONFIG_Version = "CONFIG_Version";
	public static final String CONFIG_AnimeKey1 = "CONFIG_AnimeKey1";
	public static final String CONFIG_AnimeKey2 = "CONFIG_AnimeKey2";
	public static final String CONFIG_Adv = "CONFIG_Adv";
	public static final String CONFIG_AdvID = "CONFIG_AdvID";
	public static final String CONFIG_InmobiID = "CONFIG_InmobiID";
	public static final String CONFIG_FloodAppKey = "CONFIG_FloodAppKey";
	public static final String CONFIG_FloodSecretKey = "CONFIG_FloodSecretKey";
	public static final String CONFIG_AdvType = "CONFIG_AdvType";

	/**
	 * Returns a new object on each call, so changes made to it stay in memory until it is passed
	 * to SaveConfigApp.
	 */
	public static ConfigApp LoadConfigApp(UIApplication application) {
		DebugLog.log(TAG, "LoadConfigApp");
		SharedPreferences pref = application.getSharedPreferences("CONFIG_APP", Context.MODE_PRIVATE);
		ConfigApp configApp = new ConfigApp();
		configApp.ErrorCode = pref.getInt(CONFIG_ErrorCode, 0);
		configApp.Message = pref.getString(CONFIG_Message, "");
		configApp.Upgrade = pref.getBoolean(CONFIG_Upgrade, false);
		// Only Email and Version have non-empty defaults. The other strings default to "", the
		// ints to 0 and Upgrade to false.
		configApp.Email = pref.getString(CONFIG_Email, "contact@mail.example");
		configApp.LinkApp = pref.getString(CONFIG_LinkApp, "");
		configApp.LinkMoreApp = pref.getString(CONFIG_LinkMoreApp, "");
		// Until something is saved, Version equals Constants.kVersion.
		configApp.Version = pref.getString(CONFIG_Version, Constants.kVersion);
		configApp.AnimeKey1 = pref.getString(CONFIG_AnimeKey1, "");
		configApp.AnimeKey2 = pref.getString(CONFIG_AnimeKey2, "");
		configApp.Adv = pref.getInt(CONFIG_Adv, 0);
		configApp.AdvID = pref.getString(CONFIG_AdvID, "");
		configApp.InmobiID = pref.getString(CONFIG_InmobiID, "");
		configApp.FloodAppKey = pref.getString(CONFIG_FloodAppKey, "");
		configApp.FloodSecretKey = pref.getString(CONFIG_FloodSecretKey, "");
		configApp.AdvType = pref.getInt(CONFIG_AdvType, 0);
		return configApp;
	}

	public static void SaveConfigApp(ConfigApp configApp, UIApplication application) {
		SharedPreferences pref = application.getSharedPreferences("CONFIG_APP", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(CONFIG_ErrorCode, configApp.ErrorCode);
		// In SharedPreferences, putting a null string removes the key, so a null field reads back
		// as its default on the next load.
		edit.putString(CONFIG_Message, configApp.Message);
		edit.putBoolean(CONFIG_Upgrade, configApp.Upgrade);
		edit.putString(CONFIG_Email, configApp.Email);
		edit.putString(CONFIG_LinkApp, configApp.LinkApp);
		edit.putString(CONFIG_LinkMoreApp, configApp.LinkMoreApp);
		edit.putString(CONFIG_Version, configApp.Version);
		edit.putString(CONFIG_AnimeKey1, configApp.AnimeKey1);
		edit.putString(CONFIG_AnimeKey2, configApp.AnimeKey2);
		edit.putInt(CONFIG_Adv, configApp.Adv);
		edit.putString(CONFIG_AdvID, configApp.AdvID);
		edit.putString(CONFIG_InmobiID, configApp.InmobiID);
		edit.putString(CONFIG_FloodAppKey, configApp.FloodAppKey);
		edit.putString(CONFIG_FloodSecretKey, configApp.FloodSecretKey);
		edit.putInt(CONFIG_AdvType, configApp.AdvType);
		// commit writes synchronously on the calling thread, and its success result is not
		// checked.
		edit.commit();
	}
}
