/*
 * Wraps a SQLite database through SQLiteOpenHelper and offers insert, lookup, list and delete
 * operations on a favorites table of five text columns. open must run before any operation,
 * because checkOpenDB only reopens a handle that already exists. With a null handle, each
 * operation catches the resulting exception and returns -1 or null. Cursors handed out are owned
 * and closed by the caller.
 */
package cool.amazing.movieca.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class MyDataBase {
	// Columns of the download table
	private String TAG = "MyDataBase";
	public static final String TABLE_DOWNLOAD = "download";
	public static final String COLUMN_DOWNLOAD_NAME = "down_name";
	public static final String COLUMN_DOWNLOAD_URL = "down_url";
	public static final String COLUMN_DOWNLOAD_TYPE = "down_type";
	public static final String COLUMN_DOWNLOAD_IMAGE	= "down_image";
	public static final String COLUMN_DOWNLOAD_CATENAME	= "down_catename";
	
	private static final String DATABASE_NAME = "cartoonhdfree.db";
	private static final int DATABASE_VERSION = 1;
	private final Context mContext;
	private SQLiteDatabase mDB;
	private DBHelper mDBHelper;

	public MyDataBase(Context context) {
		this.mContext = context;
		this.mDBHelper = new DBHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Reopens only when a handle was obtained earlier and has since been closed.
	 */
	public void checkOpenDB() throws Exception{
		if(this.mDB != null && mDB.isOpen() == false){
			open();
		}
	}
	
	public void open(){
		mDB = mDBHelper.getWritableDatabase();
	}

	public void close(){
		if(mDB != null){
			mDB.close();
		}
	}
	
	public int deleteFavority(String url) {
		try {
			checkOpenDB();
			String fav_action = COLUMN_FAVORITY_ACTION + " = ?";
			// Returns the number of rows deleted; String.valueOf turns a null url into the text
			// null, which is then matched literally.
			return mDB.delete(TABLE_FAVORITY, fav_action, new String[]{String.valueOf(url)});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	
	//<------------------Favority-------------------->
	public static final String TABLE_FAVORITY = "favority";
	public static final String COLUMN_FAVORITY_NAME = "fav_name";
	public static final String COLUMN_FAVORITY_ACTION = "fav_action";
	public static final String COLUMN_FAVORITY_TYPE = "fav_type";
	public static final String COLUMN_FAVORITY_IMAGE = "fav_image";
	public static final String COLUMN_FAVORITY_UPDATE = "fav_update";

	/**
	 * There is no key or unique constraint, so duplicate favorites are kept out only by callers
	 * checking before they insert.
	 */
	private static final String TABLE_FAVORITY_CREATED = "create table " + TABLE_FAVORITY + "(" + 
            COLUMN_FAVORITY_NAME + " text, " +
			COLUMN_FAVORITY_ACTION + " text, " +
            COLUMN_FAVORITY_TYPE + " text, " +
            COLUMN_FAVORITY_IMAGE + " text, " +
            COLUMN_FAVORITY_UPDATE + " text)" + ";";
	
	public long insertFavority(CategoryStore cat)
	{
		try {
			checkOpenDB();
			ContentValues newValues = new ContentValues();
			newValues.put(COLUMN_FAVORITY_NAME, cat.Name);
			newValues.put(COLUMN_FAVORITY_ACTION, cat.Action);
			newValues.put(COLUMN_FAVORITY_TYPE, cat.Type);
			newValues.put(COLUMN_FAVORITY_IMAGE, cat.Image);
			newValues.put(COLUMN_FAVORITY_UPDATE, cat.Update);
			
			// Yields the new row id, or -1 when SQLite reports an insert failure.
			long insert = mDB.insert(TABLE_FAVORITY, null, newValues);
			return insert;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return -1;
	}
	
	public Cursor isExistedFavority(String action)
	{
		Cursor cursor;
		try {
			checkOpenDB();
		
			// A null column list selects every column; FavorityDAO only checks whether any row
			// comes back.
			cursor  = mDB.query(TABLE_FAVORITY, null, COLUMN_FAVORITY_ACTION + " = ?", 
					new String[]{String.valueOf(action)}, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return cursor;
	}
	
	public Cursor getListFavority()
	{
		Cursor cursor = null;
		try {
			checkOpenDB();
		
			String query = "select * from " + TABLE_FAVORITY;
			// select * returns columns in the create-statement order, which FavorityDAO reads by
			// index.
			cursor  = mDB.rawQuery(query, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return cursor;
	}
	
	
	public ArrayList<CategoryStore> getAllFavority(CategoryStore cat)
	{
		ArrayList<CategoryStore> favorities = null;
		
		return favorities;
	}
	
	class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		/**
		 * Runs only when the database file is first created.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TABLE_FAVORITY_CREATED);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Dropping the table discards all stored favorites whenever DATABASE_VERSION is
			// raised.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITY);
			onCreate(db);
		}

	}
}
