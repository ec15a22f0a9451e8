/*
 * Carries a file name and encrypted and SD card flags through intent extras: addToIntent writes
 * all three under the FILENAME, ENCRYPTED and SDCARD keys, and the Bundle constructor reads them
 * back, with flags false when absent.
 */
package brirator.passmanlite;

import android.content.Intent;
import android.os.Bundle;

public class PassmanFile
{
	public static String FILENAME = "FILENAME";
	public static String ENCRYPTED = "ENCRYPTED";
	public static String SDCARD = "SDCARD"; 

	public String filename;
	public boolean encrypted;
	public boolean sdcard;
	
	public PassmanFile()
	{
		filename = null;
		encrypted = false;
		sdcard = false;
	}

	/**
	 * name must be non-null, since new String(null) throws.
	 */
	public PassmanFile(String name, boolean encryp, boolean sd)
	{
		filename = new String(name);
		encrypted = encryp;
		sdcard = sd;
	}
	
	public PassmanFile(Bundle result)
	{
		filename = result.getString(PassmanFile.FILENAME);
		encrypted = result.getBoolean(PassmanFile.ENCRYPTED, false);
		sdcard = result.getBoolean(PassmanFile.SDCARD, false);
	}
	
	public void addToIntent(Intent intent)
	{
		intent.putExtra(PassmanFile.FILENAME, filename);
		intent.putExtra(PassmanFile.ENCRYPTED, encrypted);
		intent.putExtra(PassmanFile.SDCARD, sdcard);
	}
}
