package brirator.passmanlite;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

/**
 * Passman record class
 *
 */
public class PassmanRecord {
	/**
	 * Marks a record with no database row yet; also serves as the "no type" value and, in the list
	 * adapter, "no group selected".
	 */
	public static int INVALID_RECORD = -1;
	
	public long rowID = INVALID_RECORD; // record identifier, used for DB
	public String site = null;
	public String login = null;
	public String password = null;
	public String timestamp =null;
	public String note = null;
	public int type = INVALID_RECORD;
	public int used = 0;
	public String imgname = null;
	public Bitmap bmp = null;

	public boolean changed = false; // wheter or not the record was modified by user
	
	/**
	 * Blank record: rowID keeps INVALID_RECORD from its initializer, and changed stays false
	 * because nothing has been entered yet.
	 */
	public PassmanRecord() {
		type 		= INVALID_RECORD;
		site 		= "";
		login 		= "";
		password 	= "";
		note 		= "";
		timestamp	= getDate();		
		used = 0; // Set number of times used to number
		changed     = false;
		imgname		= "";
	}
	
	/**
	 * Records built from values start with changed = true so they count as modified and get saved.
	 */
	public PassmanRecord(int type_, String site_, String login_, String pw) {
		rowID		= INVALID_RECORD;
		type 		= type_;
		site 		= site_;
		login 		= login_;
		password 	= pw;
		note 		= "";
		timestamp	= getDate();
		used = 0; // Set number of times used to number
		changed 	= true;
		imgname		= "";
	}
	
	public PassmanRecord(int type_, String site_, String login_, String pw, String note_) {
		rowID		= INVALID_RECORD;
		type 		= type_;
		site 		= site_;
		login 		= login_;
		password 	= pw;
		note 		= note_;
		used 		= 0; // Set number of times used to number
		timestamp	= getDate();
		changed 	= true;
		imgname		= "";
	}
	
	/**
	 * The timestamp is always set to now here, not taken from the caller.
	 */
	public PassmanRecord(long id, int type_, String site_, String login_, String pw, String note_,int used) {
		rowID		= id;
		type 		= type_;
		site 		= site_;
		login 		= login_;
		password 	= pw;
		note 		= note_;
		this.used 	= used; // Set number of times used to number
		timestamp	= getDate();
		changed 	= true;
		imgname		= "";
	}
	
	public PassmanRecord(long id, int type_, String site_, String login_, String pw, String note_, int used, String imgname_) {
		rowID		= id;
		type 		= type_;
		site 		= site_;
		login 		= login_;
		password 	= pw;
		note 		= note_;
		this.used 	= used; // Set number of times used to number
		timestamp	= getDate();
		changed 	= true;
		imgname		= imgname_;
	}
	
	/**
	 * Columns are looked up by name. A null imgname becomes "" so later length checks work, but a
	 * null cursor leaves the text fields null. changed is false because the fields match the
	 * stored row.
	 */
	public PassmanRecord(Cursor c) {
		if(c != null){
			rowID 		= c.getLong(c.getColumnIndex("id"));
			type 		= c.getInt(c.getColumnIndex("type"));
			site 		= c.getString(c.getColumnIndex("site"));
			login 		= c.getString(c.getColumnIndex("login"));
			password 	= c.getString(c.getColumnIndex("password"));
			note 		= c.getString(c.getColumnIndex("note"));
			timestamp 	= c.getString(c.getColumnIndex("timestamp"));
			used 		= c.getInt(c.getColumnIndex("used"));
			imgname 	= c.getString(c.getColumnIndex("imgname"));
			if (imgname == null) imgname ="";
		} else {
			rowID = INVALID_RECORD;
			type = INVALID_RECORD;
			used = 0;
		}
		changed 	= false;
	}

	
	// used to Create record from values passed in a Bundle
	public PassmanRecord(Bundle b ) {
		// "id" falls back to INVALID_RECORD. toBundle writes no "id", so a Bundle made by it comes
		// back as an unsaved record; addToIntent's extras do carry it. Unlike the Cursor path,
		// imgname may stay null here.
		rowID 		= b.getLong("id", INVALID_RECORD);
		type 		= b.getInt("type");
		login 		= b.getString("login");
		site 		= b.getString("site");
		password 	= b.getString("password");
		note 		= b.getString("note");
		timestamp	= b.getString("timestamp");
		changed		= false;
		this.used = b.getInt("used", 0); // Set number of times used to number
		this.imgname = b.getString("imgname");
	}

	/**
	 * Only rowID is compared, so two records not yet stored (both INVALID_RECORD) are equal.
	 */
	public boolean equals(Object other) {
		boolean ret = false;
		if (this.rowID ==  ((PassmanRecord)other).rowID) {
			ret = true;
		}
		return ret;
	}

	
	
	/**
	 * Local time on a 24-hour clock with zero-padded fields, so string order matches time order.
	 */
	protected String getDate() {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String d = dateFormat.format(date);
		return d;
	}

	/**
	 * Drops the last line feed and everything after it, then trims. For example "abc\n  " gives
	 * "abc", but "ab\ncd" gives "ab". Null or empty input is returned as is.
	 */
	protected String trimField(String t) {
		String str = t;
		if (t != null && t.length() != 0) {
			int index = t.lastIndexOf(0xa );
			if (index >= 0) str = t.substring(0, index);
			str = str.trim(); // delete surrounding whitespace
		} 
		return str;
	}
	
	/**
	 * Assign tag with string data
	 * @param element - XML element tag
	 * @param text - content
	 */
	 
	public void assignTag(String element, String text) {
		// type and used go through parseInt, so non-numeric text throws NumberFormatException. The
		// note is copied untrimmed so multi-line notes keep their line breaks.
		if (element != null && element.equals("type")) type = Integer.parseInt(text);
		if (element != null && element.equals("site"))  site = trimField(text);
		if (element != null && element.equals("login")) login = trimField(text);
		if (element != null && element.equals("password")) password = trimField(text);
		if (element != null && element.equals("note")) note = new String(text) ;
		if (element != null && element.equals("used")) used= Integer.parseInt(text) ;
		if (element != null && element.equals("imgname")) imgname = trimField(text) ;
	}

	/**
	 * Generate XML node with related data
	 * @param serializer - XMLSerializer object
	 * @throws IOException  
	 */
	public void toXMLNode(XmlSerializer serializer) throws IOException {
		
		// type and used are always written. Null or empty text fields are left out, so reading the
		// XML back leaves them at their defaults. rowID and timestamp are never written.
		serializer.startTag(null, "RECORD");
		
		serializer.startTag(null, "type");		
		serializer.text(Integer.toString(type));
		serializer.endTag(null, "type");
		
		if (site != null && site.length() > 0 ) {
			serializer.startTag(null, "site");
			serializer.text(site);
			serializer.endTag(null, "site");
		}
		
		if (login != null && login.length() > 0 ) {
			serializer.startTag(null, "login");
			serializer.text(login);
			serializer.endTag(null, "login");
		} 
		
		if (password != null && password.length() > 0 ) {			
			serializer.startTag(null, "password");
			serializer.text(password);
			serializer.endTag(null, "password");
		}
		
		if (note != null && note.length() > 0) {
			serializer.startTag(null, "note");
			serializer.text(note);
			serializer.endTag(null, "note");
		}
		
		serializer.startTag(null, "used");
		serializer.text(Integer.toString(used));
		serializer.endTag(null, "used");
		
		if (imgname != null && imgname.length() > 0) {
			serializer.startTag(null, "imgname");
			serializer.text(imgname);
			serializer.endTag(null, "imgname");
		}
		
		serializer.endTag(null, "RECORD");		
	}
	
	/**
	 * Generate string representation of PassmanRecord instance (site or login) 
	 */
	public String toString() {
		// Falls back from site to login to "NONAME", so list rows never show an empty title.
		String ret = "NONAME";
		if (site != null && site.length() > 0) ret = site;
		else if (login != null && login.length() > 0) ret = login;
		return ret;
	}

	/**
	 * Increment use counter for particular password record
	 */
	public void increaseCount() {
		// Setting changed ensures the new count is saved.
		this.used = this.used + 1;
		this.changed = true;
	}
	
	/**
	 * Generates content values of record, used in SQL queries
	 * @return
	 */
	
	public ContentValues GetContentValues(){
		// rowID is not included; the row is chosen separately.
		ContentValues values = new ContentValues();
		values.put("type", type );
		values.put("login", login);
		values.put("site", site);
		values.put("password", password);
		values.put("note", note);
		values.put("timestamp", timestamp);
		values.put("used", used);
		values.put("imgname", imgname); 
		return values;
	}
	
	/**
	 * Adds all values to intent
	 * @param i - intent that needs to be filled 
	 */
	public void addToIntent(Intent i){
		// Unlike toBundle, this includes "id", so the receiver keeps the database row.
		i.putExtra("id", rowID);
		i.putExtra("type",type );
		i.putExtra("login",login);
		i.putExtra("site",site);
        i.putExtra("password", password);         	
		i.putExtra("note",note);
		i.putExtra("timestamp",timestamp);
		i.putExtra("used", used);
		i.putExtra("imgname", imgname);
	}
	
	/**
	 * Transforms records to bundle data
	 * @return
	 */
	public Bundle toBundle (){
		Bundle b = new Bundle();
		b.putInt("type",type );
		b.putString("login",login);
		b.putString("site",site);
        b.putString("password", password);
		b.putString("note",note);
		b.putString("timestamp",timestamp);
		b.putInt("used", used);
		b.putString("imgname", imgname);
		return b;
	}
	
	/**
	 * An estimator for password strength. The password strength is returned as  a value from 0 to 5.
	 */
	
	static int getPasswordStrength(String password) {
		int i;
		String pLow = password.toLowerCase();
		String pHi = password.toUpperCase();

		int score=0;
		// An empty password scores 0; a null one throws on length().
		if (password.length() == 0 ) return 0;
		
		// The score is one point per test met. PasswordDetailDialog uses it as an index into
		// R.array.passwordstrength, so that array needs an entry for every reachable score.
		if (password.length() > 6) score++;	/* more than 6 characters */
		if (!password.equals(pLow) && !password.equals(pHi)) score++;	/* mixed case */

		// One digit is enough for the point.
		for (i=0;i<10;i++) /* at least one digit */{
			if (password.lastIndexOf('0'+i) >= 0) {
				score++;
				break;
			}
		}

		for (i=0;i<IconResourceManager.symbols.length;i++) {
			if (password.lastIndexOf(IconResourceManager.symbols[i]) > 0) {
				score++;
				break;
			}
		}
		if (password.length() >= 12 ) score++; /* at least 12 chars */
		
		return score;
	}

	public int getPasswordStrength() {
		return PassmanRecord.getPasswordStrength(this.password);
	}
	

}
