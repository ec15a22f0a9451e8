/*
 * Shows the settings tab layout in a full-screen dialog with no title bar. Its tab host holds the
 * settings tab and a second tab and opens on the first, and the back key dismisses the dialog.
 */
package brirator.passmanlite;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;

public class SettingsDialog extends Dialog implements View.OnClickListener {


	

	
	ListView settingList = null;
	Button okButton = null;
	Button cancelButton = null;
	Context parent;
	
	public SettingsDialog(Context context) {
		super(context);
		// Kept so that onCreate can load strings and drawables from the owning context.
		parent = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		   // A window feature must be requested before setContentView, which comes next.
		   requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.settingsactivitydialog);

		Resources res = parent.getResources();
		res.getStringArray(R.array.settingsarray);


		
		
		TabHost tabs=(TabHost)findViewById(R.id.tabhostdialog);        
		tabs.setup();

		
		
		TabHost.TabSpec spec=tabs.newTabSpec(res.getString(R.string.settings));

		spec.setIndicator(res.getString(R.string.settings), res.getDrawable(R.drawable.tab_settings_selector));
		spec.setContent(R.id.SettingsTabLayout$MainView);

		tabs.addTab(spec);

		
		// The second tab uses a fixed tag and label instead of resource strings.
		TabHost.TabSpec tab_two = tabs.newTabSpec("tab_two_btn_tab");
		tab_two.setContent(R.id.tab_2);
		tab_two.setIndicator("Tab Two");
		tabs.addTab(tab_two);
		
		tabs.setCurrentTab(0);
		
		
	}

	@Override
	public void onClick(View v) {

		v.getId();
	}

	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		// Only the first back-key event is handled; repeats and other keys get the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			  dismiss();
			  ret = true;
			  }else
				  ret = super.onKeyDown(keyCode, event);
		return ret;
	}



}
