/*
 * Full-screen, landscape activity that plays a single video from the "LINK_VIDEO" intent extra in
 * a VideoView. It shows a spinner and status text until the player reports it is prepared. On a
 * playback error it hands the same link to an external player, addressed by package and class
 * name. If that launch throws, it shows a dialog that offers the store page instead. onPause
 * suspends playback and onResume resumes or restarts it, and pressing Back asks for confirmation
 * before finishing.
 */
package cool.amazing.movieca.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import cool.amazing.movieca.ui.R;

public class MyPlayer extends Activity {

	private static final String TAG = "MyPlayer";

	private VideoView mVideoView;
	private ProgressBar mProgressBar;
	private TextView mProgressMessage;
	/**
	 * Set in onPause from getDuration. onResume only checks whether it is above zero to decide
	 * whether to call resume.
	 */
	private long currentPosition = 0;
	/**
	 * Keeps its empty initial value when the intent has no extras. Bundle.getString returns null
	 * for a missing key, which is why onCreate checks for null as well.
	 */
	private String path = "";

	@Override
	  public void onBackPressed() {
        // Only the positive button finishes the activity. The negative button has a null listener,
        // so it just dismisses the dialog.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setIcon(R.drawable.alert_dialog_icon);
        adb.setTitle( getString(R.string.quit_question_player));
        adb.setPositiveButton( getString(R.string.ok), new
        DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                        // Close the player
                        finish(); 
                }
            });                        
        adb.setNegativeButton( getString(R.string.cancel), null);
        adb.create().show();
	}

	  @Override
	  public void onCreate(Bundle savedInstanceState) {
		  
	      super.onCreate(savedInstanceState);
	      // Android requires requestWindowFeature before any content view is set, so this must run
	      // before setupView calls setContentView.
	      requestWindowFeature(Window.FEATURE_NO_TITLE);
	      getWindow().setFlags(
	              WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
	      getWindow().setFormat(PixelFormat.TRANSLUCENT);
	      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);     
	   
	    // Must run before the listeners below are registered, because they use mVideoView,
	    // mProgressBar and mProgressMessage, which setupView assigns.
	    setupView();
	    Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	    path = extras.getString("LINK_VIDEO");	 
	    } 
	    
	    // With no link, nothing is loaded, and the spinner and "get token" text stay on screen.
	    if (path != null && !path.equals(""))
	    {

	    mVideoView.setVideoURI(Uri.parse(path));

	    mVideoView.setMediaController(new MediaController(this));
       
        mVideoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mProgressBar.setVisibility(View.GONE);
				mProgressMessage.setVisibility(View.GONE);
			}
		});
        
        // Returning true marks the error as handled, so VideoView does no further error handling
        // of its own. The catch branch returns false, which lets VideoView's default error
        // handling run as well.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {	                
					// startActivity throws ActivityNotFoundException when no activity matches this
					// package and class. That case falls through to the catch branch below.
					Intent intent = new Intent(Intent.ACTION_VIEW);
	                intent.setClassName("com.mxtech.videoplayer.ad","com.mxtech.videoplayer.ad.ActivityScreen");	               
	                intent.setData(Uri.parse(path));
        			startActivity(intent);
        			finish();        			
                    return true;
                	
				} catch (Exception e) {		                	
					AlertDialog.Builder adb = new AlertDialog.Builder(MyPlayer.this);
					adb.setTitle(getString(R.string.mx_player));
		            adb.setIcon(R.drawable.alert_dialog_icon);
		            adb.setMessage(getString(R.string.mx_player_des));
		            adb.setNeutralButton( getString(R.string.ok), new
		            DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                    	 Intent intent = new Intent(Intent.ACTION_VIEW);
		                    	            // The OK button opens the store listing for the same
		                    	            // package named in the explicit intent above.
		                    	            intent.setData(Uri.parse("https://"+"play.google.com"+"/store/apps/details?id=com.mxtech.videoplayer.ad"));
		                    	            startActivity(intent);
		                    }
		                });                        
		            adb.setNegativeButton( getString(R.string.cancel), null);
		            adb.create().show();   
		            return false;	                    
			            }
			}
		});
	    
	    // start is called before preparation has finished. VideoView records the request and
	    // begins playback once the media is prepared.
	    mVideoView.requestFocus();
	    mVideoView.start(); 
        
	    }

	  }

	  @SuppressLint("NewApi")
	@Override
	  protected void onDestroy() {
	    // Stops playback and sets mVideoView to null. Any later lifecycle callback then skips the
	    // player through its own null check.
	    if (mVideoView != null) {
	      mVideoView.suspend();
	      mVideoView.stopPlayback();
	    }
	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    mVideoView = null;
	    super.onDestroy();
	  }

	  @SuppressLint("NewApi")
	@Override
	  protected void onPause() {
	    super.onPause();
	    if (mVideoView != null) 
	    {
	    	// getDuration returns -1 when the media is not yet prepared. Pausing during loading
	    	// therefore leaves this at -1, and onResume skips resume and only calls start.
	    	currentPosition = mVideoView.getDuration();
	    	mVideoView.suspend();
	    }	    
	  }

	  @SuppressLint("NewApi")
	@Override
	  protected void onResume() {
	    super.onResume();
	    if (mVideoView != null) 
	    {
	        // resume is called only when onPause stored a positive value. start then runs in both
	        // cases.
	        if (currentPosition > 0) 
	        {
                mVideoView.resume();	            
	        }	        
	        mVideoView.start();
	    }	    
	  }

	  void setupView() { 
		  
	    // Inflates the layout and binds the three views by id. The spinner is indeterminate and
	    // visible and the message is white 14sp text, until onPrepared hides both.
	    setContentView(R.layout.myplayer); 
	    mVideoView = (VideoView) findViewById(R.id.myVideo); 
	    mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
	    mProgressBar.setIndeterminate(true);
	    mProgressBar.setVisibility(View.VISIBLE);
	    mProgressBar.setEnabled(true);
	    
	    mProgressMessage = (TextView)findViewById(R.id.progressMessage);
	    mProgressMessage.setText("Youtube get token...");
	    mProgressMessage.setTextColor(Color.WHITE);
	    mProgressMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	    
	  } 
	

}
