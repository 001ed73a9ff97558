/*
 * Exercises FavorityDAO against the Robolectric application's storage. It checks that an empty
 * store lists as null and that inserting the same category twice keeps one row. It also checks
 * that the list comes newest first and that deleting with a new Category object of the same Name
 * and Action removes the stored row.
 */
package cool.amazing.movieca.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cool.amazing.movieca.ServerTestBase;
import cool.amazing.movieca.bll.Category;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FavorityDAOTest extends ServerTestBase {
	private static Category category(String name, String action) {
		Category category = new Category();
		category.Name = name;
		category.Action = action;
		// Update is set to "0" so that each favourite carries a numeric Update, the value
		// FrmFavority parses on click.
		category.Update = "0";
		return category;
	}

	@Test
	public void storesACategoryOnceListsNewestFirstAndDeletes() {
		FavorityDAO dao = new FavorityDAO(RuntimeEnvironment.getApplication());
		assertNull(dao.getListFavority());
		dao.insertCategory(category("Anime", "anime"));
		// The second insert of an equal category must not add a row, which is why the count below
		// is 2 and not 3.
		dao.insertCategory(category("Anime", "anime"));
		dao.insertCategory(category("Documentaries", "docu"));
		assertEquals(2, dao.getListFavority().size());
		assertEquals("Documentaries", dao.getListFavority().get(0).Name);
		assertEquals("anime", dao.getListFavority().get(1).Action);
		dao.deleteCategory(category("Anime", "anime"));
		assertEquals(1, dao.getListFavority().size());
		assertEquals("docu", dao.getListFavority().get(0).Action);
	}
}
