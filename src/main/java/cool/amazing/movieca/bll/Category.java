/*
 * Plain holder for one category's name, action, image, type and update strings.
 */
package cool.amazing.movieca.bll;

public class Category {
	public String Name;
	public String Action;
	public String Image;
	public String Type;
	public String Update;
}
