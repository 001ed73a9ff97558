/*
 * Video subtype that adds a public CategoryName string field.
 */
package cool.amazing.movieca.database;

import cool.amazing.movieca.bll.Video;

public class VideoStore extends Video {
	public String CategoryName;
}
