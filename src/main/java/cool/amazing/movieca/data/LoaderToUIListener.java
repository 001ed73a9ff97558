package cool.amazing.movieca.data;

public abstract interface LoaderToUIListener {
	public abstract void loadedData(String data);
}
