package cool.amazing.movieca;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import moviesapi.MoviesApi;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric against the replacement server in stubs/movies-api.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	@BeforeClass
	public static void startServer() throws Exception {
		MoviesApi.start();
	}

	/** Idles the main looper, where AsyncTasks deliver their results, until done holds. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
