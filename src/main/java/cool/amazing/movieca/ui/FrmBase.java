package cool.amazing.movieca.ui;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the app's ActionBarSherlock screens; VideoParserLoader casts its context to one.
 */
public class FrmBase extends SherlockFragmentActivity {
}
