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

public class PasswordListAdapter extends ArrayAdapter<PassmanRecord> {

	private ArrayList<PassmanRecord> items;
	protected Context context;
	protected String lastString = new String();
	LayoutInflater vi = null;
	
	public PasswordListAdapter(Context con, int textViewResourceId,	ArrayList<PassmanRecord> items) {
		super(con, textViewResourceId, items);
		this.context = con;
		this.items = items;
		// The inflater is fetched once here, so every getView call reuses it.
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PassmanRecord o = items.get(position);
		View v = convertView;
		if(v==null) {
			v = vi.inflate(R.layout.passmanlistrowdivider, null);
		}

		if(o!=null) {

			ImageView iv = (ImageView) v.findViewById(R.id.PassmanListRowDivider$ImageViewIcon);
			TextView tv = (TextView) v.findViewById(R.id.PassmanListRowDivider$TextViewLogin);
			TextView ts = (TextView) v.findViewById(R.id.PassmanListRowDivider$TextViewDate);
			TextView dv = (TextView) v.findViewById(R.id.PassmanListRowDivider$textViewDivider);
			
			
			if(IconResourceManager.ID_CUSTOM_ICON == o.type ||
					IconResourceManager.ID_CUSTOM_PHOTO == o.type) {
				if(o.imgname!=null && o.imgname.length()>0) {
					if(o.bmp==null) {
						Uri uri = Uri.parse(o.imgname);
						Bitmap resizedBitmap = PassmanBitmapProvider.getThumbnailFromUri((Activity)context,uri);
						if(resizedBitmap!=null) {
							iv.setImageBitmap(resizedBitmap);
							// The copy is stored as a non-mutable RGB_565 bitmap, at two bytes per
							// pixel, so later calls for this record skip the URI load.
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
			ts.setText(o.timestamp);
			dv.setText(getSubString(o.toString()));
			// Visibility is set in both branches because a recycled row may still carry the
			// previous row's divider state.
			if(!showDivider(position)) {
				dv.setVisibility(View.GONE);
			} else {
				dv.setVisibility(View.VISIBLE);
			}
		}

		return v;
	}

	private boolean showDivider(int position) {
		boolean ret = true;
		if(PassmanLite.preferences!=null &&
				(PassmanLite.preferences.orderOptionValue == PassmanDBAdapter.SORT_ASCENDING ||
				PassmanLite.preferences.orderOptionValue == PassmanDBAdapter.SORT_DESCENDING)) {
			if(position==0)
				ret = true;
			if(position >0)
				ret = itemsStartWith(position);
		} else
			ret = false;
		
		return ret;
	}

	private boolean itemsStartWith(int position) {
		boolean ret = true;
		if(position == 0)
			return ret;
		
		String s1 = items.get(position).toString();
		String s2 = items.get(position-1).toString();
		
		s1 = getSubString(s1);
		s2 = getSubString(s2);
		
		if(s1.equals(s2)) {
			ret = false;
		}
		return ret;
	}

	private String getSubString(String text) {
		String prefix = new String();
		if(text==null || text.length()==0)
			return null;
		
		if(text.toLowerCase().startsWith("www.") && text.length()>=5)
			prefix = text.substring(0,5).toUpperCase();
		else
			prefix = text.substring(0,1).toUpperCase();
			
		return prefix;
	}
}
