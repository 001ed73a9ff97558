/*
 * Callback that receives a finished download's text along with the UI listener it should be
 * forwarded to.
 */
package cool.amazing.movieca.data;

public interface DownloadedListener {
	void onFinish(LoaderToUIListener loaderToUIListener, String url, String data);
}
