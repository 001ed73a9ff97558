/*
 * Background task that turns a Video into one playable link, then offers it to the user.
 * doInBackground picks a page scraper from the numeric Type code, collects candidate stream links
 * and chooses one according to the application's quality setting. On the UI thread, onPostExecute
 * shows a dialog with three choices: play (in MyPlayer, or on YouTube for type "1"), open with any
 * video app, or download through DownloadManager. currentVideo and YoutubeID are written in
 * doInBackground and read in onPostExecute, which AsyncTask runs afterwards. The context must be a
 * SherlockFragmentActivity whose application object is a UIApplication, because both casts are
 * unchecked.
 */
package cool.amazing.movieca.player;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import cool.amazing.movieca.bll.Video;
import cool.amazing.movieca.ui.R;
import cool.amazing.movieca.ui.UIApplication;
import cool.amazing.movieca.youtube.YouTubeUtility;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;

public class VideoParserLoader extends AsyncTask<Video, Void, String> {
	/**
	 * Static scrapers. Each returns a list of candidate links ordered from low to high quality, or
	 * null when the page cannot be fetched or parsed.
	 */
	static class VideoParser
	{
		private static final String TAG = "VideoParser";

		/**
		 * Reads the whole page one character at a time as UTF-8, sending a desktop-browser
		 * User-Agent. Connection errors propagate to the caller. The reader is closed in finally
		 * even if a read throws.
		 */
		public static String getStringHtml(String url) throws Exception
		{
			URL _url = new URL(url);
			URLConnection con = _url.openConnection();
			con.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
			InputStream in = con.getInputStream();

			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuilder str_html = new StringBuilder();
			try
			{
				while (true)
				{
					int c = reader.read();
					if (c== -1) break;
					str_html.append((char)c);
				}
			}
			finally
			{
				reader.close();
			}
			return str_html.toString();
		}
		/**
		 * Wraps the link unchanged in a one-element list. doInBackground handles type 0 itself and
		 * does not call this.
		 */
		@SuppressLint("NewApi")
		/**
		 * 0
		 */
		public static ArrayList<String> getVideo_Direct(Context context, String url)
		{
			ArrayList<String> list = new ArrayList<String>();
			list.add(url);
			return list;
		}

		/**
		 * 12
		 */
		public static ArrayList<String> getVideoAuengine( Context context, String url)
		{
			ArrayList<String> urlList = new ArrayList<String>();
			// Makes three passes, each fetching the page again and appending one decoded link. A
			// successful call therefore returns three entries. A failure in any pass returns null
			// and drops the entries already found.
			for (int i_retry=0;i_retry<3;i_retry++)
			{
				try
				{
					String str_html = getStringHtml(url);
					// Uses the last "url: '" marker; a page without it is a failure.
					int index_url = str_html.lastIndexOf("url: '");
					if (index_url < 0) return null;
					// The link ends at the next single quote. If there is none, index_end is -1,
					// substring throws, and the catch returns null.
					int index_end = str_html.indexOf("'", index_url + "url: '".length());
					String str_url1 = URLDecoder.decode(str_html.substring(index_url + "url: '".length(), index_end), "UTF-8");
					urlList.add(str_url1);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return null;
				}
			}
			return urlList;
		}
		/**
		 * 3
		 */
		public static ArrayList<String> getVideoPicasa(Context context, String url)
		{
			ArrayList<String> urlList = new ArrayList<String>();
			// Three slots from low to high quality: itag 5 or m5 goes to 0, 18 goes to 1, and 22
			// goes to 2. A slot left empty means that quality was not found. A later match
			// overwrites the same slot.
			String[] urlListPicasa = new String[]{"","",""};
			try
			{
				URL _url = new URL(url);
				URLConnection con = _url.openConnection();
				con.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream())); 		
				StringBuilder urls = new StringBuilder();
				String check="no";
				String inputLine;
				int i=url.lastIndexOf("/");
				int j=url.indexOf("?",i);
				// The id is the text between the last '/' and the next '?'. For example,
				// ".../abc?x=1" gives "abc". A URL without '?' makes j -1, and substring throws,
				// which leads to the null return.
				String id=url.substring(i+1,j);
								
				String v="\""+id+"\"";
				while ((inputLine = in.readLine()) != null)
				{    	    	    
					// check acts as an on/off flag. The quoted id turns it on, and a line with
					// video.googleusercontent.com after position 0 turns it off, before links are
					// extracted from that same line. Links are collected only while it is on.
					if (inputLine.contains(v) && check.contains("no"))
					{					
						check="yes";    	    		    	    		          	     
					}
					
					if (inputLine.indexOf("video.googleusercontent.com")>0 && check.contains("yes"))
					{
						check="no";
					}
					
					// The indexOf(...) > 0 tests require the match to start after the first
					// character of the line, so a link at position 0 is not taken.
					if (inputLine.indexOf("https://redirector.googlevideo.com/videoplayback")>0 && check.contains("yes"))
					{

						String temp=inputLine;
						while (temp.indexOf("https://redirector.googlevideo.com/videoplayback")>0)
						{
							int ii=temp.indexOf("https://redirector.googlevideo.com/videoplayback");	    					    	    				 
							int jj=temp.indexOf('"', ii);	    		        	   
							String outLink= temp.substring(ii,jj).replace("\\u003d", "=").replace("\\u0026", "&");	    		        	   			
							if (outLink.indexOf("itag=22")>0)
							{		      		           
								urlListPicasa[2]=outLink;			
							}					
							if (outLink.indexOf("itag=5")>0)
							{	

								urlListPicasa[0]=outLink;
							}
							if (outLink.indexOf("itag=18")>0)
							{
								urlListPicasa[1]=outLink;					
							}		   		           		    	          	     	    			

							// Moves past the closing quote so the loop can find the next link on
							// the same line.
							temp=temp.substring(jj+1);
						}	    					    	    		        	   							
					}
					else
					{
						if (inputLine.indexOf("https")>0 && check.contains("yes"))
						{	    			   	    			
							String temp=inputLine;
							while (temp.indexOf("https")>0)
							{
								int ii=temp.indexOf("https");	    					    	    				 
								int jj=temp.indexOf('"', ii);	    		        	   
								String outLink= temp.substring(ii,jj).replace("\\u003d", "=");	    		        	   			
								if (outLink.indexOf("=m22")>0)
								{		      		           
									urlListPicasa[2]=outLink;
								}					
								if (outLink.indexOf("=m5")>0)
								{		      		           
									urlListPicasa[0]=outLink;
								}
								if (outLink.indexOf("=m18")>0)
								{
									urlListPicasa[1]=outLink;					
								}	
								temp=temp.substring(jj+1);
							}
						}
					}

					urls.append(inputLine);				

				}
				in.close();


			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}

			try
			{
				// Copies all three slots in order. A successful result therefore always has three
				// entries, with empty strings for qualities that were not found.
				for (int i=0;i<=2;i++)
				{
					urlList.add(urlListPicasa[i]);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				urlList=null;
			}
			return urlList;
		}
		public static ArrayList<String> getVideoVnSharing(Context context, String url)
		{
			return null;
		}

		public static ArrayList<String> getVideoTruongXua(Context context, String url)
		{
			return null;
		}

		/**
		 * 21
		 */
		public static ArrayList<String> getVideoAnime47(Context context, String url)
		{
			return null;
		}

		/**
		 * 11
		 */
		public static ArrayList<String> getVideoChia(Context context, String url)
		{
			// Fetches the page once and takes the text after the last "file: '" marker, without
			// URL decoding.
			ArrayList<String> urlList = new ArrayList<String>();
			try
			{
				String str_html = getStringHtml(url);
				int index_url = str_html.lastIndexOf("file: '");
				if (index_url < 0) return null;
				int index_end = str_html.indexOf("'", index_url + "file: '".length());
				String str_url = str_html.substring(index_url + "file: '".length(), index_end);
				urlList.add(str_url);

			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			return urlList;
		}

		/**
		 * 13
		 */
		public static ArrayList<String> getVideo_OnHand( Context context, String url)
		{
			// Works like the three-pass method above, but uses the "'file': '" marker and does not
			// URL-decode the link.
			ArrayList<String> urlList = new ArrayList<String>();
			for (int i_retry=0;i_retry<3;i_retry++)
			{			
				try
				{
					String str_html = getStringHtml(url);
					int index_url = str_html.lastIndexOf("'file': '");
					if (index_url < 0) return null;
					int index_end = str_html.indexOf("'", index_url + "'file': '".length());
					String str_url = str_html.substring(index_url + "'file': '".length(), index_end);
					urlList.add(str_url);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return null;
				}
			}
			return urlList;
		}

		/**
		 * 4
		 */
		public static ArrayList<String> getVideoZing(Context context, String url)
		{
			return null;
		}

		/**
		 * 1
		 */
		public static ArrayList<String> getVideo_Youtube(Context context, String youtubeId)
		{
			ArrayList<String> list = new ArrayList<String>();
			try
			{		
				// Asks YouTubeUtility.calculateYouTubeUrl for a link with the arguments "18" and
				// true and the id, then URL-decodes the result. Any exception gives null.
				list.add(URLDecoder.decode(YouTubeUtility.calculateYouTubeUrl("18", true, youtubeId), "UTF-8"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}	
			return list;
		} 		
	}

	/**
	 * Codes matched against the integer value of Video.Type in doInBackground.
	 */
	static final int kVideoDirect = 0;
	static final int kVideoYoutube = 1;
	static final int kVideoPicasa = 3;
	static final int kVideoZing = 4;
	static final int kVideoAnimeAuengine = 12;
	static final int kVideoAnimeChia = 11;
	static final int kVideoAnimeOnhand = 13;
	static final int kVideoAnime47 = 21;
	static final int kVideoVnSharing = 20;	

	protected String TAG = VideoParserLoader.class.getSimpleName();
	
	private Context mContext;
	private Video currentVideo;
	private UIApplication mApplication;

	private String YoutubeID;

	/**
	 * The application context is cast to UIApplication here, so construction fails with
	 * ClassCastException for any other application class.
	 */
	public VideoParserLoader(Context context) {
		mContext = context;
		mApplication = (UIApplication) context.getApplicationContext();
	}

	public void watchYoutubeVideo(String id){
		// Opens the YouTube watch page for the id through ACTION_VIEW. Whichever app handles that
		// link shows the video.
		mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id)));
	}

	/**
	 * Function gọi khi kết thúc Background Thread Lấy được List link của Video <br/>
	 * Show ra dialog <br/>
	 * Phát bằng trình phát MyPlayer; <br/>
	 * Tùy biến trình phát <br/>
	 * Hoặc tải về <br/>
	 */
	@Override
	protected void onPostExecute(final String result) {

		((SherlockFragmentActivity) mContext).setSupportProgressBarIndeterminateVisibility(false);

		// An empty result only shows a toast. Type "1" is the exception, because its Play button
		// uses YoutubeID rather than the link.
		if (TextUtils.isEmpty(result) && !currentVideo.Type.equals("1")){
			Toast.makeText(mContext, "Video not found! Please contact us!", Toast.LENGTH_LONG).show();
		}
		else {

		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(currentVideo.Name);
		builder.setPositiveButton(mContext.getString(R.string.play), new DialogInterface.OnClickListener() {	

			public void onClick(DialogInterface dialog, int which) {

				if (currentVideo.Type.equals("1")) {
					watchYoutubeVideo(YoutubeID);
				}
				else{
					Intent intent = new Intent(mContext,MyPlayer.class);	

					// MyPlayer reads this key in onCreate.
					intent.putExtra("LINK_VIDEO", result);

					mContext.startActivity(intent);		

				};
			}
		});

		builder.setNegativeButton(mContext.getString(R.string.custom), new DialogInterface.OnClickListener() {	

			public void onClick(DialogInterface dialog, int which) {
				Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
				videoIntent.putExtra("title", currentVideo.Name);
				videoIntent.setDataAndType(Uri.parse(result), "video/*");
				mContext.startActivity(Intent.createChooser(videoIntent, "Open with ..."));
			}
		});
		builder.setNeutralButton("Download", new DialogInterface.OnClickListener() {	

			public void onClick(DialogInterface dialog, int which) {

				String url =result;
				// A YouTube video whose lookup failed reaches here with no link to download.
				if (TextUtils.isEmpty(url)) {
					Toast.makeText(mContext, "Video not found! Please contact us!", Toast.LENGTH_LONG).show();
					return;
				}
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				request.setDescription("");
				request.setTitle(currentVideo.Name);
				// allowScanningByMediaScanner and setNotificationVisibility exist only from
				// Honeycomb (API 11) onward.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					request.allowScanningByMediaScanner(); 					
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); 					
				}				
				// The file name is the fixed prefix plus the video name plus ".mp4", with | ? * <
				// " : > + [ ] / and ' replaced by '_'. For example, the name "A: B?" gives
				// "videoapp.example_A_ B_.mp4".
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, ("videoapp.example_"+currentVideo.Name+".mp4").replaceAll("[|?*<\":>+\\[\\]/']", "_"));

				// get download service and enqueue file
				DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
				// enqueue returns a download id that is not kept. The system service then handles
				// the download and its notification.
				manager.enqueue(request);

			}
		});
		builder.create().show();
		}

		super.onPostExecute(result);
	}

	/** 
	 * Background Thread
	 */
	@Override
	protected String doInBackground(Video... params) {

		// Only the first Video is used.
		currentVideo = params[0];
		String result="";
		String url = currentVideo.Url;
		ArrayList<String> urlList;
		// A Type that is not numeric throws NumberFormatException here, and it is not caught.
		int typeServer = Integer.parseInt(currentVideo.Type);

		switch(typeServer)
		{
		case kVideoAnimeAuengine:
			urlList = VideoParser.getVideoAuengine(mContext, url);
			break;
		case kVideoAnimeOnhand:
			urlList = VideoParser.getVideo_OnHand(mContext, url);
			break;
		case kVideoAnimeChia:
			urlList = VideoParser.getVideoChia(mContext, url);
			break;
		case kVideoZing:
			urlList = VideoParser.getVideoZing(mContext, url);
			break;
		case kVideoPicasa:
			urlList = null;
			// The counter starts at 9 with a bound of 10, so the body runs exactly once.
			for (int i_retry=9;i_retry<10;i_retry++)
			{
				urlList = VideoParser.getVideoPicasa(mContext, url);
				if (urlList != null && (urlList.get(0)=="") && (urlList.get(1)=="") && (urlList.get(2)==""))
				{					
				}
				else
				{
					break;
				}
			}
			break;
		case kVideoYoutube:
			YoutubeID=url;
			urlList=VideoParser.getVideo_Youtube(mContext, url);
			break;
		case kVideoDirect:
			// A direct link is the result as-is. urlList stays null, so the quality selection
			// below is skipped.
			result=url;
			urlList = null;
			break;
		case kVideoAnime47:
			urlList = VideoParser.getVideoAnime47(mContext, url);
			break;
		case kVideoVnSharing:
			urlList = VideoParser.getVideoVnSharing(mContext, url);
			break;
		default:
			urlList = null;
			break;
		}
		int _quality;
		_quality=1;
		// _quality is the highest list index accepted: 1 by default, or 2 when mVideoQuality is
		// set.
		if (mApplication.mVideoQuality)
		{
			_quality=2;
		}
		String link1="";
		if (urlList!=null && urlList.size()>0)
		{
			// Walks from the last index down and skips entries of 30 characters or fewer. Each
			// longer entry becomes link1, and the first one whose index is at most _quality is
			// chosen. For example, with Picasa slots ["", L18, L22] and quality 1: at i=2, result
			// is still short, so it takes L22 as a fallback. At i=1, L18 qualifies and wins.
			for (int i = urlList.size()-1; i>=0; i--)
			{
				if (urlList.get(i).length()> 30 ) 

				{
					link1=urlList.get(i);

					//From low->high
					//Need to read High
					//Select index of high
					if (_quality>=i)
					{
						result=urlList.get(i);
						break;
					}
				}
				// This fallback keeps the best long link seen so far when no entry's index
				// qualified. With only slot 2 filled and quality 1, the result stays L22.
				if (result.length()<30)
				{
					result=link1;
				}
			}

		}
		// An empty string is returned when no type matched or no entry was longer than 30
		// characters.
		return result;
	}
}
