/*
 * Shows a full-screen portrait splash image for 2000 ms, then opens FrmHome. Before it finishes,
 * it makes sure the "CAApp/.cache" directory exists on external storage.
 */
package cool.amazing.movieca.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

public class FrmSplash extends Activity {
	private static final String TAG = "FrmSplash";
	protected UIApplication mApplication;
	private final int SPLASH_DISPLAY_LENGHT = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be removed before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mApplication = (UIApplication) getApplication();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		View view = new View(this);
		view.setBackgroundResource(R.drawable.splash);
		setContentView(view);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent mainIntent = new Intent(FrmSplash.this, FrmHome.class);
				FrmSplash.this.startActivity(mainIntent);

				// Any failure while creating the directory is ignored, so the splash still
				// finishes.
				try {

					String root = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + File.separator;
					String filePath = root + "CAApp/";
					filePath += ".cache";
					
					File f = new File(filePath);
					if (!f.exists() || !f.isDirectory())
						f.mkdirs();
				} catch (Exception e) {
				}

				// Finishing the splash takes it off the back stack, so pressing back from home
				// does not return to it.
				FrmSplash.this.finish();
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
}
