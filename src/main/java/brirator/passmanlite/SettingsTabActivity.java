/*
 * Shows the settings tab layout with an options menu of Save and Exit; Save finishes with
 * RESULT_FIRST_USER and Exit finishes with RESULT_CANCELED. The seek bar and checkbox callbacks
 * update a seconds label and show or hide a startup layout.
 */
package brirator.passmanlite;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingsTabActivity extends Activity implements SeekBar.OnSeekBarChangeListener,CompoundButton.OnCheckedChangeListener{

	CheckBox startupradio = null;
	LinearLayout startuplayout = null;

	CheckBox autoHideChkBox = null;
	TextView hidevalue = null;
	SeekBar seekbar = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingstablayout);
		
		startupradio = (CheckBox) findViewById(R.id.SettingsTabLayout$RadioButtonStartupPassword);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// String resource ids double as menu item ids, so onOptionsItemSelected can switch on the
		// same R.string constants.
		menu.add(0, R.string.save, 0, R.string.save).
		setIcon(android.R.drawable.ic_menu_save);
		menu.add(0, R.string.exit, 0, R.string.exit).
		setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = true;
		switch (item.getItemId()) {

		case R.string.save: {
			setResult(Activity.RESULT_FIRST_USER);
			finish();
			break;
		}
		case R.string.exit: {
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}
		default:
			// Items not added by this activity get the default handling.
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}
	
	/**
	 * Shows the raw progress followed by " s", so progress 30 gives "30 s"; no offset is added.
	 */
	protected void setHideValueText(){
		hidevalue.setText(new StringBuilder(Integer.toString(
				seekbar.getProgress())).append(" s").toString());
		
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		setHideValueText();	
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Shows the startup layout while the startup password box is checked and sets it to GONE,
	 * taking no space, when unchecked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	int id = buttonView.getId();		
		
		switch(id){
		
		case R.id.SettingsTabLayout$RadioButtonStartupPassword:
			if(isChecked)
				startuplayout.setVisibility(View.VISIBLE);
			else
				startuplayout.setVisibility(View.GONE);
			break;
		}
	}
}
