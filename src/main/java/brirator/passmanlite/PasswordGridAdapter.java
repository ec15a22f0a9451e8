/*
 * Builds one grid cell per password record, filling a recycled or newly inflated view with an icon
 * and the record's text. Custom icon and custom photo records load a thumbnail from their image
 * URI once and cache a copy on the record. Other types, empty URIs and failed loads use the icon
 * table indexed by the record's type.
 */
package brirator.passmanlite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class PasswordGridAdapter extends ArrayAdapter<PassmanRecord> {

	private ArrayList<PassmanRecord> items;
	protected Context context;

	public PasswordGridAdapter(Context con, int textViewResourceId,	ArrayList<PassmanRecord> items) {
		super(con, textViewResourceId, items);
		this.context = con;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Inflate only when the grid passes no recycled view; a recycled cell keeps its old image
		// until one of the branches below overwrites it.
		if(v==null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.passmangridrow, null);
		}

		ImageView iv = (ImageView) v.findViewById(R.id.PassmanGridRow$ImageViewIcon);
		TextView tv = (TextView) v.findViewById(R.id.PassmanGridRow$TextViewLogin);
		
		PassmanRecord o = items.get(position);
		
		if(o!=null) {
			if(IconResourceManager.ID_CUSTOM_ICON == o.type ||
					IconResourceManager.ID_CUSTOM_PHOTO == o.type) {
				if(o.imgname!=null && o.imgname.length()>0) {
					if(o.bmp==null) {
						Uri uri = Uri.parse(o.imgname);
						// The context must be an Activity here, or this cast fails.
						Bitmap resizedBitmap = PassmanBitmapProvider.getThumbnailFromUri((Activity)context,uri);
						if(resizedBitmap!=null) {
							iv.setImageBitmap(resizedBitmap);
							o.bmp = resizedBitmap.copy(Bitmap.Config.RGB_565,false);
						} else {
							iv.setImageResource(IconResourceManager.icons[o.type]);
						}
					} else {
						iv.setImageBitmap(o.bmp);
					}
				} else {
					iv.setImageResource(IconResourceManager.icons[o.type]);
				}
			} else {
				iv.setImageResource(IconResourceManager.icons[o.type]);
			}
			tv.setText(o.toString());
		}
		
		return v;
	}

}
