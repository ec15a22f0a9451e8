/*
 * Turns a list of PassmanFile entries into file chooser rows showing a lock or unlock icon for
 * encryption, an SD card icon for external files, and the file name.
 */
package brirator.passmanlite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FileNamesListAdapter extends ArrayAdapter<PassmanFile> {
	
	protected Context context = null;
	private ArrayList<PassmanFile> items = null;
	 
	public FileNamesListAdapter(Context con, int textViewResourceId, ArrayList<PassmanFile> items) {
		super(con, textViewResourceId, items);
		context = con;
		this.items = items;
	}
	 
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// A recycled row is reused as is and a new one is inflated only when none is supplied, so
		// each field below is reset for every position.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.filechooserlistrow, null);
		}
		
		PassmanFile o = items.get(position);
		// A null entry leaves a recycled row showing its previous file.
		if (o != null) {
			ImageView iv = (ImageView)v.findViewById(R.id.FileChooserListRowLinearLayout$ImageViewLock);
			if(o.encrypted) {
				iv.setImageResource(R.drawable.lock);
			}
			else {
				iv.setImageResource(R.drawable.unlock);
			}
			
			iv = (ImageView)v.findViewById(R.id.FileChooserListRowLinearLayout$ImageViewStorage);
			if(o.sdcard) {
				iv.setImageResource(R.drawable.sdcard);
				// a recycled row may have been hidden before
				iv.setVisibility(View.VISIBLE);
			}
			else {
				// INVISIBLE rather than GONE keeps the icon's space in the row.
				iv.setVisibility(View.INVISIBLE);
			}
			
			TextView ts = (TextView)v.findViewById(R.id.FileChooserListRowLinearLayout$TextViewFileName);
			ts.setText(o.filename);
		}
		return v;
	}
}
