/*
 * Shows one record's site, login, password, use count, strength label, timestamp and note in an
 * untitled dialog. When the countdown preference is on, a progress bar gains one unit per second
 * and the dialog dismisses itself when the configured time runs out. A nonzero start position
 * resumes the bar at that value and shortens the timer by the same number of seconds. Dismissal
 * cancels the timer and clears the owner's detailshowing flag.
 */
package brirator.passmanlite;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Dialog activity for showing details of password
 *
 */
public class PasswordDetailDialog extends Dialog
{
	int end;
	PassmanRecord record = null;
	ImageView icon = null;
	TextView titleview = null;
	TextView passwordview = null;
	TextView loginview = null;
	TextView siteview = null;
	TextView tv = null;
	EditText et = null;
	Button close = null;	
	public ProgressBar progress = null;
	CountDownTimer countdown = null;
	Dialog thisDlg = null;
	PassmanLite thisContext = null;
	int start;
	
	/**
	 * The owner is kept as PassmanLite rather than a plain Context because dismiss writes to its
	 * state.
	 */
	public PasswordDetailDialog(PassmanLite context, PassmanRecord pr, int startpos) {
		super(context);		
		record = pr;
		thisDlg = this;
		thisContext = context;
		start = startpos;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.passworddetaildialog);
		
		// Determine password title
		boolean hasSite  = (record.site.length() > 0 );  
	
		String title = "";
		if (hasSite) title = record.site;
		else title = record.login;

		
		// Buttons handling
			
		close = (Button) findViewById(R.id.PasswordDetailDialog$ButtonClose);
		
		// attach listener to close button
		close.setOnClickListener((View.OnClickListener) getOwnerActivity());
		
		// site
		siteview = (TextView) findViewById(R.id.PasswordDetailDialog$TextViewSite1);
		// An empty site or login leaves the layout's default text in place.
		if (record.site != null && record.site.length() > 0) siteview.setText(record.site);		
		
		// Login text view
		loginview = (TextView) findViewById(R.id.PasswordDetailDialog$TextViewLogin1);
		if (record.login != null && record.login.length() > 0) loginview.setText(record.login);
		
		// Details about password
		passwordview = (TextView) findViewById(R.id.PasswordDetailDialog$TextViewPassword1);
		passwordview.setText(record.password);				
		
		tv = (TextView) findViewById(R.id.PasswordDetailDialog$TextViewUsed1);
		tv.setText(Integer.toString(record.used));
		
		// password strength info		
		String [] ps =  this.getContext().getResources().getStringArray(R.array.passwordstrength);
		
		tv = (TextView) findViewById(R.id.PasswordDetailDialog$TextViewStrength1);
		// The strength estimator scores 0 to 5, one point per rule, so the passwordstrength array
		// must hold at least six labels.
		tv.setText(ps[record.getPasswordStrength()]);
		

		
		tv = (TextView) findViewById(R.id.PasswordDetailDialog$TextViewTimeStamp1);
		tv.setText(record.timestamp);
		
		// Show notes
		et = (EditText) findViewById(R.id.PasswordDetailDialog$EditTextNote);
		// A null or empty note hides the field entirely instead of showing it blank.
		if (record.note == null || record.note.length() == 0) et.setVisibility(View.GONE);
		else et.setText(record.note);
		
		progress = (ProgressBar) findViewById(R.id.PasswordDetailDialog$ProgressBar01);
		
		// Prepare for countdown
		if (PassmanLite.preferences.prefCountDownEnabledValue )
		{
			// check if start is valid
			if (start > PassmanLite.preferences.prefCountDownValue ) start = 0;
			
			// A start past the configured seconds has just been reset to 0, so the bar's max is
			// the whole countdown in seconds, one unit per tick.
			progress.setMax(PassmanLite.preferences.prefCountDownValue);
			progress.setProgress(start);
			
			// The timer runs only for the remaining seconds: with a 30-second setting and start 10
			// it lasts 20000 ms. Each tick adds one to the bar instead of deriving the value from
			// millisUntilFinished.
			countdown = new CountDownTimer( (PassmanLite.preferences.prefCountDownValue - start) * 1000, 1000 ) {
			     public void onTick(long millisUntilFinished) {
			    	 progress.setProgress(progress.getProgress()+1);
			     }

			     public void onFinish() {
			    	// Goes through the overridden dismiss, so the timer reference and the
			    	// detailshowing flag are cleared as well.
			    	thisDlg.dismiss();
			     }
			};
			countdown.start();
		}
		else {
			progress.setProgress(0);
		}
	}
	
	/**
	 * progress is assigned in onCreate, so both accessors need the dialog to have been created
	 * first.
	 */
	public void setProgress(int value) {
		progress.setProgress(value);
	}
	
	public int getProgress() {
		return progress.getProgress();
	}
	
	public void dismiss() {
		// Cancelling before super.dismiss keeps a pending tick or onFinish from running after
		// close. Nulling the field makes a second dismiss skip the timer.
		if ( countdown != null) countdown.cancel();
		countdown = null;
		thisContext.state.detailshowing = false;
		super.dismiss();
	}
}
