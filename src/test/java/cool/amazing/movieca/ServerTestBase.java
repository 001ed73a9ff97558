package cool.amazing.movieca;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.Window;

import cool.amazing.movieca.ui.FrmHome;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import moviesapi.MoviesApi;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/**
 * Runs the app under Robolectric against the replacement server in stubs/movies-api.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	/**
	 * One server for the whole class; tests that stop it start it again afterwards.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		MoviesApi.start();
	}

	@Before
	public void forgetLoadedCategories() {
		FrmHome.mData.clear();
	}

	/**
	 * Starts a screen. On a device its options menu exists before any reply comes back; under
	 * Robolectric the window builds it only when made visible, so it is built first here.
	 */
	public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create().start();
		controller.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(controller.get()));
		return controller.postCreate(null).resume().visible().get();
	}

	/** The fragment of the home screen's selected tab. */
	public static Fragment shownTab(FrmHome home) {
		return home.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Idles the main looper, where AsyncTasks deliver their results, until done holds. */
	public static void waitFor(BooleanSupplier done) {
		// 10 s deadline. Each round runs 20 ms of main-looper work, then sleeps 20 ms so
		// background threads can progress.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean())
				return;
			// Checked only after done fails, so a condition that holds by the deadline still
			// passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts a screen as a category's click does. */
	public static <T extends Activity> T open(Class<T> screen, String name, String action, String update) {
		// Type is always "0" and Image empty; the keys match those FrmHome.FrmFavority puts.
		Intent intent = new Intent().putExtra("Name", name).putExtra("Action", action).putExtra("Type", "0")
				.putExtra("Image", "").putExtra("Update", update);
		return launch(screen, intent);
	}

	/** Selects the options item of that title, as ABS hands it to the activity and its fragments. */
	public static void clickMenu(Activity activity, String title) {
		// The menu is rebuilt from the activity each call, so titles reflect its current state.
		// The first matching item is selected, and AssertionError is thrown if none matches.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(String.valueOf(item.getTitle()))) {
				activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}
}
