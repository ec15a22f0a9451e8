/*
 * Shows a dialog with a grid of micro thumbnails for the images listed by a cursor the caller
 * supplies. createDialog must be called after construction to set the layout, title and adapter.
 * The owning activity is cast to AdapterView.OnItemClickListener and gets taps on grid cells, so
 * it must implement that interface. PhotosGridAdapter turns each row's image id into a thumbnail
 * from MediaStore.
 */
package brirator.passmanlite;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;

public class PassmanImageDialog extends Dialog
{
	Activity mContext = null;
	GridView mGridView = null;
	Cursor mImageCursor = null;

	public PassmanImageDialog(Activity context, Cursor imageCursor)
	{
		super(context);
		mContext = context;
		mImageCursor = imageCursor;
	}

	public void createDialog()
	{
		setContentView(R.layout.passmanimagedialog);
		setTitle(R.string.icontext000);

		mGridView = (GridView)findViewById(R.id.PassmanImageDialog$gridViewImages);

		mGridView.setAdapter(new PhotosGridAdapter(mContext, mImageCursor, mContext.getContentResolver()));
		mGridView.setOnItemClickListener((AdapterView.OnItemClickListener) mContext);
	}

	public class PhotosGridAdapter extends CursorAdapter
	{
		ContentResolver mContentResolver = null;

		public PhotosGridAdapter(Context context, Cursor c, ContentResolver cr)
		{
			super(context, c);
			this.mContentResolver = cr;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			int colIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
			// Rows without an _ID column leave the cell without an image.
			if(-1 != colIndex)
			{
				long imgID = cursor.getLong(colIndex);
				//get bitmap
				Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(mContentResolver, imgID, MediaStore.Images.Thumbnails.MICRO_KIND, null);
				((ImageView)view).setImageBitmap(bmp);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			ImageView v = new ImageView(context);
			v.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Binding here gives the new view its image before it is returned.
			bindView(v, context, cursor);

			return v;
		}
	}
}
