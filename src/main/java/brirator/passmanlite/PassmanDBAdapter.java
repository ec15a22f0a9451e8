/*
 * Stores password records in one SQLite table and moves them between the table and PassmanRecord
 * objects, which are built from Cursor rows and written back through ContentValues. The nested
 * DatabaseHelper creates or upgrades the file, but nothing opens it until open() is called. The
 * insert, query and update methods use db directly, so they need open() first; only the two delete
 * methods check for an open database. getAllRecords also trims the table to six rows and keeps
 * numOfRecords in step. getDate and getFileName build text from the current time.
 */
package brirator.passmanlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PassmanDBAdapter {
	
	//additional XML elements
	public static final String XML_ENCODING = "UTF-8";
	public static final String XML_ROOT = "DATABASE";
	public static final String XML_RECORD = "RECORD";

	//file states
	public static final int FILE_ERROR = -1;
    public static final int FILE_NOT_EXIST = 0; //does not exist
    public static final int FILE_ENCRYPTED = 2;
    public static final int FILE_PLAINTEXT = 3;

	//SQL stuff
    public static final String KEY_TYPE = "type"; 
    public static final String KEY_ROWID = "id"; 
    public static final String KEY_LOGIN = "login"; 
	public static final String KEY_SITE = "site";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_NOTE = "note";
	public static final String KEY_TIMESTAMP = "timestamp";
	public static final String KEY_USED = "used";
	public static final String KEY_IMGNAME = "imgname";	
	
	public static final int OK = 1;

	private static final String TAG = "DBAdapter";

	private static final String DATABASE_NAME = "passman.db";
	private static final String DATABASE_TABLE = "passwords";		
	
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; when the stored one is
	 * lower, onUpgrade runs and applies DATABASE_UPGRADE whatever the old version was.
	 */
	private static final int DATABASE_VERSION = 3;

	//includes imgname column - DATABASE_VERSION 3
	private static final String DATABASE_CREATE =
	"create table passwords(id integer primary key autoincrement, type INTEGER, site text not null, login text, password text not null, note text, timestamp DATE, used INTEGER, imgname text);";
	
	//needs to update DATABASE_VERSION at the top if needs to reupdate the database
	public static final String DATABASE_UPGRADE =
		"alter table passwords add imgname text;";
	
	/**
	 * Set to the list size by getAllRecords and reset to 0 by any successful deleteRecord, so it
	 * is only current right after getAllRecords.
	 */
	public int numOfRecords = 0;

    //types of sorting available
    public static final int SORT_ASCENDING = 0;
    public static final int SORT_DESCENDING = 1;
    public static final int SORT_MOST_USED = 2;
    public static final int SORT_MOST_RECENT = 3;
    
    public static XmlPullParserFactory factory = null;
	public static XmlPullParser xpp = null;

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

	private final PassmanLite context;

	/**
	 * onCreate builds the full current schema for a new file, while onUpgrade only adds the
	 * imgname column to an existing one.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			db.execSQL(DATABASE_UPGRADE);
		}
	}    

	public PassmanDBAdapter(PassmanLite ctx) 
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}


	// ---opens the database---
	public PassmanDBAdapter open() throws SQLException 
	{		
		// The first call creates or upgrades the file through DatabaseHelper; until then db is
		// null.
		db = DBHelper.getWritableDatabase();
		return this;
	}
    
	// ---closes the database---    
	public void close() 
	{
		db.close();
		DBHelper.close();
	}
	
	public boolean insertRecords(Iterator<PassmanRecord> iterator) 
	{
		// Stops at the first failed insert and returns false, leaving the earlier records in the
		// table; an empty iterator returns true.
		boolean ret = true;

		while(ret && iterator.hasNext())
		{
			ret = insertRecord(iterator.next());
		}
		
		return ret;
	}
	
	//---insert a record into the database---
	public boolean insertRecord(PassmanRecord pr) 
	{
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_TYPE, pr.type);
		initialValues.put(KEY_SITE, pr.site);
		initialValues.put(KEY_LOGIN, pr.login);
		initialValues.put(KEY_PASSWORD, pr.password);
		initialValues.put(KEY_NOTE, pr.note);
		initialValues.put(KEY_TIMESTAMP, pr.timestamp);
		initialValues.put(KEY_USED, pr.used);
		initialValues.put(KEY_IMGNAME, pr.imgname);
		
		// The row id is not put into the values, so SQLite assigns a new one; insert returns that
		// id, or -1 on error, and autoincrement ids start at 1.
		return 0 < db.insert(DATABASE_TABLE, null, initialValues);
	}

	//---deletes ALL records---
	public int deleteAllRecords() 
	{
		int ret = 0;
		
		if(null != db && true == db.isOpen())
		{
			// A where clause of "1" matches every row and makes delete return how many rows went;
			// with no open database nothing is deleted and 0 is returned.
			ret = db.delete(DATABASE_TABLE, "1", null);
		}
		
		return ret;
	}
	
	//---deletes a particular record---
	public boolean deleteRecord(long rowId) 
	{
		boolean ret = false;
		
		if(null != db && true == db.isOpen())
		{
			ret = db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
		}

		// Zeroing the count means callers must run getAllRecords again to learn the new size.
		if(true == ret) this.numOfRecords = 0;
		
		return ret;
	}
		
	//get all records
	public boolean getAllRecords(ArrayList<PassmanRecord> array, int order) 
	{		
		boolean retval = true;
		// SORT_MOST_RECENT and any unknown value fall to the default, which passes a null order so
		// SQLite picks the order; for example SORT_DESCENDING yields "site DESC".
		String orderBy = new String(KEY_SITE);
		switch(order)
		{
		case SORT_ASCENDING: //Ascending
			orderBy = orderBy + " ASC";
			break;
		case SORT_DESCENDING: //Descending
			orderBy = orderBy + " DESC";
			break;
		case SORT_MOST_USED: //most used
			orderBy = KEY_USED + " DESC";
			break;
		default:
			orderBy = null; //no order
			break;
		} 
		
	    Cursor c = db.query(DATABASE_TABLE, new String[] {
	    		KEY_TYPE, KEY_ROWID, KEY_SITE, KEY_LOGIN, KEY_PASSWORD, KEY_NOTE, KEY_TIMESTAMP, KEY_USED, KEY_IMGNAME }, 
	    		null, 
				null, 
				null, 
				null,
				orderBy);
	   
	    if (c != null) 
    	{
	        // moveToFirst is false on an empty table, so nothing is added; rows are appended to
	        // whatever the list already holds, and the count includes those entries.
	        if (c.moveToFirst()) 
	        {
	            do 
	            {
	                PassmanRecord pr = new PassmanRecord(c);
	                array.add(pr);
	            } while (c.moveToNext());
	        }
	    } 
	    else 
	    {
	    	retval = false;
	    }
	    
		if(true == retval)
		{
			this.numOfRecords = array.size();
	
		    if(null != c) c.close();
		}
			    
	    //IMPORTANT: keep at most 6 records, the rest is deleted
	    if(6 < array.size())
	    {
	    	for(int i = array.size() - 1; i >= 6; --i)
	    	{
				deleteRecord(array.get(i).rowID);
				array.remove(i);	    		
	    	}
	    	// Reassigned because each deleteRecord call above sets the count to 0.
	    	this.numOfRecords = array.size();
	    }

	    return retval;
	}
	
	//---retrieves a particular record by rowid---
	public PassmanRecord getRecord(long rowId) throws SQLException 
	{
		PassmanRecord pr = null;
		
	    Cursor c =	db.query(DATABASE_TABLE, new String[] {
	    		KEY_TYPE, KEY_ROWID, KEY_SITE, KEY_LOGIN, KEY_PASSWORD, KEY_NOTE, KEY_TIMESTAMP, KEY_USED, KEY_IMGNAME }, 
	    		KEY_ROWID + "=" + rowId, 
	    		null, 
	    		null, 
	    		null, 
	    		null, 
	    		null);
	    
	    if (c != null) 
	    {
	    	c.moveToFirst();
	    	
	    	// The record is built from the first row the cursor holds; null is returned only when
	    	// the query gives no cursor.
	    	pr = new PassmanRecord(c);
	    	
	        c.close();
	    }
	    
	    return pr;
	}

	//---update a particular record. returns no records changed if no update happened---
	public boolean updateRecord(long rowId, PassmanRecord pr, boolean updateDate) 
	{
		boolean retval = true;

		// The new timestamp is set before GetContentValues so it is part of what gets written.
		if(true == updateDate) pr.timestamp = getDate();
	    
	    ContentValues args = pr.GetContentValues();
	    
		// An unchanged record returns true without touching the table; after a write that hits a
		// row the flag is cleared so it is not written again.
		if(true == pr.changed)
		{
		    retval = db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + pr.rowID, null) > 0;
			//retval is true if at least one row was affected
			if(true == retval) pr.changed = false;
		}

		return retval;
	}
	
	//---update all records---
	public boolean updateAllRecords(Iterator<PassmanRecord> iterator)
	{
		// Timestamps are left as they are, and the loop stops at the first record whose update
		// fails.
		boolean retval = true, updateDate = false;
	    
		while(true == retval && true == iterator.hasNext())
		{
			PassmanRecord pr = iterator.next();
			
			if(true == pr.changed)
			{
				retval = updateRecord(pr.rowID, pr, updateDate);
			}
		}
		
		return retval; 
	}
	
	/**
	 * Get Time Stamp
	 * @return
	 */
	protected String getDate()
	{
		Date date = new Date();
	   	// Zero-padded, 24-hour fields in the default time zone, ordered from year to second, so
	   	// sorting these strings as text also sorts them by time.
	   	SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	   	String d = dateFormat.format(date);
	   	return d;
	}
	
	/**
	 * Filename from date
	 * @return
	 */
	protected String getFileName()
	{
		Date date = new Date();
	   	SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd");
	   	String d = dateFormat.format(date);
	   	// Only the day is used, so every call on the same day returns the same name.
	   	return d + ".pbk";
	}
} //PassmanDBAdapter
