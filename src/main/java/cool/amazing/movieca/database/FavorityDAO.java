/*
 * Maps Category objects to and from rows of the favorites table held by MyDataBase, which it opens
 * once in its constructor. Rows are keyed in practice by Category.Action: existence checks and
 * deletes match only that field. insertCategory checks for an existing row first, which keeps
 * Action unique.
 */
package cool.amazing.movieca.database;

import android.content.Context;
import android.database.Cursor;

import cool.amazing.movieca.bll.Category;
import cool.amazing.movieca.utils.DebugLog;

import java.util.ArrayList;

public class FavorityDAO {
	Context mContext;
	MyDataBase mDatabase;
	private String TAG = "FavorityDAO";
	public FavorityDAO(Context context){
		mContext = context;
		mDatabase = new MyDataBase(mContext);
		try {
			mDatabase.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only Action decides which rows are removed, and every row with that value is deleted.
	 */
	public void deleteCategory(Category category)
	{
		CategoryStore catStore = new CategoryStore();
		catStore.Name  = category.Name;
		catStore.Type  = category.Type;
		catStore.Action  = category.Action;
		catStore.Image  = category.Image;
		catStore.Update  = category.Update;
		
		mDatabase.deleteFavority(catStore.Action);
	}
	
	public ArrayList<Category> getListFavority()
	{
		ArrayList<Category> arrCat = null;
		
		Cursor cursor = mDatabase.getListFavority();
		if(cursor != null && cursor.moveToFirst()){
			// Returns null, not an empty list, when the table is empty or the query failed.
			arrCat = new ArrayList<Category>();
			do{				
				Category category = new Category();
				// Cursor indices follow the table's column order: name, action, type, image,
				// update.
				category.Name  = cursor.getString(0);
				DebugLog.log(TAG,"getListFavority .Name==" + category.Name);
				category.Action  = cursor.getString(1);
				category.Type   = cursor.getString(2);
				category.Image   = cursor.getString(3);
				category.Update   = cursor.getString(4);
				// Inserting at index 0 reverses the cursor order, so the last row read comes
				// first.
				arrCat.add(0, category);
			}while(cursor.moveToNext());
		}
		if(cursor != null)
			cursor.close();
		
		return arrCat;
	}
	
	public void insertCategory(Category cat)
	{
		boolean isExistCat = isExistCategory(cat);
		if(!isExistCat)
		{
			CategoryStore catStore = new CategoryStore();
			catStore.Name  = cat.Name;
			catStore.Type  = cat.Type;
			catStore.Action   = cat.Action;
			catStore.Image = cat.Image;
			catStore.Update = cat.Update;
			
			mDatabase.insertFavority(catStore);
			getListFavority();
		}
	}
	
	public boolean isExistCategory(Category cat)
	{
		Cursor cursor = mDatabase.isExistedFavority(cat.Action);
		if(cursor != null && cursor.moveToFirst()){
			cursor.close();
			return true;
		}
		if(cursor != null)
			cursor.close();
		
		return false;
	}
}
