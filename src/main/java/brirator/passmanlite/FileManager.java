/*
 * Finds, classifies, loads and saves password files kept in the app's private storage or in the
 * external storage root. getPassmanFiles collects PassmanFile entries from both places, sniffing
 * each file's first bytes with isFileEncrypted to tell plain XML from ciphertext. loadFromFile
 * reads a file into memory, decrypts it with AES when marked encrypted, and pull-parses it into
 * PassmanRecord objects; saveToFile serializes records under a DATABASE root and optionally
 * encrypts them before writing.
 */
package brirator.passmanlite;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class FileManager
{
	/**
	 * Status codes and storage flags share values (FILE_INTERNAL equals OK, FILE_ENCRYPTED equals
	 * FILE_EXTERNAL), so each constant means something only in its own group; FILE_ALL is 3, both
	 * storage bits.
	 */
	public static final int OK = 1;
	public static final int FILE_ERROR = -1;
	public static final int FILE_NOT_EXIST = 0;
	public static final int FILE_INTERNAL = 1;
	public static final int FILE_EXTERNAL = 2;
	public static final int FILE_ALL = FILE_INTERNAL + FILE_EXTERNAL;
	public static final int FILE_ENCRYPTED = 2;
	public static final int FILE_PLAINTEXT = 3;
	
	Context context = null;
	XmlPullParserFactory factory = null;
	XmlPullParser xpp = null;
		
	public FileManager(Context con)
	{
		context = con;
	}
	
	/**
	 * Treats filetypes as a bit mask, scanning private storage before external; a null context or
	 * any file that fails classification empties the whole result instead of returning a partial
	 * list.
	 */
	public ArrayList<PassmanFile> getPassmanFiles(int filetypes)
	{
		ArrayList<PassmanFile> array = new ArrayList<PassmanFile>();
		boolean ret = true;
		
		if(context == null) {
			ret = false;
		}
			
		if(ret && (filetypes & FILE_INTERNAL) > 0) {
			ret = getInternalFiles(array);
		}
		
		if(ret && (filetypes & FILE_EXTERNAL) > 0) {
			ret = getExternalFiles(array);
		}
		
		if(!ret) {
			array.clear();
		}
		
		return array;
	}
	
	public boolean getInternalFiles(ArrayList<PassmanFile> array)
	{
		boolean ret = true;
		String[] filenames = null;
		
		if(context != null) {
			// fileList has no extension filter, so every file in the app's private directory is
			// classified and listed.
			filenames = context.fileList();
		}
			
		if(filenames != null && filenames.length > 0)
		{
			for(int i=0; i < filenames.length; i++)
			{
				int flag = isFileEncrypted(filenames[i], true);
				
				// Only FILE_ENCRYPTED (2) and FILE_PLAINTEXT (3) exceed OK; FILE_NOT_EXIST (0)
				// marks the scan failed while the loop still handles the remaining names.
				if(OK < flag)
				{
					PassmanFile pfile = new PassmanFile(filenames[i], FILE_ENCRYPTED == flag, false);
					array.add(pfile);
				}
				else {
					ret = false;
				}
			}
		}
		
		return ret;
	}
	
	public boolean getExternalFiles(ArrayList<PassmanFile> array)
	{
		boolean ret = true;
		
		File f = Environment.getExternalStorageDirectory();
		if(f == null) {
			ret = false;
		}
			
		if(ret)
		{
			// Only the root is listed, not subfolders, and only names ending in .pbk, the suffix
			// getFileName produces.
			String[] filenames = f.list(new FilenameFilter(){
				public boolean accept(File dir, String name) {
					return name.endsWith(".pbk");
				}
			});
			
			if(filenames != null && filenames.length > 0)
			{
				for(int i=0; i < filenames.length; i++)
				{
					int flag = isFileEncrypted(filenames[i], false);
					
					if(OK < flag)
					{
						PassmanFile pfile = new PassmanFile(filenames[i], FILE_ENCRYPTED == flag, true);
						array.add(pfile);
					}
					else {
						ret = false;
					}
				}
			}
		}
		
		return ret;
	}
	
	protected int isFileEncrypted(String filename, boolean internalstorage)
	{
		int ret = OK;
		// Only the first 128 bytes are inspected; a plain file from saveToFile has its DATABASE
		// root tag near the start.
		byte buffer[] = new byte[128];
		FileInputStream fis = null;
		
		try {
			if(internalstorage) {
				fis = context.openFileInput(filename);
			}
			else {
				File f = new File(Environment.getExternalStorageDirectory(), filename);
				fis = new FileInputStream(f);
			}
		} catch (FileNotFoundException fnfe) {
			ret = FILE_NOT_EXIST;
		} 
		
		// If opening failed the buffer stays untouched, so the match below fails and
		// FILE_NOT_EXIST is returned; a read IOException only prints its trace and the bytes read
		// are still classified.
		if(OK == ret)
		{
			try
			{
				try {
					fis.read(buffer);
				} finally {
					fis.close();
				}
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
		
		// A match wins over ret, and any other opened file becomes FILE_ENCRYPTED, so OK itself is
		// never returned.
		if((new String(buffer)).contains("DATABASE")) {
			ret = FILE_PLAINTEXT;
		}
		else if(OK == ret) {
			ret = FILE_ENCRYPTED;
		}	
		
		return ret;
	}
	
	/**
	 * Appends to array and returns true only if at least one record was added; a missing name, an
	 * encrypted entry without password, or a null list fail before the file is opened.
	 */
	public boolean loadFromFile(PassmanFile pfile, String password, ArrayList<PassmanRecord> array)
	{
		boolean ret = true;
		FileInputStream fis = null;
		ByteArrayInputStream bis = null;
		ByteArrayOutputStream bos = null;
		int car = 0;
		byte[] buff = null;
		PassmanRecord pr = null;
		String awaitedTag = null;
		String text = null;
		AES cypher = null;
		
		if(pfile == null || pfile.filename == null || pfile.filename.length() == 0) {
			ret = false;
		}
		else if(pfile.encrypted && (password == null || password.length() == 0)) {
			ret = false;
		}
		else if(array == null) {
			ret = false;
		}
		
		if(ret){
			int size_before = array.size();
			bos = new ByteArrayOutputStream();
			
			try
			{
				if(!pfile.sdcard) {
					fis = context.openFileInput(pfile.filename);
				}
				else {
					File f = new File(Environment.getExternalStorageDirectory(), pfile.filename);
					fis = new FileInputStream(f);
				}
				
				try {
					// Reads the whole file into memory because the cipher decrypts the ciphertext
					// in a single doFinal.
					while((car = fis.read()) >= 0)
					{
						bos.write(car);
					}
				} finally {
					fis.close();
				}
				bos.flush();
				
				if(pfile.encrypted)
				{
					cypher = new AES(password);
					buff = cypher.Decode(bos.toByteArray());
				}
				else {
					buff = bos.toByteArray();
				}
				
				bis = new ByteArrayInputStream(buff);
				bos.close();

				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				xpp = factory.newPullParser();
				xpp.setInput(bis, "UTF-8");

				int eventType = xpp.getEventType();
				// awaitedTag holds the most recently opened element, so assignTag runs only for an
				// element with no child opened after it. For <RECORD><NAME>x</NAME></RECORD>,
				// RECORD creates a record, NAME's end assigns (NAME, x), and RECORD's end adds the
				// record.
				while (ret && (eventType != XmlPullParser.END_DOCUMENT))
				{
					switch(eventType) {
						case XmlPullParser.START_TAG:
							awaitedTag = xpp.getName();
							if(awaitedTag.equals("RECORD")) {
								pr = new PassmanRecord();
							}
		                    break;
		                case XmlPullParser.TEXT:
		                	text = xpp.getText();
		                    break;
		                case XmlPullParser.END_TAG:
		                	String tag = xpp.getName();
		                	if(tag.equals("RECORD")) {
		                		array.add(pr);
		                	}
		                	if(awaitedTag.equals(tag)) {
		                		pr.assignTag(tag, text);
		                	}
			                break;
					}
					eventType = xpp.next();
				}

			} catch (FileNotFoundException e) {
				ret = false;
			} catch (IOException e) {
				ret = false;
			} catch (XmlPullParserException e) {
				ret = false;
			} catch (Exception e) {
				ret = false;
			}
			
			if(bis != null)
			{
				try {
					bis.close();
				} catch (IOException e) {
					ret = false;
				}
			}
			
			// A file that parses cleanly but holds no RECORD counts as a failure.
			if(size_before == array.size())
			{
				ret = false;
			}
		}
		
		return ret;
	}
	
	public boolean saveToFile(PassmanFile pfile, ArrayList<PassmanRecord> array, String password)
	{
		boolean ret = true;
		AES cypher = null;
		
		if(pfile == null || pfile.filename == null || pfile.filename.length() == 0) {
			ret = false;
		}
		else if(pfile.encrypted && (password == null || password.length() == 0)) {
			ret = false;
		}
		else if(array == null || array.size() == 0) {
			ret = false;
		}
		
		if(ret){
			
			try
			{
				if(pfile.encrypted) {
					cypher = new AES(password);
				}
				
				// The XML is built in memory before the output is opened, so a serialization
				// failure leaves an existing file untouched; opening then replaces its contents.
				ByteArrayOutputStream bas = new ByteArrayOutputStream();
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(bas, "UTF-8");
				serializer.startDocument(null, true);
				serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
				
				// This root tag is what isFileEncrypted looks for to recognise an unencrypted
				// file.
				serializer.startTag(null, "DATABASE");
				for(int i=0; i<array.size(); i++) {
					array.get(i).toXMLNode(serializer);
				}	
				serializer.endTag(null, "DATABASE");
				
				serializer.endDocument();
				serializer.flush();
				
				FileOutputStream fos = null;
				
				if(!pfile.sdcard) {
					fos = context.openFileOutput(pfile.filename, Context.MODE_PRIVATE);
				}
				else {
					File f = new File(Environment.getExternalStorageDirectory(), pfile.filename);
					fos = new FileOutputStream(f);
				}
				try {
					if(cypher != null) {
						fos.write(cypher.Encode(bas.toByteArray()));
					}
					else {
						fos.write(bas.toByteArray());
					}
					fos.flush();
				} finally {
					fos.close();
				}
			
				bas.close();
			} catch (Exception e) {
				ret = false;
			}			
		}

		return ret;
	}
	
	
	/**
	 * Formats the current date as yyyy-MM-dd.pbk, so saves on the same day share one name.
	 */
	public static String getFileName()
	{
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String d = dateFormat.format(date);
		
		return d + ".pbk";
	}
}
