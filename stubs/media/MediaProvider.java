package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

/**
 * Stand-in for the device's gallery, Android's media store (authority "media"), which the
 * Robolectric host lacks. It serves the image files in the Pictures folder of the emulated
 * storage as the rows of content://media/external/images/media, each _id being the file's place
 * in the folder's sorted listing plus one, and opens the file behind .../media/<id> for reading,
 * so that MediaStore's own query and thumbnail calls run on real image files. Register it with
 * Robolectric.setupContentProvider(MediaProvider.class, "media").
 */
public class MediaProvider extends ContentProvider {

	private static final String IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath();

	public static File folder() {
		return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
	}

	private static File[] images() {
		File[] files = folder().listFiles();
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	/** -1 for the whole collection, the id for one image, 0 for a uri that names none. */
	private static long idOf(Uri uri) {
		if (IMAGES.equals(uri.getPath()))
			return -1;
		return uri.getPath().startsWith(IMAGES + "/") ? ContentUris.parseId(uri) : 0;
	}

	private static File image(Uri uri) {
		long id = idOf(uri);
		File[] files = images();
		return id >= 1 && id <= files.length ? files[(int) id - 1] : null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID });
		long wanted = idOf(uri);
		int count = images().length;
		for (long id = 1; id <= count; id++)
			if (wanted == -1 || wanted == id)
				cursor.addRow(new Object[] { id });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		File file = image(uri);
		if (file == null)
			return null;
		return file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = image(uri);
		if (file == null)
			throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only gallery");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only gallery");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only gallery");
	}
}
