/*
 * Checks the upgrade prompt. When the server reports a newer version, the home screen stores it in
 * the app's config and shows the update dialog. That dialog's neutral button leads to an install
 * intent whose file matches, byte for byte, the package the server serves. The second test calls
 * CheckVersion directly and shows that the dialog needs Upgrade set and a version newer than the
 * installed one.
 */
package cool.amazing.movieca.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import cool.amazing.movieca.ServerTestBase;
import cool.amazing.movieca.bll.ConfigApp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpgradeTest extends ServerTestBase {
	@Test
	public void aNewerServerVersionOffersTheUpgradeWhichInstallsTheDownloadedApk() throws Exception {
		FrmHome home = launch(FrmHome.class, new Intent());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		UIApplication app = (UIApplication) home.getApplication();
		assertEquals("1.1", app.mConfig.Version);
		// Loading the config back from storage shows that the server's version was saved, not only
		// held in mConfig.
		assertEquals("1.1", ConfigApp.LoadConfigApp(app).Version);
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.update_message), shadowOf(upgrade).getMessage().toString());

		upgrade.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/movies-api/www/download/app.apk")),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void theUpgradeDialogIsOnlyForANewerVersionWithUpgrade() {
		FrmSplash activity = org.robolectric.Robolectric.buildActivity(FrmSplash.class).create().get();
		UIApplication app = (UIApplication) activity.getApplication();
		app.mConfig.Upgrade = true;
		app.mConfig.Version = app.getString(R.string.app_version);
		app.CheckVersion(activity);
		app.mConfig.Version = "0.9";
		app.CheckVersion(activity);
		app.mConfig.Version = "1.1";
		app.mConfig.Upgrade = false;
		app.CheckVersion(activity);
		// None of the three calls above may show a dialog: they cover the same version, an older
		// one, and a newer one without Upgrade.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		app.mConfig.Upgrade = true;
		app.CheckVersion(activity);
		assertEquals(app.getString(R.string.upgrade), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
