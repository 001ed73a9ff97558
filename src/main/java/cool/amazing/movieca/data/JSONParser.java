/*
 * Turns server JSON responses into app objects: category lists, a paged video playlist and the app
 * configuration. Each method reads fields by fixed key and copies them into a new object. Any
 * JSONException, such as a missing key or a value of the wrong type, makes the method return null.
 * Callers must therefore tell null (an unusable response) apart from an empty result.
 */
package cool.amazing.movieca.data;

import cool.amazing.movieca.bll.Category;
import cool.amazing.movieca.bll.ConfigApp;
import cool.amazing.movieca.bll.Video;
import cool.amazing.movieca.bll.VideoPlaylist;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
	
	/**
	 * Returns an empty list when jObj is null. Otherwise it returns one Category per element of
	 * the "Data" array, in array order. If any element lacks one of the five string keys, the
	 * whole list is discarded and null is returned.
	 */
	public static ArrayList<Category> parceCategory(JSONObject jObj) {
		ArrayList<Category> categorys = new ArrayList<Category>();
		try {
			if (jObj != null) {
				JSONArray jData = jObj.getJSONArray("Data");
				if (jData != null) {
					for (int i = 0; i < jData.length(); ++i) {
						JSONObject jo = jData.getJSONObject(i);
						Category c = new Category();
						c.Name = jo.getString("Name");
						c.Action = jo.getString("Action");
						c.Type = jo.getString("Type");
						c.Image = jo.getString("Image");
						c.Update = jo.getString("Update");
						categorys.add(c);
					}
				}
			}
		} catch (JSONException e) {
			categorys = null;
		}
		
		return categorys;
	}
	
	/**
	 * Reads the same "Data" layout and the same keys as parceCategory, so both give equal results
	 * for the same input.
	 */
	public static ArrayList<Category> parceCategoryUpdating(JSONObject jObj) {
		ArrayList<Category> categorys = new ArrayList<Category>();
		try {
			if (jObj != null) {
				JSONArray jData = jObj.getJSONArray("Data");
				if (jData != null) {
					for (int i = 0; i < jData.length(); ++i) {
						JSONObject jo = jData.getJSONObject(i);
						Category c = new Category();
						c.Name = jo.getString("Name");
						c.Action = jo.getString("Action");
						c.Type = jo.getString("Type");
						c.Image = jo.getString("Image");
						c.Update = jo.getString("Update");
						categorys.add(c);
					}
				}
			}
		} catch (JSONException e) {
			categorys = null;
		}
		
		return categorys;
	}
	
	/**
	 * Unlike the category parsers, this one needs jObj to be non-null. "More" is compared as the
	 * exact text "true", so "True" or "1" leave getMore false.
	 */
	public static VideoPlaylist parceListVideo(JSONObject jObj) {
		VideoPlaylist videoPlaylist = new VideoPlaylist();
		ArrayList<Video> videos = new ArrayList<Video>();
		try {
			String strMore = jObj.getString("More");
			videoPlaylist.getMore = strMore.equals("true");
			int errorCode = jObj.getInt("ErrorCode");
			// Only error codes 0 and 1 fill mVideos. With any other code the playlist is still
			// returned with getMore set, but mVideos stays as VideoPlaylist initializes it.
			if (errorCode == 0 || errorCode == 1) {
				JSONArray jData = jObj.getJSONArray("Data");
				if (jData != null) {
					for (int i = 0; i < jData.length(); i++) {
						JSONObject jo = jData.getJSONObject(i);
						if (jo != null) {
							Video v = new Video();
							v.Name = jo.getString("Name");
							v.Type = jo.getString("Type");
							v.Url = jo.getString("Link");
							v.Image = jo.getString("Image");
							videos.add(v);
						}
					}
					videoPlaylist.mVideos = videos;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			videoPlaylist = null;
		}
		return videoPlaylist;
	}
	
	/**
	 * ErrorCode and Message are always read. The other settings are read only when ErrorCode is 0;
	 * otherwise they keep ConfigApp's defaults. A missing key at either stage returns null.
	 */
	public static ConfigApp parseVersion(JSONObject jObj) {
		ConfigApp c = new ConfigApp();
		try {
			c.ErrorCode = jObj.getInt("ErrorCode");
			c.Message = jObj.getString("Message");
			if (c.ErrorCode == 0) {
				c.Upgrade = jObj.getBoolean("Upgrade");
				c.Email = jObj.getString("Email");
				c.LinkApp = jObj.getString("LinkApp");
				c.LinkMoreApp = jObj.getString("LinkMoreApp");
				c.Version = jObj.getString("Version");
				c.AnimeKey1 = jObj.getString("AnimeKey1");
				c.AnimeKey2 = jObj.getString("AnimeKey2");
				c.Adv = jObj.getInt("Adv");
				c.AdvID = jObj.getString("AdvID");
				c.InmobiID = jObj.getString("InmobiID");
				c.FloodAppKey = jObj.getString("FloodAppKey");
				c.FloodSecretKey = jObj.getString("FloodSecretKey");
				c.AdvType = jObj.getInt("AdvType");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			c = null;
		}
		return c;
	}
}
