/*
 * Holds a list of Video items together with a record count and a getMore flag.
 */
package cool.amazing.movieca.bll;

import java.util.ArrayList;

public class VideoPlaylist {
	public int totalRecord;
	public boolean getMore;
	public ArrayList<Video> mVideos;
}
