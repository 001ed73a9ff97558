/*
 * Plain holder for one video's name, URL, image and type strings.
 */
package cool.amazing.movieca.bll;

public class Video {
	public String Name;
	public String Url;
	public String Image;
	public String Type;
}
