/*
 * Holds the app's user settings as public fields and moves them between three places: built-in
 * defaults, the private SharedPreferences file named by PrefsName, and an Android Bundle keyed by
 * the same strings. The constructor fills the fields with defaults. loadPreferencesFromPrefFile or
 * setPrefBundle then overwrite the fields and refresh the shared prefBundle through
 * buildPrefBundle. SavePreferences goes the other way: it rebuilds prefBundle from the fields,
 * reads each value back out of it and writes it to an editor, storing the password with its
 * characters reordered by encodePassword and put back by decodePassword on load. Countdown and
 * close values below 20 are replaced by their defaults on the load, bundle and save paths.
 */
package brirator.passmanlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class GlobalIntf {
    
   
    // ---------------------------------------------------------------------------------
    // Preferences default settings
    // ---------------------------------------------------------------------------------
    public static final String PrefsName = "Passman.prefs";
    /**
     * The countdown and close defaults also serve as replacements whenever a loaded or saved value
     * falls below 20, so a stored close value of 5 becomes 150 and a countdown of 5 becomes 45.
     */
    public static final int    prefCountDownValueDefault     =  45;
    public static final int    prefCloseValueDefault         =  150;
    public static final boolean prefCountdownEnabledDefault   =  true;
    public static final boolean prefCloseEnabledDefault       =  true;
    public static final boolean prefStartupPasswordDefault    =  false;
    public static final String prefPasswordDefault          =  "";
    /**
     * -1 marks the secure startup state as never set; loadPreferencesFromPrefFile treats it like
     * state 1 and moves the state to 2, clearing the startup password.
     */
    public static final int    prefSecureStartupPasswordDefault = -1;
    public static final boolean prefAutoDestructionDefault    = false;
    public static final boolean prefListViewDefault           = true;
    public static final boolean prefAutoGenPasswordDefault    = true;
    public static final boolean prefReadablePasswordDefault   = true;
    public static final boolean prefOnlyNumberPasswordDefault = false;
    public static final boolean prefSecurePasswordDefault     = false;
    public static final int    prefPasswordLengthDefault     = 10;
    public static final int    orderoptionDefault            = 0;
    public static final boolean prefDbEncryptDefault        = false;
    
    public static int ValidateOrderOption(int value) {
    	return value;
    }
    
    // Preferences name
    public static String prefOrderOption              = "Order";
    /**
     * These key strings, together with prefOrderOption above, name each setting identically in the
     * preferences file and in prefBundle, so a value is found under the same name in either store.
     */
    public static String prefAutoDestruction          = "AutoDestruction";
    public static String prefDbEncrypt                = "EncryptDb";
    public static String prefCountdownEnabled         = "CountDown";
    public static String prefStringCountDownValue     = "CountDownValue";
    public static String prefCloseEnabled             = "Inactivity";
    public static String prefStringCloseValue         = "InactivityValue";
    public static String prefStringStartupPassword    = "StartupPassword";
    public static String prefStringPassword           = "Password";
    public static String prefStringSecureStartupPassword = "SecureStartupPassword";
    public static String prefListView                 = "ListView";
    public static String prefAutoGenPassword          = "AutoGenPassword";
    public static String prefReadablePassword         = "ReadablePassword";
    public static String prefOnlyNumberPassword       = "OnlyNumberPassword";
    public static String prefSecurePassword           = "SecurePassword";
    public static String prefPasswordLength           = "PasswordLength";

    

    /**
     * Current setting values. Adding a setting means adding a key, a default and a line in
     * restoreToDefault, both load methods, buildPrefBundle and SavePreferencesFromBundle, or it
     * will be lost on one of the paths.
     */
    public int     orderOptionValue;
    public boolean prefDbEncryptValue;
    

    public boolean prefCountDownEnabledValue;
    public int     prefCountDownValue;

    public boolean prefCloseEnabledValue;
    public int     prefCloseValue;
    
    public boolean prefListViewValue;
    public boolean prefStartupPassword;
    /**
     * Holds the plain password. It can be null after loading when the file has no password or an
     * empty one, or when a bundle lacks the key.
     */
    public String  prefPassword = null;
    public boolean prefAutoDestructionValue;

    /**
     * restoreToDefault does not assign this field, so a new object holds 0 here until a load sets
     * it.
     */
    public int     prefSecureStartupPassword;

    public boolean prefAutoGenPasswordValue;
    public boolean prefReadablePasswordValue;
    public boolean prefOnlyNumberPasswordValue;
    public boolean prefSecurePasswordValue;
    public int     prefPasswordLengthValue;

    /**
     * settings is assigned and then reused only by SavePreferences; loadPreferencesFromPrefFile
     * opens its own local handle each time.
     */
    protected Context      context    = null;
    protected Bundle       prefBundle = null;
    protected SharedPreferences settings = null;

	//---------------------------------------------------------------------------------
	// decode password
	// 
	//---------------------------------------------------------------------------------
    private String decodePassword(String password) {
        // A missing or empty stored password decodes to null rather than to an empty string.
        if (null == password || 0 == password.length())
            return null;
        
        char[] b = new char[password.length()];
        int i, ii;
        
        // Inverse of encodePassword: the first n/2 input characters (rounded down) go to odd
        // positions 1, 3, 5 and so on, and the rest fill even positions. For "bdace" this puts b
        // and d at 1 and 3, then a, c and e at 0, 2 and 4, giving "abcde".
        for (i=1, ii=0; i<password.length(); ii++, i=i+2)
            b[i] = password.charAt(ii);
        
        // ii carries on from where the first loop stopped, so this loop uses exactly the remaining
        // ceil(n/2) characters, which matches the number of even positions.
        for (i=0; ii<password.length(); ii++, i=i+2)
            b[i] = password.charAt(ii);

        return new String(b);
    }

	//---------------------------------------------------------------------------------
	// encode password
	// 
	//---------------------------------------------------------------------------------
    private String encodePassword(String password) {
        if (null == password || 0 == password.length())
            return null;

        // Characters from odd positions are written first, then characters from even positions,
        // with ii running on across both loops, so "abcde" becomes "bdace". The output has the
        // same length and the same characters, only in a different order.
        char[] c = new char[password.length()];
        int i, ii;
        
        // odd char
        for (i=1, ii=0; i<password.length(); i=i+2, ii++) 
            c[ii] = password.charAt(i);

        // even char
        for (i=0         ; i<password.length(); i=i+2, ii++) 
            c[ii] = password.charAt(i);
        
        return new String(c);
    }
    
	//---------------------------------------------------------------------------------
	// constructor
	//---------------------------------------------------------------------------------
    public GlobalIntf(Context con) {
    	// Only defaults are set here. Nothing is read from the preferences file, and prefBundle
    	// stays empty until buildPrefBundle runs through a load or through SavePreferences.
    	context    = con;
    	prefBundle = new Bundle();
    	restoreToDefault();
	}

	//---------------------------------------------------------------------------------
	// Restore to Default Values
	//---------------------------------------------------------------------------------
    public void restoreToDefault() {
        orderOptionValue             = orderoptionDefault;
        prefDbEncryptValue           = prefDbEncryptDefault;
        prefCountDownEnabledValue    = prefCountdownEnabledDefault;
        prefCountDownValue           = prefCountDownValueDefault;
        prefCloseEnabledValue        = prefCloseEnabledDefault;
        prefCloseValue               = prefCloseValueDefault;
        prefStartupPassword          = prefStartupPasswordDefault;
        prefPassword                 = prefPasswordDefault;
        prefAutoDestructionValue     = prefAutoDestructionDefault;
        prefListViewValue            = prefListViewDefault;
        prefAutoGenPasswordValue     = prefAutoGenPasswordDefault;
        prefReadablePasswordValue    = prefReadablePasswordDefault;
        prefOnlyNumberPasswordValue  = prefOnlyNumberPasswordDefault;
        prefSecurePasswordValue      = prefSecurePasswordDefault;
        prefPasswordLengthValue      = prefPasswordLengthDefault;

    }

	//---------------------------------------------------------------------------------
	// Load User's Preferences
	//---------------------------------------------------------------------------------
    public boolean loadPreferencesFromPrefFile() {
        // Returns false without touching any field when there is no context; otherwise every field
        // is overwritten with the stored value or its default.
        if (null == context)
            return false;

		SharedPreferences settings = context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE);
        if (null == settings)
            return false;
    	
    	orderOptionValue = settings.getInt(prefOrderOption, orderoptionDefault);
    	orderOptionValue = ValidateOrderOption(orderOptionValue);

    	prefDbEncryptValue  = settings.getBoolean(prefDbEncrypt, prefDbEncryptDefault);

        prefCountDownEnabledValue = settings.getBoolean (prefCountdownEnabled, prefCountdownEnabledDefault);
        prefCountDownValue        = settings.getInt     (prefStringCountDownValue, prefCountDownValueDefault);

        prefCloseEnabledValue     = settings.getBoolean (prefCloseEnabled,     prefCloseEnabledDefault);
        prefCloseValue            = settings.getInt     (prefStringCloseValue, prefCloseValueDefault);
        
        // A stored value under 20 is replaced: a close value of 12 becomes 150 here, and a
        // countdown of 12 becomes 45 just below.
        if (20 > prefCloseValue)
        	prefCloseValue = prefCloseValueDefault;
        
        if (20 > prefCountDownValue)
        	prefCountDownValue = prefCountDownValueDefault;
        
        prefStartupPassword  = settings.getBoolean(prefStringStartupPassword, prefStartupPasswordDefault);

        prefPassword = settings.getString(prefStringPassword, prefPasswordDefault);
        // The file holds the reordered form written by SavePreferences; decoding restores the
        // plain text.
        prefPassword = decodePassword(prefPassword);
        
        // This is read after the password so that the check below can override both
        // prefStartupPassword and prefPassword.
        prefSecureStartupPassword = settings.getInt(prefStringSecureStartupPassword, prefSecureStartupPasswordDefault);

        // unset or state 1: disable the startup password and switch to state 2
        if (prefSecureStartupPasswordDefault == prefSecureStartupPassword ||
        		1 == prefSecureStartupPassword)
        {
        	// States -1 and 1 both turn off the startup password, clear it and move to state 2;
        	// any other stored state, 2 included, keeps the loaded password settings. The change
        	// exists only in the fields and the bundle until SavePreferences writes it.
        	prefStartupPassword       = false;
        	prefSecureStartupPassword = 2;
        	prefPassword              = prefPasswordDefault;
        }

        prefAutoDestructionValue    = settings.getBoolean(prefAutoDestruction, prefAutoDestructionDefault);
        prefListViewValue           = settings.getBoolean(prefListView, prefListViewDefault);

        prefAutoGenPasswordValue    = settings.getBoolean(prefAutoGenPassword, prefAutoGenPasswordDefault);
        prefReadablePasswordValue   = settings.getBoolean(prefReadablePassword, prefReadablePasswordDefault);
        prefOnlyNumberPasswordValue = settings.getBoolean(prefOnlyNumberPassword, prefOnlyNumberPasswordDefault);
        prefSecurePasswordValue     = settings.getBoolean(prefSecurePassword, prefSecurePasswordDefault);
        prefPasswordLengthValue     = settings.getInt    (prefPasswordLength, prefPasswordLengthDefault);
        
        // Refreshes prefBundle so that callers of getPrefBundle see the values just loaded,
        // including the clamped and reset ones.
        buildPrefBundle();

        return true;
    }



	//---------------------------------------------------------------------------------
	// Load Pref from Bundle
	//---------------------------------------------------------------------------------
    protected void loadPreferencesFromPrefBundle(Bundle prefs) {

        // Bundle values are taken as they are: the password is expected in plain form and is not
        // decoded, and the secure startup state is not reset. A null bundle throws
        // NullPointerException on this first call.
        orderOptionValue           = prefs.getInt    (prefOrderOption, orderoptionDefault);
        orderOptionValue           = ValidateOrderOption(orderOptionValue);        

        prefDbEncryptValue         = prefs.getBoolean(prefDbEncrypt, prefDbEncryptDefault);

        prefCountDownEnabledValue  = prefs.getBoolean(prefCountdownEnabled, prefCountdownEnabledDefault);
        prefCountDownValue         = prefs.getInt(prefStringCountDownValue, prefCountDownValueDefault);

        prefCloseEnabledValue      = prefs.getBoolean (prefCloseEnabled, prefCloseEnabledDefault);
        prefCloseValue             = prefs.getInt     (prefStringCloseValue, prefCloseValueDefault);
        prefStartupPassword        = prefs.getBoolean (prefStringStartupPassword, prefStartupPasswordDefault);
        prefSecureStartupPassword  = prefs.getInt     (prefStringSecureStartupPassword, prefSecureStartupPasswordDefault);
        // getString without a default yields null when the key is missing.
        prefPassword               = prefs.getString  (prefStringPassword);
        prefAutoDestructionValue   = prefs.getBoolean (prefAutoDestruction, prefAutoDestructionDefault);
        
        prefListViewValue          = prefs.getBoolean (prefListView, prefListViewDefault);
        
        // The same below-20 replacement as the file path, applied after the raw values are read.
        if (20 > prefCloseValue)
        	prefCloseValue = prefCloseValueDefault;
        
        if (20 > prefCountDownValue)
        	prefCountDownValue = prefCountDownValueDefault;

        prefAutoGenPasswordValue    = prefs.getBoolean(prefAutoGenPassword, prefAutoGenPasswordDefault);
        prefReadablePasswordValue   = prefs.getBoolean(prefReadablePassword, prefReadablePasswordDefault);
        prefOnlyNumberPasswordValue = prefs.getBoolean(prefOnlyNumberPassword, prefOnlyNumberPasswordDefault);
        prefSecurePasswordValue     = prefs.getBoolean(prefSecurePassword, prefSecurePasswordDefault);
        prefPasswordLengthValue     = prefs.getInt    (prefPasswordLength, prefPasswordLengthDefault);
        
        // Copies the accepted values into prefBundle, which is a different object from prefs
        // unless the caller passed prefBundle itself.
        buildPrefBundle();
    }
    
	//---------------------------------------------------------------------------------
	// Create Default Pref Bundle
	//---------------------------------------------------------------------------------
    protected void buildPrefBundle() {
    	// The bundle is recreated only if it is null; otherwise it is updated in place, so a
    	// reference returned earlier by getPrefBundle sees these writes.
    	if (null == prefBundle)
    		prefBundle = new Bundle();
        
        // Clamping here as well means that values set directly on the public fields still reach
        // the bundle, and then the file, at 20 or more.
        if (20 > prefCloseValue)
        	prefCloseValue = prefCloseValueDefault;
        
        if (20 > prefCountDownValue)
        	prefCountDownValue = prefCountDownValueDefault;


    	prefBundle.putInt    (prefOrderOption, orderOptionValue);
    	prefBundle.putBoolean(prefDbEncrypt, prefDbEncryptValue);
        prefBundle.putBoolean(prefCountdownEnabled, prefCountDownEnabledValue);
        prefBundle.putInt    (prefStringCountDownValue, prefCountDownValue);
        prefBundle.putBoolean(prefCloseEnabled, prefCloseEnabledValue);
        prefBundle.putInt(prefStringCloseValue, prefCloseValue);
        prefBundle.putBoolean(prefStringStartupPassword, prefStartupPassword);
        prefBundle.putInt    (prefStringSecureStartupPassword, prefSecureStartupPassword);
        
        prefBundle.putString(prefStringPassword, prefPassword);
        prefBundle.putBoolean(prefAutoDestruction, prefAutoDestructionValue);
        prefBundle.putBoolean(prefListView, prefListViewValue);

        prefBundle.putBoolean(prefAutoGenPassword, prefAutoGenPasswordValue);
        prefBundle.putBoolean(prefReadablePassword, prefReadablePasswordValue);
        prefBundle.putBoolean(prefOnlyNumberPassword, prefOnlyNumberPasswordValue);
        prefBundle.putBoolean(prefSecurePassword, prefSecurePasswordValue);
        prefBundle.putInt    (prefPasswordLength, prefPasswordLengthValue);
    }

	//---------------------------------------------------------------------------------
	// Load and Save from bundle
	//---------------------------------------------------------------------------------
    protected void SavePreferencesFromBundle(Bundle prefs, SharedPreferences.Editor editor) {
    	// Each value is read from prefs into its field and then put into the editor, so the fields
    	// end up matching what is staged for the file. Nothing is stored until the caller commits
    	// the editor.
    	orderOptionValue = prefs.getInt    (prefOrderOption, orderoptionDefault);
    	editor.putInt(prefOrderOption, orderOptionValue);	

    	prefDbEncryptValue  = prefs.getBoolean(prefDbEncrypt, prefDbEncryptDefault);
    	editor.putBoolean(prefDbEncrypt, prefDbEncryptValue);

        prefCountDownEnabledValue = prefs.getBoolean(prefCountdownEnabled, prefCountdownEnabledDefault);
    	editor.putBoolean(prefCountdownEnabled, prefCountDownEnabledValue);

        // A countdown under 20 is saved as 45, so the file never keeps a smaller value through
        // this path.
        prefCountDownValue   = prefs.getInt    (prefStringCountDownValue, prefCountDownValueDefault);
        
        if (20 > prefCountDownValue)
            prefCountDownValue = prefCountDownValueDefault;

        editor.putInt(prefStringCountDownValue, prefCountDownValue);

        prefStartupPassword  = prefs.getBoolean(prefStringStartupPassword, prefStartupPasswordDefault);
        editor.putBoolean(prefStringStartupPassword, prefStartupPassword);
        
        prefSecureStartupPassword = prefs.getInt(prefStringSecureStartupPassword, prefSecureStartupPasswordDefault);
        editor.putInt(prefStringSecureStartupPassword, prefSecureStartupPassword);

        // The bundle carries the plain password; only the copy put into the editor is reordered.
        // For a null or empty password encodePassword returns null, and putString with null
        // removes the key, which later loads through the empty default.
        prefPassword        = prefs.getString(prefStringPassword);
        editor.putString(prefStringPassword, encodePassword(prefPassword));
        
        prefCloseEnabledValue  = prefs.getBoolean(prefCloseEnabled, prefCloseEnabledDefault);
        editor.putBoolean(prefCloseEnabled, prefCloseEnabledValue);

        // Under 20 the close value is saved as 150, matching the load paths.
        prefCloseValue      = prefs.getInt(prefStringCloseValue, prefCloseValueDefault);
        
        if (20 > prefCloseValue)
            prefCloseValue = prefCloseValueDefault;
        
        editor.putInt(prefStringCloseValue, prefCloseValue);

        prefAutoDestructionValue = prefs.getBoolean(prefAutoDestruction, prefAutoDestructionDefault);
        editor.putBoolean(prefAutoDestruction, prefAutoDestructionValue);

        prefListViewValue = prefs.getBoolean(prefListView, prefListViewDefault);
        editor.putBoolean(prefListView, prefListViewValue);
        
        prefAutoGenPasswordValue    = prefs.getBoolean(prefAutoGenPassword, prefAutoGenPasswordDefault);
        editor.putBoolean(prefAutoGenPassword, prefAutoGenPasswordValue);
        prefReadablePasswordValue   = prefs.getBoolean(prefReadablePassword, prefReadablePasswordDefault);
        editor.putBoolean(prefReadablePassword, prefReadablePasswordValue);
        prefOnlyNumberPasswordValue = prefs.getBoolean(prefOnlyNumberPassword, prefOnlyNumberPasswordDefault);
        editor.putBoolean(prefOnlyNumberPassword, prefOnlyNumberPasswordValue);
        prefSecurePasswordValue     = prefs.getBoolean(prefSecurePassword, prefSecurePasswordDefault);
        editor.putBoolean(prefSecurePassword, prefSecurePasswordValue);
        prefPasswordLengthValue     = prefs.getInt    (prefPasswordLength, prefPasswordLengthDefault);
        editor.putInt(prefPasswordLength, prefPasswordLengthValue);
     }

	//---------------------------------------------------------------------------------
	// Get & Set pref bundle
	//---------------------------------------------------------------------------------
    public Bundle getPrefBundle () { return prefBundle; }
    /**
     * Values are copied from the given bundle into the fields and into the held prefBundle; the
     * argument itself is not kept.
     */
    public void   setPrefBundle(Bundle bundle) {
    	loadPreferencesFromPrefBundle(bundle);
    }

	//---------------------------------------------------------------------------------
	// Save user's pref to pref file
	//---------------------------------------------------------------------------------
    protected boolean SavePreferences() {
    	// With no context nothing is saved and false is returned. The handle obtained below is
    	// cached in settings for later saves.
    	if (null == context)
    		return false;
    	
        if (null == settings)
            settings = context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE);

        if (null == settings)
            return false;

        // Every write goes through this one editor, so all keys are committed together.
        SharedPreferences.Editor editor = settings.edit();
        if (null == editor)
        	return false;
        
        // Rebuilding first makes prefBundle mirror the current fields, including direct changes to
        // them, before SavePreferencesFromBundle reads it back and stages every key.
        buildPrefBundle();
        SavePreferencesFromBundle(prefBundle, editor);
        
        // commit writes to storage before returning. This method returns true once commit has been
        // called, and does not look at the result commit gives back.
        editor.commit();
        return true;
    }

}
