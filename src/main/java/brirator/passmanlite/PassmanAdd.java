/*
 * Add-or-edit screen for a single password record. onCreate fills a PassmanAddState from the
 * launching intent's extras, or reuses the instance kept across a configuration change, and
 * fillFields copies it into the views. On OK, the edited text plus the state's row ID, type, use
 * count and image URI go back as a PassmanRecord with RESULT_OK; Back returns RESULT_CANCELED.
 * Icons are picked from an AlertDialog list built on IconSpinnerAdapter, and the custom icon opens
 * PassmanImageDialog over MediaStore image IDs, whose picked URI lands in state.imgname. An
 * InactivityTimer, restarted by clicks, focus changes and typing, closes the screen when the
 * configured seconds run out.
 */
package brirator.passmanlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.Random;

public class PassmanAdd
extends Activity
implements View.OnClickListener, 
		   AdapterView.OnItemSelectedListener,
		   View.OnFocusChangeListener,
		   TextWatcher,
		   DialogInterface.OnClickListener,
		   AdapterView.OnItemClickListener
{
	/**
	 * Extras key for the edit flag. When it is true and no retained state exists, onCreate copies
	 * the record fields from the same extras into state.
	 */
	static final String KeyEdit = "edit";
	static final boolean KeyEditDefault = false;
	
	protected Button buttonOk = null;
	protected Button buttonCancel = null;
	protected Button buttonClear = null;
	protected Button chooseIcon = null;
	protected EditText editSite = null;
	protected EditText editLogin = null;
	protected EditText editPassword = null;
	protected EditText editNote = null;
	/**
	 * Holds the record being edited. onRetainNonConfigurationInstance returns it so a rotation
	 * keeps it, and the Back button sets it to null so later taps in onClick do nothing.
	 */
	protected PassmanAddState state = null;
	protected AlertDialog.Builder builder = null;
	protected AlertDialog IconChooserDialog = null;
	protected ImageView imageViewType = null;
	/**
	 * Thumbnail of the chosen image. Besides the preview, IconSpinnerAdapter shows it in row 0 of
	 * the icon list once it is loaded.
	 */
	protected Bitmap resizedBitmap = null;
	
	/* true if we arrive from "Edit" button, false otherwise */
	boolean editing = false;
	
	/* should we enable countdown and show it? (taken from Preferences) */
	protected boolean countdownEnabled = false; 
	
	/* closes this window after a period of inactivity */
	protected InactivityTimer countdownTimer = null;
	/**
	 * Cursor of MediaStore image IDs behind the image dialog. onItemClick looks up the tapped row
	 * in it, so showPassmanImageDialog must have filled it first.
	 */
	protected Cursor mImageCursor = null;
	protected PassmanImageDialog mPassmanImageDialog = null;
	protected boolean noSpinnerSelected = true;
	
	/* keeps the state of this window across configuration changes */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Creates a state if none exists, so the value onCreate gets back through
		// getLastNonConfigurationInstance is never null.
		if (state==null)
			state=new PassmanAddState();
		return(state);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);        
		setContentView(R.layout.passmanadd);
		Bundle bundle = getIntent().getExtras();
		
		// Null on a fresh start. After a configuration change it is non-null, and then the extras
		// below do not overwrite the record fields.
		state=(PassmanAddState)getLastNonConfigurationInstance();
	    
        if (state==null)
            state=new PassmanAddState();
        
        if (bundle!=null) {
        	editing = bundle.getBoolean(KeyEdit, KeyEditDefault);
        	// A missing enabled key counts as enabled. The countdown value is in seconds; a
        	// missing key, or no extras at all, leaves 0, which setCountDownTimer treats as no
        	// timer.
        	countdownEnabled = bundle.getBoolean(GlobalIntf.prefCountdownEnabled,true);
        	if (countdownEnabled)
        		state.countdown = bundle.getInt(GlobalIntf.prefStringCountDownValue);
        }
        else {
        	editing = false;
        }
        
        // editing is true only when the extras bundle exists, so bundle is non-null here. Retained
        // state already holds the record and the user's changes to it.
        if (editing && getLastNonConfigurationInstance()==null) {
        	// Defaults apply when a key is absent: INVALID_RECORD marks a new record, and the type
        	// falls back to the custom icon.
        	state.rowID = bundle.getLong("id", PassmanRecord.INVALID_RECORD);
        	state.type = bundle.getInt("type", IconResourceManager.ID_CUSTOM_ICON);
        	state.login = bundle.getString("login");
        	state.site = bundle.getString("site");
        	state.password = bundle.getString("password");
        	state.note = bundle.getString("note");
        	state.used = bundle.getInt("used");
        	// imgname will contain the URI of the image chosen for icon
        	state.imgname = bundle.getString("imgname");
        }

        // The builder must exist before the icon button can be tapped, because each tap creates
        // its dialog from it.
        prepareIconChooserDialog();        
        chooseIcon = (Button)findViewById(R.id.PassmanAdd$buttonType);
        chooseIcon.setOnClickListener(this);
        
        imageViewType = (ImageView)findViewById(R.id.PassmanAdd$ImageViewType);
       
        editSite = (EditText)findViewById(R.id.PassmanAdd$EditTextSite);
        editSite.setOnFocusChangeListener(this);
        editSite.addTextChangedListener(this);
        
        editLogin = (EditText)findViewById(R.id.PassmanAdd$EditTextLogin);
        editLogin.setOnFocusChangeListener(this);
        editLogin.addTextChangedListener(this);
        
        editPassword = (EditText)findViewById(R.id.PassmanAdd$EditTextPassword);
        editPassword.setOnFocusChangeListener(this);
        editPassword.addTextChangedListener(this);
        
        editNote = (EditText)findViewById(R.id.PassmanAdd$EditTextNote);
        editNote.setOnFocusChangeListener(this);
        editNote.addTextChangedListener(this);
        
        buttonOk = (Button)findViewById(R.id.PassmanAdd$ImageButtonOk);
        buttonOk.setOnClickListener(this);
		
        buttonCancel = (Button)findViewById(R.id.PassmanAdd$ImageButtonBack);
        buttonCancel.setOnClickListener(this);
        
        buttonClear = (Button)findViewById(R.id.PassmanAdd$ImageButtonReset);
		buttonClear.setOnClickListener(this);
		
		// Runs after every view is looked up and has its listeners, because it writes into those
		// views. Its setText calls also fire onTextChanged and so setCountDownTimer.
		fillFields();
		
		setCountDownTimer();		
	}

	protected void prepareIconChooserDialog() {
		builder = new AlertDialog.Builder(this);
		builder.setAdapter(new IconSpinnerAdapter(this,
				R.layout.iconchooserlist), this);
	}

	/**
	 * Restarts the inactivity countdown. A countdown of 0 means disabled, so any timer is
	 * cancelled and dropped. Otherwise the first call only constructs the timer, since
	 * CountDownTimer does not start on construction. Each later call cancels it and starts it
	 * again from the full period; for example, countdown 30 gives a 30000 ms timer ticking every
	 * second, and each keystroke sets it back to 30 s.
	 */
	protected void setCountDownTimer() {
		if ((state.countdown==0) && 
			(countdownTimer!=null)) 
		{
			countdownTimer.cancel();
			countdownTimer=null;
		}
		
		if (state.countdown!=0) {
			if (countdownTimer==null) {
				countdownTimer = new InactivityTimer(state.countdown*1000, 1000);
			}
			else {
				countdownTimer.cancel();
				countdownTimer.start();
			}
		}			
	}
	
	protected void stopCountDownTimer() {
		if (countdownTimer!=null)
			countdownTimer.cancel();
	}
	
	/**
	 * Copies state into the views, and does nothing if the global preferences are not loaded. For
	 * custom icon or custom photo types with a stored image URI, it shows that image's thumbnail
	 * and falls back to the type's stock icon when none loads.
	 */
	protected void fillFields() {
		if (PassmanLite.preferences == null)
			return;
		
		if (state == null) {
			state = new PassmanAddState();
			state.type = IconResourceManager.ID_CUSTOM_ICON;
			state.site = IconResourceManager.getIconSiteFromType(state.type);
		}
		
		if (((IconResourceManager.ID_CUSTOM_ICON == state.type) || (IconResourceManager.ID_CUSTOM_PHOTO == state.type)) && 
			(state.imgname != null && state.imgname.length() > 0))
		{
			Uri uri = Uri.parse(state.imgname);
			resizedBitmap = PassmanBitmapProvider.getThumbnailFromUri(this, uri);

			if (resizedBitmap != null)
				imageViewType.setImageBitmap(resizedBitmap);
			else
				imageViewType.setImageResource(IconResourceManager.icons[state.type]);
		}
		else {
			imageViewType.setImageResource(IconResourceManager.icons[state.type]);
		}

		chooseIcon.setText(IconResourceManager.getIconTextFromType(state.type));
		editSite.setText(state.site);
		editLogin.setText(state.login);
		editNote.setText(state.note);
		
		// A missing password extra arrives as null. Turning it into an empty string lets the
		// length check below run and lets auto-generation fill it.
		if (state.password==null)
			state.password = new String("");
		
		// Only an empty password is replaced, so editing a record that has a password keeps it
		// even when auto-generation is on.
		if ((PassmanLite.preferences.prefAutoGenPasswordValue) && (state.password.length()==0))
			state.password = PassmanUtils.GeneratePassword(PassmanLite.preferences.prefPasswordLengthValue, 
					  									   PassmanLite.preferences.prefReadablePasswordValue, 
					  									   PassmanLite.preferences.prefOnlyNumberPasswordValue, 
					  									   PassmanLite.preferences.prefSecurePasswordValue);
		editPassword.setText(state.password);		
		
		// pidshowing is still true if the image dialog was open when the activity was recreated,
		// so the dialog is shown again.
		if (state.pidshowing) {
			showPassmanImageDialog();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// A tap after Back cleared state, while the screen is closing, is ignored.
		if (state==null)
			return;
		// Any button tap counts as activity and restarts the countdown.
		setCountDownTimer();
		switch (v.getId()) {
		case R.id.PassmanAdd$buttonType:
			// A new dialog is built on each tap, and the chosen item arrives in
			// onClick(DialogInterface, int).
			IconChooserDialog = builder.create();
			IconChooserDialog.show();
			break;

		
		case R.id.PassmanAdd$ImageButtonOk: {
			// A record needs a site or a login; password and note may be empty. If both are empty,
			// an error dialog is shown and the screen stays open.
			if ((editSite.getText().length()==0) && 
				(editLogin.getText().length()==0)) {
    			new 
    			AlertDialog.Builder(this).
    					setTitle(R.string.InvalidData).
    					setPositiveButton(R.string.cancel,null).
    					setMessage(R.string.Error001).show();
			}
			else {
				Intent intent = new Intent();
				// Text fields are read from the views, not from state. Row ID, type, use count and
				// image URI come from state, so a new record keeps INVALID_RECORD as its row ID.
				PassmanRecord pr = new PassmanRecord(state.rowID,
										state.type,
										editSite.getText().toString(),
										editLogin.getText().toString(),
										editPassword.getText().toString(),
										editNote.getText().toString(),
										state.used,
										state.imgname);
				pr.addToIntent(intent);
				setResult(RESULT_OK, intent);
				finish();
			}
			}
			
			break;

		case R.id.PassmanAdd$ImageButtonBack:
			state=null; 
			setResult(RESULT_CANCELED);
			finish();
			break;
			
		case R.id.PassmanAdd$ImageButtonReset:
			state.type = IconResourceManager.ID_CUSTOM_ICON;
			editSite.setText("");
			editLogin.setText("");
			editPassword.setText("");
			editNote.setText("");
			// Returns every state field, including row ID and image URI, to the defaults set by
			// PassmanAddState.reset.
			state.reset();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds a password from SecureRandom draws. One block is appended for each enabled
	 * preference, in the order readable, digits-only, secure; with two options on the blocks are
	 * joined, and with none the result is empty. Readable gives len letters, a letter from chars
	 * at even positions and a vowel at odd ones. Digits-only gives len digits. Secure gives one
	 * symbol, two digits, one uppercase letter and then len-4 lowercase letters, so len 8 yields 8
	 * characters shaped like !37Kabcd.
	 */
	public String GeneratePassword(int len) {
		String chars[] = {"a","b","c","d","e","f","g","h",
				  		  "i","j","k","l","m","o","p","r",
			  		  	  "s","t","u","v","x","y","z"};
		String vocals[] = {"a","e","i","o","u"};
		String symbols[] = {"!",".","-","_","(",")",
							"&","$","=",";"};
		String pwd = "";
		Random random = new SecureRandom();
		int i;
		
		if (PassmanLite.preferences.prefReadablePasswordValue) {
			for (i = 0; i < len; ++i) {
				int n = random.nextInt();
				// Negating makes the draw non-negative so the modulo below gives a valid array
				// index.
				if (n < 0)
					n = -n;
				if ((i % 2) == 0) {
					pwd += chars[n % chars.length];
				} else {
					pwd += vocals[n % vocals.length];
				}
			}
		}
		
		if (PassmanLite.preferences.prefOnlyNumberPasswordValue) {
			for (i = 0; i < len; ++i) {
				int n = random.nextInt();
				if (n < 0)
					n = -n;
				// Adding a value from 0 to 9 to the character '0' yields the matching digit
				// character.
				pwd += (char)('0' + n % 10);
			}
		}

		if (PassmanLite.preferences.prefSecurePasswordValue) {
			// symbol
			int n = random.nextInt();
			if (n < 0)
				n = -n;
			pwd += symbols[n % symbols.length];
			
			// 2 numbers
			n = random.nextInt();
			if (n < 0)
				n = -n;
			pwd += (char)('0' + n % 10);

			n = random.nextInt();
			if (n < 0)
				n = -n;
			pwd += (char)('0' + (n % 10));
			
			// 1 uppercase letter
			n = random.nextInt();
			if (n < 0)
				n = -n;
			pwd += chars[n % chars.length].toUpperCase();
			
			// the rest
			for (i = 0; i < (len - 4); ++i) {
				// The loop runs len - 4 times because four characters came before it. When len is
				// 4 or less it does not run, leaving those fixed 4 characters.
				n = random.nextInt();
				if (n < 0)
					n = -n;
				pwd += chars[n % chars.length];
			}
		}
		
		return pwd;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the image dialog and cancelling the timer keep them from outliving the
		// activity; a timer left running would later call finish on it.
		if (mPassmanImageDialog!=null)
			mPassmanImageDialog.dismiss();
		if (countdownTimer!=null) {
			countdownTimer.cancel();
			countdownTimer=null;
		}
	}
	
	/**
	 * Queries the IDs of all external MediaStore images through managedQuery, which ties the
	 * cursor's lifetime to this activity, and shows them in a PassmanImageDialog. pidshowing is
	 * set so fillFields reopens the dialog after recreation; onItemClick clears it.
	 */
	public void showPassmanImageDialog()
	{
		String projection[] = {MediaStore.Images.Media._ID};
		mImageCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				  					projection, 
				  					"", //Cursor.Where filter
				  					null, //Args to where filter 
				  					"");  //order

		/* create custom dialog */
		mPassmanImageDialog = new PassmanImageDialog(this, mImageCursor);
		mPassmanImageDialog.createDialog();
		state.pidshowing = true;
		mPassmanImageDialog.show();
	}
	
	/**
	 * Counts down state.countdown seconds. On expiry it closes the screen without calling
	 * setResult, so the caller receives RESULT_CANCELED. Ticks are ignored.
	 */
	public class InactivityTimer extends CountDownTimer {
		public InactivityTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			PassmanAdd.this.finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

	}

	/**
	 * List adapter for the icon chooser. The ArrayAdapter holds IconResourceManager.iconsite, but
	 * each row's image and label come from IconResourceManager by position.
	 */
	public class IconSpinnerAdapter extends ArrayAdapter<String> 
	{
		Context context = null;

		public IconSpinnerAdapter(Context ctx, int textViewResourceId)
		{
			super(ctx, textViewResourceId, IconResourceManager.iconsite);
			context = ctx;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			// Inflates a row only when no recycled view is passed in; a recycled row is
			// overwritten below.
			if (v == null) 
			{
				LayoutInflater li = (LayoutInflater) PassmanAdd.this.getSystemService(LAYOUT_INFLATER_SERVICE);
				v = li.inflate(R.layout.iconchooserlist, null);
			}
		
			ImageView iv = (ImageView) v.findViewById(R.id.IconChooserList$ImageView);
			TextView tv = (TextView) v.findViewById(R.id.IconChooserList$TextViewIcon);
			/* position 0 is reserved for custom icon */
			if ((resizedBitmap != null) && (position==0))
				iv.setImageBitmap(resizedBitmap);
			else
				iv.setImageResource(IconResourceManager.getIconId(position));
			
			// The label comes from the icontext string resource at the same position, not from the
			// iconsite string the adapter was built with.
			String s = context.getResources().getString(IconResourceManager.icontext[position]);
			tv.setText(s);
			tv.setTextColor(Color.BLACK);
			return v;
		}
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			// Drop-down rows look the same as normal rows.
			return getView(position, convertView, parent);
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Moving focus between fields counts as activity.
		setCountDownTimer();
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each text change restarts the countdown, including changes made by setText in code.
		setCountDownTimer();
	}

	/**
	 * Handles a returned image with request code 1. The URI's thumbnail replaces the icon, and the
	 * URI goes into state.imgname only when a thumbnail loads, so a failed pick keeps the earlier
	 * image.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		setCountDownTimer();

		if ((resultCode == Activity.RESULT_OK) && (requestCode == 1)) 
		{
			Uri currImageURI = data.getData();
			resizedBitmap = PassmanBitmapProvider.getThumbnailFromUri(this, currImageURI);
			
			if (resizedBitmap != null)
			{
				imageViewType.setImageBitmap(resizedBitmap);
				chooseIcon.setText(IconResourceManager.getIconTextFromType(state.type));
				state.imgname = currImageURI.toString();
			}
		}
	}

	/**
	 * Receives the icon list choice. which is the row position, and IconResourceManager.ids maps
	 * it to a type.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		IconChooserDialog.dismiss();
		
		state.type = IconResourceManager.ids[which];
		
		// A new record gets the icon's default site name. When editing, the first choice keeps the
		// record's own site and clears editing, so any later choice replaces the site too.
		if (!editing)
			editSite.setText(IconResourceManager.getIconSiteFromType(state.type));
		else {
			editSite.setText(state.site);
			editing = false;
		}
		
		// The custom icon pauses the countdown while the image dialog is open. Other icons restart
		// it and show their stock image and label.
		if (state.type == IconResourceManager.ID_CUSTOM_ICON) {
			if (countdownTimer!=null)
				countdownTimer.cancel();
			showPassmanImageDialog();
		} else {
			setCountDownTimer();
			imageViewType.setImageResource(IconResourceManager.icons[state.type]);
			chooseIcon.setText(IconResourceManager.getIconTextFromType(state.type));
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Handles a tap in the image dialog: it closes the dialog, reads the _ID of the tapped row and
	 * loads its MICRO_KIND thumbnail. The stored URI is the images content URI with that ID
	 * appended, so ID 42 gives EXTERNAL_CONTENT_URI/42, and it is kept only if the thumbnail
	 * loaded.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mPassmanImageDialog.dismiss();
		state.pidshowing = false;
		mImageCursor.moveToPosition(position);
		
		int colIndex = mImageCursor.getColumnIndex(MediaStore.Images.Media._ID);
		
		// getColumnIndex returns -1 when the cursor lacks the _ID column, and then nothing
		// changes.
		if(-1 != colIndex) {
			long imgID = mImageCursor.getLong(colIndex);
			resizedBitmap = 
				MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), 
						                                  imgID, 
						                                  MediaStore.Images.Thumbnails.MICRO_KIND, 
						                                  null);
			Uri uri = 
				ContentUris
					.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imgID);
		
			if (resizedBitmap != null) {
				imageViewType.setImageBitmap(resizedBitmap);
				chooseIcon.setText(IconResourceManager.getIconTextFromType(state.type));
				state.imgname = uri.toString();
			}
		}
	}
}
