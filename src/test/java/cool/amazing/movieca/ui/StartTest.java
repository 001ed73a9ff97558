/*
 * Follows a cold start from the launcher intent. The splash screen must start a GCM register
 * service with the app's sender id and create the cache folder on external storage. Once two
 * seconds of main-looper time have passed, it must start FrmHome and finish itself. FrmHome is
 * then launched from that intent. Its fragment is waited on until the five server categories are
 * listed, their names are printed, and each row's thumbnail is replaced by the server's image.
 */
package cool.amazing.movieca.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;

import cool.amazing.movieca.ServerTestBase;
import cool.amazing.movieca.bll.Category;
import cool.amazing.movieca.gcm.GCM;
import cool.amazing.movieca.utils.Constants;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start: mvn test -Dtest=StartTest prints what the home screen lists.
 */
public class StartTest extends ServerTestBase {
	@Test
	public void splashOpensHomeWhichListsTheServersCategories() {
		UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<FrmSplash> splash = Robolectric.buildActivity(FrmSplash.class, launcher).setup();
		assertEquals(app.getString(R.string.app_version), Constants.kVersion);
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals(GCM.SENDER_ID, register.getStringExtra("sender"));

		// Advances the main looper's clock by two seconds so that delayed work posted by the
		// splash runs before the started activity is read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent home = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(FrmHome.class.getName(), home.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "CAApp/.cache").isDirectory());

		FrmHome frmHome = launch(FrmHome.class, home);
		FrmUpdating updating = (FrmUpdating) frmHome.getSupportFragmentManager().findFragmentById(android.R.id.content);
		waitFor(() -> FrmHome.mData.size() == 5);
		ListView list = updating.mList;
		StringBuilder shown = new StringBuilder("Home screen lists:");
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			shown.append("\n  ").append(updating.mAdapter.getData().get(i).Name);
		System.out.println(shown);
		assertEquals(5, list.getAdapter().getCount());
		// the rows' thumbnails come from the server (32 px) in place of R.drawable.thumb (64 px)
		waitFor(() -> list.getChildCount() == 5 && thumbnailWidth(list, 4) == 32);
	}

	/**
	 * Returns the width of the second layer of the row's TransitionDrawable. It gives -1 while the
	 * image view still holds some other drawable, so the wait above keeps polling until the
	 * downloaded bitmap is in place.
	 */
	private static int thumbnailWidth(ListView list, int row) {
		Drawable drawable = ((ImageView) list.getChildAt(row).findViewById(R.id.image)).getDrawable();
		if (!(drawable instanceof TransitionDrawable))
			return -1;
		return ((BitmapDrawable) ((TransitionDrawable) drawable).getDrawable(1)).getBitmap().getWidth();
	}
}
