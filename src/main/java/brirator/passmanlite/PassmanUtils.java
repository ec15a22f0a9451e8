/*
 * Captures external-storage availability once, at construction, and answers later queries from
 * those cached flags. Static helpers split Class.getName() into simple and package names, and
 * GeneratePassword builds a password with SecureRandom from up to three appended parts.
 */
package brirator.passmanlite;

import android.os.Environment;

import java.security.SecureRandom;

public class PassmanUtils {
	
	protected boolean mExternalStorageAvailable = false;
	protected boolean mExternalStorageWriteable = false;
	
	/**
	 * Reads the storage state once. A mounted medium sets both flags, read-only sets only the
	 * readable flag, and any other state clears both, so later changes to the medium are not seen
	 * by this instance.
	 */
	public PassmanUtils() {
		String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        mExternalStorageWriteable = true;
	        mExternalStorageAvailable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        mExternalStorageAvailable = true;
	        mExternalStorageWriteable = false;
	    } else {
	        mExternalStorageWriteable = false;
	        mExternalStorageAvailable = false;
	    }
	}
	
	/* Checks if external storage is available for read and write */
	public boolean isExternalStorageWritable() {
	    return mExternalStorageWriteable;
	}

	/* Checks if external storage is available to at least read */
	public boolean isExternalStorageReadable() {
	    return mExternalStorageAvailable;
	}

	/**
	 * Returns only class name from fully qualified classname
	 */
	@SuppressWarnings("unchecked") 
	public static String getClassName(Class clazz) { 
		String FQClassName = clazz.getName(); 
		int firstChar; 
		// With no dot, lastIndexOf gives -1 and firstChar becomes 0, so the name is returned
		// unchanged; for a.b.C firstChar is 4 and the result is C.
		firstChar = FQClassName.lastIndexOf ('.') + 1; 
		if ( firstChar > 0 ) { 
			FQClassName = FQClassName.substring ( firstChar ); 
		} 
		return FQClassName; 
	} 

	/**
	 * Returns fully qualified classname
	 */
	@SuppressWarnings("unchecked")
	public static String getFullClassName(Class clazz) { 
		String FQClassName = clazz.getName(); 
		return FQClassName; 
	}
	
	/**
	 * Returns package name from fully qualified classname
	 */
	@SuppressWarnings({ "unchecked" })
	public static String getPackageName(Class clazz) {
	  String fullyQualifiedName = clazz.getName();
	  int lastDot = fullyQualifiedName.lastIndexOf('.');

	  if (lastDot == -1) { // this class is in the default package
	     return "";
	  }

	  return fullyQualifiedName.substring(0, lastDot);
	}
	
	/**
	 * Parts are appended in a fixed order: letters, then digits, then the secure block, and with
	 * all flags false the result is empty. For len 6 with all three flags, the result is 6
	 * letters, 6 digits, then 1 symbol, 2 digits, 1 uppercase letter and 2 lowercase letters: 18
	 * characters.
	 */
	public static String GeneratePassword(int len, boolean letters, boolean number, boolean securecode){
		SecureRandom r = new SecureRandom();
		String[] chars = {"a","b","c","d","e","f","g","h","i","j","k","l","m","o","p","r","s","t","u","v","x","y","z"};
		String[] vocals = {"a","e","i","o","u"};		
		String[] symbols = {"!",".","-","_","(",")","&","$","=",";"};
		
		String pwd = "";
		
		if (letters) {
			// generate characters part
			for ( int i = 0; i < len; i++) {
				int p = r.nextInt();
				if (p < 0 ) p = -p;
				// Even positions draw from chars and odd positions from vocals, so with len 4 the
				// picks go chars, vocals, chars, vocals.
				if (i % 2 == 0 ) pwd += chars[p % chars.length];
				else pwd += vocals[p % vocals.length];			
			}
		}
		
		if (number) {
			// generate number part
			for ( int i = 0; i < len; i++) {
				int p = r.nextInt();
				if (p < 0 ) p = -p;
				// p is made non-negative above, so p % 10 gives an offset of 0 to 9 from '0'.
				pwd += (char)('0' + ( p % 10));			
			}
		}
		
		if (securecode) {
			// generate special characters part
			int p = r.nextInt();
			if (p < 0 ) p = -p;
			pwd += symbols[p % symbols.length];

			p = r.nextInt();
			if (p < 0 ) p = -p;
			pwd += (char)('0' + ( p % 10));			

			p = r.nextInt();
			if (p < 0 ) p = -p;
			pwd += (char)('0' + ( p % 10));			

			p = r.nextInt();
			if (p < 0 ) p = -p;
			pwd += chars[p % chars.length].toUpperCase();

	
			// The secure block already holds four characters, so only len - 4 lowercase letters
			// follow; for len 4 or less this loop adds none.
			for ( int i = 0; i < len - 4; i++) {
				p = r.nextInt();
				if (p < 0 ) p = -p;
				pwd += chars[p % chars.length];			
			}
		}

		
		return pwd;
	}




}
