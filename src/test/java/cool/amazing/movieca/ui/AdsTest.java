/*
 * Sets Adv 2 and AdvType 1 in the application's config and checks that a playlist screen puts an
 * AdView first in advLayout. Each item tap adds one to BIFM in the screen's preferences and to
 * COUNT_VIEW in CONFIG. With AdvType 2 the search screen's advLayout stays empty.
 */
package cool.amazing.movieca.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import cool.amazing.movieca.ServerTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdsTest extends ServerTestBase {
	@Test
	public void aBannerShowsWhenAdvIsOnAndEveryTapCountsForTheInterstitial() {
		UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();
		// The config is changed in memory before the screens are opened, since they read it while
		// being created.
		app.mConfig.Adv = 2;
		app.mConfig.AdvType = 1;
		FrmVideoPlayList playList = open(FrmVideoPlayList.class, "Action Movies", "action", "0");
		FrameLayout advLayout = (FrameLayout) playList.findViewById(R.id.advLayout);
		assertTrue(advLayout.getChildAt(0) instanceof AdView);

		waitFor(() -> playList.mAdapter.getCount() == 7);
		for (int tap = 0; tap < 3; tap++) {
			playList.mList.performItemClick(null, 0, 0);
			// Each tap waits for its loader to finish before the next one, so three taps give
			// counts of exactly 3.
			waitFor(() -> playList.loader.getStatus() == AsyncTask.Status.FINISHED);
		}
		assertEquals(3, playList.getSharedPreferences("cool.amazing.movieca.ui", Context.MODE_PRIVATE).getInt("BIFM", 0));
		assertEquals(3, app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getInt("COUNT_VIEW", 0));

		app.mConfig.AdvType = 2;
		FrmSearch search = open(FrmSearch.class, "night", "getsearch", "1");
		assertEquals(0, ((FrameLayout) search.findViewById(R.id.advLayout)).getChildCount());
	}
}
