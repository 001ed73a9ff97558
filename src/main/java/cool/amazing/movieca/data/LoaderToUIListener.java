/*
 * Callback that receives loaded data as a single string.
 */
package cool.amazing.movieca.data;

public interface LoaderToUIListener {
	void loadedData(String data);
}
