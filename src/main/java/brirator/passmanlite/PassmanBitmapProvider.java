/*
 * Static helpers that turn a MediaStore image URI into a thumbnail bitmap for record icons. A URI,
 * given as a string or a Uri, is resolved to its image ID by a managed query, and then the
 * MINI_KIND thumbnail for that ID is fetched. Null, empty or unparseable input gives a null
 * bitmap. setImageResource puts that thumbnail into an ImageView for custom icon or photo types
 * and otherwise uses the type's stock icon.
 */
package brirator.passmanlite;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

public class PassmanBitmapProvider {
	private PassmanBitmapProvider() {
	}
	
	public static Bitmap getBitmapFromUri(Context ctx, Uri uri) {
		Bitmap bmp = null;
		try {
			// Any exception while loading is swallowed, and the method returns null.
			bmp = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), uri);
		} catch (Exception e) {
		}

		return bmp;
	}
	
	public static Bitmap getThumbnailFromUri(Activity context, String uriStr) {
		Bitmap bitmap = null;
		
		if ((uriStr==null) || (uriStr.length()==0))
			return bitmap;
		
		Uri uri = null;
		
		try {
			uri = Uri.parse(uriStr);
		} catch (Exception e) {
			return bitmap;
		}

		return getThumbnailFromUri(context,uri);
	}
	
	public static Bitmap getThumbnailFromUri(Activity context, Uri uri) {
		Bitmap bmp = null;
		
		if ((uri!=null) && (context!=null)) {
			long imageid = getImageID(context,uri);
			// getImageID returns -1 when the query finds no row, and then no thumbnail is fetched.
			if (-1 < imageid)
				bmp = 
					MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
							                                  imageid,
							                                  MediaStore.Images.Thumbnails.MINI_KIND,
							                                  null
							                                  );
		}
		
		return bmp;
	}

	public static long getImageID(Activity act, Uri contentUri) {
		long ret = -1;
		String[] proj = { MediaStore.Images.Media._ID };
		// managedQuery ties the cursor to the activity's lifecycle. Only the first row's _ID is
		// used.
		Cursor cursor = act.managedQuery(contentUri, proj, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			ret = cursor.getLong(column_index);
		}
		return ret;
	}
	
	public static boolean saveBitmap(long imgid, Bitmap bmp) {
		return true;
	}

	public static void setImageResource(int type, String imgId, ImageView iv, Activity context) {
		Bitmap resizedBitmap = null;
		
		// Only custom icon or photo types with a non-empty stored URI try a thumbnail; every other
		// case, and a failed load, ends with icons[type].
		if (((IconResourceManager.ID_CUSTOM_ICON == IconResourceManager.getAbsolutePosition(type)) || 
			 (IconResourceManager.ID_CUSTOM_PHOTO == IconResourceManager.getAbsolutePosition(type))) && 
			(imgId != null && imgId.length() > 0))
		{
			Uri uri = Uri.parse(imgId);
			resizedBitmap = PassmanBitmapProvider.getThumbnailFromUri(context, uri);

			if (resizedBitmap != null)
				iv.setImageBitmap(resizedBitmap);

		}
		if (resizedBitmap == null)
			iv.setImageResource(IconResourceManager.icons[type]);
	}
}
