/*
 * Category subtype adding no members, passed to favorite database inserts.
 */
package cool.amazing.movieca.database;

import cool.amazing.movieca.bll.Category;

public class CategoryStore extends Category
{
	public CategoryStore()
	{
	}
}
