/*
 * Lets the user edit the app-wide PassmanLite.preferences object on three tabs: general settings,
 * database backup and restore, and password generation. Each control handler writes its value
 * straight into that shared object and redraws its tab through setSettingsGui or setPasswordGui.
 * The OK and back buttons save with SavePreferences and return RESULT_OK, while the hardware back
 * key returns RESULT_CANCELED without saving. Database actions are not carried out here: the
 * activity finishes with one of its own result codes, adding a PassmanFile to the result Intent
 * for save and import, and the starting activity acts on it. The selected tab survives
 * configuration changes through a retained ActivityState.
 */
package brirator.passmanlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

public class SettingsActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,
SeekBar.OnSeekBarChangeListener,TabHost.OnTabChangeListener,RadioGroup.OnCheckedChangeListener,DialogInterface.OnClickListener{

	CountDownTimer countdown = null;
	ProgressDialog pd = null;
	ListView settingList = null;
	Button okButton = null;
	Button cancelButton = null;
	Button resetButton = null;
	TabHost tabHost = null;
	EditText editTextPassword = null;

	CheckBox autoHide = null;
	CheckBox inactivity = null;
	CheckBox checkButtonPassword = null;
	CheckBox checkEncryptBackup = null;
	CheckBox autoDestruction = null;
	SeekBar autoHideSeekbar = null;
	TextView autoHideTextView = null;
	SeekBar inactivitySeekbar = null;
	TextView inactivityTextView = null;
	Button backupButton = null;
	Button backupSDButton = null;
	Button restoreButton = null;
	Button restoreSDButton = null;
	
	RadioGroup radiogroupPassword = null;
	RadioButton radioReadablePassword = null;
	RadioButton radioOnlyNumbersPassword = null;
	RadioButton radioSecurePassword = null;
	CheckBox checkAutoGenPassword = null;
	SeekBar seekPasswordLength = null;
	TextView textViewPasswordLength = null;
	

	/**
	 * Result codes passed to setResult to tell the starting activity which database action was
	 * chosen; save and import results also carry a PassmanFile in the Intent.
	 */
	public static final int RESULT_IMPORTFILE = 256;
	public static final int RESULT_SAVE_DATABASE = 258;
	public static final int RESULT_DELETE_DATABASE = 257;
	

	/**
	 * Holds tabNumber, the index of the open tab; the same object is handed to the next instance
	 * after a configuration change.
	 */
	ActivityState state = null;
	Context parent = null;
	Resources res = null;
	PassmanUtils utils = null;
	/**
	 * Backups listed in the restore chooser; the chooser's row index is used directly as an index
	 * into this list in onClick(DialogInterface, int).
	 */
	ArrayList<PassmanFile> filearray = null;

	/**
	 * Returns the current state object, creating one if needed, so the recreated instance can pick
	 * it up with getLastNonConfigurationInstance and reopen the same tab.
	 */
	@Override
	public Object onRetainNonConfigurationInstance(){
		if(state==null){
			state = new ActivityState();
		}
		return state;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		
		setContentView(R.layout.settingsactivity);
		
		state = (ActivityState) getLastNonConfigurationInstance();
		if(state == null){
			state = new ActivityState();
		}		
		res = getResources();

		res.getStringArray(R.array.settingsarray);
		utils = new PassmanUtils();



		okButton = (Button) findViewById(R.id.SettingsActivity$ImageButtonOk);
		okButton.setOnClickListener(this);
		
		resetButton = (Button) findViewById(R.id.SettingsActivity$ImageButtonReset);
		resetButton.setOnClickListener(this);
		
		cancelButton = (Button) findViewById(R.id.SettingsActivity$ImageButtonBack);
		cancelButton.setOnClickListener(this);

	
		// A TabHost found by id must have setup() called before tabs are added to it.
		tabHost = (TabHost) findViewById(R.id.SettingsActivity$TabHost);
		tabHost.setup();
		TabHost.TabSpec spec = tabHost.newTabSpec(res.getString(R.string.settings));
		spec.setIndicator(res.getString(R.string.settings), res.getDrawable(R.drawable.settings));
		spec.setContent(R.id.SettingsTabLayout$MainView);
		tabHost.addTab(spec);

		// The first tab's content now belongs to the TabHost, so its controls can be looked up
		// through it.
		autoHide = (CheckBox) tabHost.findViewById(R.id.SettingsTabLayout$CheckBoxAutoHide);
		autoHideSeekbar = (SeekBar) tabHost.findViewById(R.id.SettingsTablayout$SeekBarAutoHide);
		autoHideTextView = (TextView) tabHost.findViewById(R.id.SettingsTabLayout$TextViewAutoHide);
		autoHideSeekbar.setOnSeekBarChangeListener(this);
		autoHide.setOnCheckedChangeListener(this);
		
		inactivity = (CheckBox) tabHost.findViewById(R.id.SettingsTabLayout$CheckBoxInactivity);
		inactivitySeekbar = (SeekBar) tabHost.findViewById(R.id.SettingsTablayout$SeekBarInactivity);
		inactivityTextView = (TextView) tabHost.findViewById(R.id.SettingsTabLayout$TextViewInactivity);
		inactivitySeekbar.setOnSeekBarChangeListener(this);
		inactivity.setOnCheckedChangeListener(this);

		
		editTextPassword = (EditText) tabHost.findViewById(R.id.SettingsTabLayout$EditTextPassword);
		
		checkButtonPassword = (CheckBox) tabHost.findViewById(R.id.SettingsTabLayout$RadioButtonStartupPassword);
		checkButtonPassword.setOnCheckedChangeListener(this);
		
		checkEncryptBackup = (CheckBox) tabHost.findViewById(R.id.SettingsTabLayout$CheckBoxEncrypt);
		checkEncryptBackup.setOnCheckedChangeListener(this);
		
		autoDestruction = (CheckBox) tabHost.findViewById(R.id.SettingsTabLayout$CheckBoxAutoDestruction);
		autoDestruction.setOnCheckedChangeListener(this);
		
		// setSettingsGui and all the later handlers read PassmanLite.preferences without a null
		// check, so when it is absent the activity closes before the other two tabs are built.
		if(PassmanLite.preferences!=null)
			setSettingsGui();
		else{
			finish();
			return;
		}
		
		spec = tabHost.newTabSpec(res.getString(R.string.database));
		spec.setIndicator(res.getString(R.string.database), res.getDrawable(R.drawable.tab_database_selector));
		spec.setContent(R.id.DatabaseTabLayout$MainView);
		tabHost.addTab(spec);
		
		backupButton = (Button) tabHost.findViewById(R.id.DatabaseTabLayout$ButtonBackuptoFile);
		backupButton.setOnClickListener(this);

		backupSDButton = (Button) tabHost.findViewById(R.id.DatabaseTabLayout$ButtonBackuptoSD);
		backupSDButton.setOnClickListener(this);
		// The SD buttons are enabled from the storage state at creation and are not checked again
		// later.
		backupSDButton.setEnabled(utils.isExternalStorageWritable());
		
		restoreButton = (Button) tabHost.findViewById(R.id.DatabaseTabLayout$RestoreFromFile);
		restoreButton.setOnClickListener(this);		

		restoreSDButton = (Button) tabHost.findViewById(R.id.DatabaseTabLayout$RestoreFromSD);
		restoreSDButton.setOnClickListener(this);
		restoreSDButton.setEnabled(utils.isExternalStorageReadable());
		
		Button deletedb = (Button) tabHost.findViewById(R.id.DatabaseTabLayout$ButtonDeleteDatabase);
		deletedb.setOnClickListener(this);
		
		spec = tabHost.newTabSpec(res.getString(R.string.password));
		spec.setIndicator(res.getString(R.string.password), res.getDrawable(R.drawable.tab_password_selector));
		spec.setContent(R.id.PasswordTabLayout$MainView);
		tabHost.addTab(spec);
		
		checkAutoGenPassword = (CheckBox) tabHost.findViewById(R.id.PasswordTabLayout$AutoGenerateCheckBox);
		checkAutoGenPassword.setOnCheckedChangeListener(this);
		
		radiogroupPassword = (RadioGroup) tabHost.findViewById(R.id.PasswordTabLayout$RadioGroupPassword);
		// Registered before setPasswordGui runs, so checking a radio button there already rewrites
		// the three password-type flags.
		radiogroupPassword.setOnCheckedChangeListener(this);
		
		radioReadablePassword = (RadioButton) tabHost.findViewById(R.id.PasswordTabLayoutt$RadioButtonReadable);
		radioOnlyNumbersPassword = (RadioButton) tabHost.findViewById(R.id.PasswordTabLayout$RadioButtonNumbers);
		radioSecurePassword = (RadioButton) tabHost.findViewById(R.id.PasswordTabLayout$RadioButtonSecure);
		
		seekPasswordLength = (SeekBar) tabHost.findViewById(R.id.PasswordTabLayout$PasswordLengthSeekBar);
		seekPasswordLength.setOnSeekBarChangeListener(this);
		textViewPasswordLength = (TextView)tabHost.findViewById(R.id.PasswordTabLayout$TextViewPasswordLength); 
		
		setPasswordGui();
		
		// The tab listener is attached only after the tab is restored, so this call does not go
		// through onTabChanged.
		tabHost.setCurrentTab(state.tabNumber);
		tabHost.setOnTabChangedListener(this);

	}

	/**
	 * Copies the password-generation preferences into the third tab and enables its controls only
	 * while auto-generation is on. Because the radio group listener is already active, checking a
	 * button rewrites all three type flags, so the first of readable, numbers or secure that is
	 * set wins and clears the others. If none is set, no button is checked here.
	 */
	protected void setPasswordGui(){
		checkAutoGenPassword.setChecked(PassmanLite.preferences.prefAutoGenPasswordValue);
		if(PassmanLite.preferences.prefReadablePasswordValue)
			radioReadablePassword.setChecked(true);
		if(PassmanLite.preferences.prefOnlyNumberPasswordValue)
			radioOnlyNumbersPassword.setChecked(true);
		if(PassmanLite.preferences.prefSecurePasswordValue)
			radioSecurePassword.setChecked(true);
		
		radiogroupPassword.setEnabled(PassmanLite.preferences.prefAutoGenPasswordValue);
		radioReadablePassword.setEnabled(PassmanLite.preferences.prefAutoGenPasswordValue);
		radioOnlyNumbersPassword.setEnabled(PassmanLite.preferences.prefAutoGenPasswordValue);
		radioSecurePassword.setEnabled(PassmanLite.preferences.prefAutoGenPasswordValue);
		seekPasswordLength.setEnabled(PassmanLite.preferences.prefAutoGenPasswordValue);
		// Bar position is length minus 6, so a length of 12 gives progress 6. When the position
		// changes, onProgressChanged adds the 6 back and stores the length; a length outside the
		// bar's range is clamped, and the clamped value is what gets stored.
		seekPasswordLength.setProgress(PassmanLite.preferences.prefPasswordLengthValue - 6);
		textViewPasswordLength.setEnabled(PassmanLite.preferences.prefAutoGenPasswordValue);
		textViewPasswordLength.setText(res.getString(R.string.passwordlength) + 
				": " + Integer.toString(PassmanLite.preferences.prefPasswordLengthValue));
		if(PassmanLite.preferences.prefAutoGenPasswordValue ){
			seekPasswordLength.setProgress(PassmanLite.preferences.prefPasswordLengthValue - 6);
			textViewPasswordLength.setText(res.getString(R.string.passwordlength) + 
					": " + Integer.toString(PassmanLite.preferences.prefPasswordLengthValue));
		}
	}
	
	/**
	 * Copies the general preferences into the first tab, showing the PIN field and the two timer
	 * rows only while their options are on. Setting a checkbox to a new state fires
	 * onCheckedChanged, which stores the same value and calls this method again; that second pass
	 * changes nothing, so the recursion stops.
	 */
	protected void setSettingsGui(){
		checkButtonPassword.setChecked(PassmanLite.preferences.prefStartupPassword);
		if(PassmanLite.preferences.prefStartupPassword){
			// The stored PIN is put in only as the field is shown, so a typed one survives a refresh.
			if(editTextPassword.getVisibility() != View.VISIBLE)
				editTextPassword.setText(PassmanLite.preferences.prefPassword);
			editTextPassword.setVisibility(View.VISIBLE);
		}
		else{
			editTextPassword.setVisibility(View.GONE);			
		}
		
		if(PassmanLite.preferences.prefCountDownEnabledValue){
			autoHide.setChecked(true);
			autoHideSeekbar.setVisibility(View.VISIBLE);
			autoHideTextView.setVisibility(View.VISIBLE);
			
			// The timer bars count from 20 seconds, so 60 seconds gives progress 40;
			// onProgressChanged adds the 20 back.
			autoHideSeekbar.setProgress(PassmanLite.preferences.prefCountDownValue-20);
			// Appending the char gives text such as "60s".
			autoHideTextView.setText(Integer.toString(PassmanLite.preferences.prefCountDownValue) + 's'); 
		}
		else{
			autoHide.setChecked(false);
			autoHideSeekbar.setVisibility(View.GONE);
			autoHideTextView.setVisibility(View.GONE);			
		}
		if(PassmanLite.preferences.prefCloseEnabledValue){
			inactivity.setChecked(true);
			inactivitySeekbar.setVisibility(View.VISIBLE);
			inactivityTextView.setVisibility(View.VISIBLE);
			
			inactivitySeekbar.setProgress(PassmanLite.preferences.prefCloseValue-20);
			inactivityTextView.setText(Integer.toString(PassmanLite.preferences.prefCloseValue) + 's');
					
		}
		else{
			inactivity.setChecked(false);
			inactivitySeekbar.setVisibility(View.GONE);
			inactivityTextView.setVisibility(View.GONE);
		}
		checkEncryptBackup.setChecked(PassmanLite.preferences.prefDbEncryptValue);
		autoDestruction.setChecked(PassmanLite.preferences.prefAutoDestructionValue);
		
	}
	
	
	@Override
	public void onClick(View v) {

		int resId = v.getId();
		
		switch(resId){
		case R.id.SettingsActivity$ImageButtonOk:
		case R.id.SettingsActivity$ImageButtonBack:{
			
			// The field's text replaces the stored PIN only while the startup password option is
			// on; when it is off, the stored PIN is kept.
			if(PassmanLite.preferences.prefStartupPassword){
				String password = editTextPassword.getText().toString();
				
				PassmanLite.preferences.prefPassword = password;
			}
			// Writes out every change the handlers have already made to the shared preferences.
			PassmanLite.preferences.SavePreferences();
			setResult(Activity.RESULT_OK);
			finish();				
			
			break;
		}
		case R.id.SettingsActivity$ImageButtonReset:
			// Both redraws fire the checkbox and seek bar callbacks, which store the same default
			// values again.
			PassmanLite.preferences.restoreToDefault();
			setSettingsGui();
			setPasswordGui();
			break;
		case R.id.DatabaseTabLayout$ButtonDeleteDatabase:
			// The deletion is left to the starting activity, which reads this result code.
			setResult(RESULT_DELETE_DATABASE);
			finish();
			break;
		case R.id.DatabaseTabLayout$ButtonBackuptoFile:{
			// The name comes from FileManager.getFileName() and the encryption flag from the
			// current preference; only the third argument differs from the SD backup below, false
			// here and true there.
			PassmanFile pFile = new PassmanFile(FileManager.getFileName(), PassmanLite.preferences.prefDbEncryptValue, false);
			
			Intent i = new Intent();
			pFile.addToIntent(i);
			setResult(RESULT_SAVE_DATABASE, i);
			finish();			
			break;
		}
		case R.id.DatabaseTabLayout$ButtonBackuptoSD:{
			PassmanFile pFile = new PassmanFile(FileManager.getFileName(), PassmanLite.preferences.prefDbEncryptValue, true);
			Intent i = new Intent();
			pFile.addToIntent(i);
			setResult(RESULT_SAVE_DATABASE, i);
			finish();

			break;
		}
		case R.id.DatabaseTabLayout$RestoreFromFile:{
			// true selects FileManager.FILE_INTERNAL and false selects FILE_EXTERNAL.
			chooseAndRestore(true);
			break;
		}
		case R.id.DatabaseTabLayout$RestoreFromSD:{

			chooseAndRestore(false);
			break;
		}
		default:
			break;
					
		}	
	}

	/**
	 * Lists the backups of one storage kind and lets the user pick one. If none are found, it
	 * shows a message and returns. Otherwise the single-choice list starts with no row selected
	 * (-1) and this activity as its listener, so a tap reaches onClick(DialogInterface, int) with
	 * the row index.
	 */
	protected void chooseAndRestore(boolean internal){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		FileManager fm = new FileManager(this);
		filearray = fm.getPassmanFiles(internal ? FileManager.FILE_INTERNAL : FileManager.FILE_EXTERNAL);
		FileNamesListAdapter adapter; 
		
		if(filearray==null || filearray.size() == 0){

			builder.setMessage(res.getString(R.string.nobackupavailable))
			.setCancelable(false)
			.setPositiveButton(res.getString(R.string.ok), null);		
			builder.create().show();
			return;
		}
		
		adapter = new FileNamesListAdapter(this, R.id.FileChooserListRowLinearLayout$TextViewFileName, filearray);
		
		builder.setTitle(res.getString(R.string.availablebackup));
		builder.setSingleChoiceItems(adapter, -1,this);
       
		AlertDialog alert = builder.create();
		alert.show();		
		
		
	}
	
	/**
	 * Only the first back-key event (repeat count 0) is handled: it finishes with RESULT_CANCELED
	 * and skips SavePreferences, but the handlers have already changed the in-memory preferences.
	 * Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			setResult(Activity.RESULT_CANCELED);
			finish();	
			ret = true;
		}else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	/**
	 * Stores each checkbox state in its preference and redraws the tab whose layout depends on it;
	 * the encryption flag changes nothing on screen, so that case does not redraw.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();		
		
		switch(id){
		case R.id.SettingsTabLayout$CheckBoxInactivity:
			PassmanLite.preferences.prefCloseEnabledValue = isChecked;
			setSettingsGui();
			break;
		case R.id.SettingsTabLayout$CheckBoxAutoHide:
			PassmanLite.preferences.prefCountDownEnabledValue = isChecked;
			setSettingsGui();
			break;
		case R.id.SettingsTabLayout$RadioButtonStartupPassword:
			PassmanLite.preferences.prefStartupPassword = isChecked;
			setSettingsGui();
			break;
		case R.id.SettingsTabLayout$CheckBoxEncrypt:
			PassmanLite.preferences.prefDbEncryptValue = isChecked; 
			break;
		case R.id.SettingsTabLayout$CheckBoxAutoDestruction:
			PassmanLite.preferences.prefAutoDestructionValue = isChecked;
			setSettingsGui();
			break;
		case R.id.PasswordTabLayout$AutoGenerateCheckBox:
			PassmanLite.preferences.prefAutoGenPasswordValue = isChecked;
			setPasswordGui();
			break;
		case R.id.PasswordTabLayoutt$RadioButtonReadable:
			PassmanLite.preferences.prefReadablePasswordValue = isChecked;
			setPasswordGui();
			break;
		case R.id.PasswordTabLayout$RadioButtonNumbers:
			PassmanLite.preferences.prefOnlyNumberPasswordValue = isChecked;
			setPasswordGui();
			break;
		case R.id.PasswordTabLayout$RadioButtonSecure:
			PassmanLite.preferences.prefSecurePasswordValue = isChecked;
			setPasswordGui();
			break;
		}
	}


	/**
	 * Sets all three type flags from the checked id, so a real id leaves exactly one of them true;
	 * when the group is cleared it passes -1 and all three become false.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

			PassmanLite.preferences.prefOnlyNumberPasswordValue = (checkedId==R.id.PasswordTabLayout$RadioButtonNumbers);
			PassmanLite.preferences.prefSecurePasswordValue  = (checkedId==R.id.PasswordTabLayout$RadioButtonSecure);
			PassmanLite.preferences.prefReadablePasswordValue  = (checkedId==R.id.PasswordTabLayoutt$RadioButtonReadable);
		
	}
	
	/**
	 * Runs for user drags and for setProgress calls from the redraw methods alike. Each timer bar
	 * turns progress p into p + 20 seconds (progress 10 gives 30 s), and the length bar turns p
	 * into p + 6 characters; the ids are distinct, so only one branch runs per call.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (R.id.SettingsTablayout$SeekBarAutoHide == seekBar.getId()){
			//seekbar changed
			progress += 20;
			PassmanLite.preferences.prefCountDownValue = progress;
			autoHideTextView.setText(Integer.toString(progress) + 's');
		}
		
		if (R.id.SettingsTablayout$SeekBarInactivity == seekBar.getId()){
			//seekbar changed
			progress += 20;
			PassmanLite.preferences.prefCloseValue = progress;
			inactivityTextView.setText(Integer.toString(progress) + 's');
		}
		
		if(R.id.PasswordTabLayout$PasswordLengthSeekBar==seekBar.getId()){
			PassmanLite.preferences.prefPasswordLengthValue = progress + 6;
			textViewPasswordLength.setText(res.getString(R.string.passwordlength) + 
					": " + Integer.toString(PassmanLite.preferences.prefPasswordLengthValue));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
	
	/**
	 * Tab ids are the localized labels passed to newTabSpec, so they are compared with the same
	 * strings; an unmatched id leaves index 0.
	 */
	@Override
	public void onTabChanged(String tabId) {
		

		state.tabNumber = 0;
		if(tabId.equals(res.getString(R.string.settings))){
			state.tabNumber = 0;
		}
		if(tabId.equals(res.getString(R.string.database))){
			state.tabNumber = 1;
		}
		if(tabId.equals(res.getString(R.string.password))){
			state.tabNumber = 2;
		}
		
	}

	/**
	 * Called when a row of the restore chooser is tapped; which is that row's index into
	 * filearray.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		
		dialog.dismiss();
		if(filearray==null || filearray.size() ==0)
			return;
		
		Intent i = new Intent();
		filearray.get(which).addToIntent(i);
		setResult(RESULT_IMPORTFILE, i);
		
		// Cleared only after the chosen entry has been added to the result Intent.
		filearray.clear();
		
		finish();
	}
}
