/*
 * Shows one password record whose fields arrive as intent extras and are held in a
 * PassmanAddState, which is handed back across configuration changes. The back, browse and edit
 * buttons, and a confirmed delete, each clear state, set a result code for the caller and finish.
 * A long press on the login or password offers to copy it to the clipboard. An InactivityTimer
 * finishes the screen after state.countdown seconds, and every tap or long press restarts it
 * through setCountDownTimer. Clearing state makes later taps do nothing while the screen closes.
 */
package brirator.passmanlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * View a password record
 */
public class PassmanEdit extends Activity  implements View.OnClickListener,
											 DialogInterface.OnClickListener,
											 View.OnLongClickListener
{
	/**
	 * Shared by the views, the timer and the retained instance; null once a finishing action has
	 * run.
	 */
	protected PassmanAddState state = null;
	
	//enable/disable inactivity countdown
	protected boolean countdownEnabled = false;
	//closes the view after inactivity
	protected InactivityTimer countdownTimer = null;

	/**
	 * Hands state to the next instance after a rotation; if a button already cleared it, an empty
	 * one is returned instead.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		//this will always be called before onDestroy()
		if(null == this.state)
		{
			this.state = new PassmanAddState();
		}
		return this.state;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle bundle = getIntent().getExtras();
		
		setContentView(R.layout.viewrecordactivity);
		
		this.state = (PassmanAddState)getLastNonConfigurationInstance();
		if(null == this.state)
		{
			this.state = new PassmanAddState();
		}
		
		if(null != bundle)
		{
			// The flag defaults to true when the extra is absent, and a missing countdown reads as
			// 0, which means no timer; when disabled, state.countdown keeps whatever value it
			// already had.
			countdownEnabled = bundle.getBoolean(GlobalIntf.prefCountdownEnabled, true);
			if(true == countdownEnabled)
			{
				state.countdown = bundle.getInt(GlobalIntf.prefStringCountDownValue);
			}
		}
		
		if(null != bundle)
		{			
			// Extras overwrite the retained fields on every create, and an absent row id becomes
			// INVALID_RECORD.
			state.rowID = bundle.getLong(PassmanDBAdapter.KEY_ROWID, PassmanRecord.INVALID_RECORD);
			state.type = bundle.getInt(PassmanDBAdapter.KEY_TYPE, 0);
			state.login = bundle.getString(PassmanDBAdapter.KEY_LOGIN);
			state.site = bundle.getString(PassmanDBAdapter.KEY_SITE);
			state.password = bundle.getString(PassmanDBAdapter.KEY_PASSWORD);
			state.timestamp = bundle.getString(PassmanDBAdapter.KEY_TIMESTAMP);
			state.note = bundle.getString(PassmanDBAdapter.KEY_NOTE);
			state.used = bundle.getInt(PassmanDBAdapter.KEY_USED);
			state.imgname = bundle.getString(PassmanDBAdapter.KEY_IMGNAME);
		}
		
		((Button)findViewById(R.id.ViewRecordActivity$ImageButtonBack)).setOnClickListener(this);
		((Button)findViewById(R.id.ViewRecordActivity$ImageButtonDelete)).setOnClickListener(this);
		// A site of zero or one character disables browsing; longer ones make the button send
		// RESULT_BROWSE.
		if(1 >= state.site.length())
		{
			((Button)findViewById(R.id.ViewRecordActivity$ImageButtonBrowse)).setEnabled(false);
		}
		else
		{
			((Button)findViewById(R.id.ViewRecordActivity$ImageButtonBrowse)).setOnClickListener(this);
		}
		((Button)findViewById(R.id.ViewRecordActivity$ImageButtonEdit)).setOnClickListener(this);
		
		fillFields();

		//start inactivity timer
		setCountDownTimer();
	}
	
	/**
	 * Three cases: a countdown of 0 cancels and drops any timer; otherwise the timer is created on
	 * first use or cancelled, then started from its full length. For example a countdown of 30
	 * runs for 30000 ms with one-second ticks.
	 */
	protected void setCountDownTimer()
	{
		if(0 == state.countdown && null != countdownTimer)
		{
			countdownTimer.cancel();
			countdownTimer = null;
		}
		//countdown is set: create the timer or restart it
		if(0 != state.countdown)
		{
			if(null == countdownTimer)
			{
				countdownTimer = new InactivityTimer(state.countdown * 1000, 1000);
			}
			else
			{
				countdownTimer.cancel();
			}
			countdownTimer.start();
		}
	}
	
	/**
	 * The timer object is kept, so a later setCountDownTimer can restart it.
	 */
	protected void stopCountDownTimer()
	{
		if(null != countdownTimer)
		{
			countdownTimer.cancel();
		}
	}
	
	protected void fillFields()
	{
		ImageView iv = (ImageView)findViewById(R.id.ViewRecordActivity$ImageViewTitle);
		ImageView pv = (ImageView)findViewById(R.id.ViewRecordActivity$ImageViewPicture);
		
		//pictures
		Bitmap bmp = PassmanBitmapProvider.getThumbnailFromUri(this, state.imgname);
		if(null != bmp)
		{
			iv.setImageBitmap(bmp);
			pv.setImageBitmap(bmp);
		}
		else
		{
			iv.setImageResource(IconResourceManager.icons[state.type]);
			pv.setVisibility(View.GONE);
		}
		
		String str;
		
		// The title falls back to the login when there is no site.
		if(null == state.site || 0 == state.site.length())
		{
			str = state.login;
		}
		else
		{
			str = state.site;
		}
		((TextView)findViewById(R.id.ViewRecordActivity$TextViewTitle)).setText(str);
		
		TextView tv = (TextView)findViewById(R.id.ViewRecordActivity$TextViewLogin);
		tv.setText(state.login);
		tv.setOnLongClickListener(this);
		
		tv = (TextView)findViewById(R.id.ViewRecordActivity$TextViewPassword);
		tv.setText(state.password);
		tv.setOnLongClickListener(this);
		
		((TextView)findViewById(R.id.ViewRecordActivity$TextViewTimestamp)).setText(state.timestamp);
		// The whole note section is hidden when the note is null or empty.
		if(null == state.note || 0 >= state.note.length())
		{
			((LinearLayout)findViewById(R.id.ViewRecordActivity$ViewLinearLayoutNote)).setVisibility(View.GONE);
		}
		else
		{
			((TextView)findViewById(R.id.ViewRecordActivity$TextViewNote)).setText(state.note);			
		}

		// RatingBar shows progress * numStars / max stars; e.g. with five strength labels and ten
		// stars, a progress of 3 fills six stars.
		int numstars = getResources().getStringArray(R.array.passwordstrength).length;
		
		RatingBar rb = (RatingBar)findViewById(R.id.ViewRecordActivity$RatingBarStrength);
		//MAGIC NUMBER - MUST NOT CHANGE THE RATINGBAR'S NUMSTARS, HAS SOMETHING TO DO WITH HALFSTARS
		rb.setMax(numstars);
		rb.setNumStars(10);
		//how strong are we?
		rb.setProgress(PassmanRecord.getPasswordStrength(state.password));
		
		((TextView)findViewById(R.id.ViewRecordActivity$TextViewUsed)).setText(Integer.toString(state.used));
	}

	/**
	 * Any button press counts as activity. A tap that arrives after a button cleared state, while
	 * the screen is closing, is ignored.
	 */
	@Override
	public void onClick(View v)
	{
		if(null == state) return;
		//always reset timer
		setCountDownTimer();
		
		switch(v.getId())
		{
		// Each finishing button sets a result code that tells the calling activity what to do
		// next.
		case R.id.ViewRecordActivity$ImageButtonBack:
			state = null;//important
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.ViewRecordActivity$ImageButtonBrowse:
			state = null;//important
			setResult(PassmanLite.RESULT_BROWSE);
			finish();
			break;
		case R.id.ViewRecordActivity$ImageButtonEdit:
			state = null;//important
			setResult(PassmanLite.RESULT_EDIT);
			finish();
			break;
		// The dialog cannot be cancelled, so one of its two buttons must be pressed; both go to
		// onClick(DialogInterface, int). The timer keeps running while it is shown and can still
		// close the screen.
		case R.id.ViewRecordActivity$ImageButtonDelete:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getApplication().getResources().getString(R.string.areyousuredelete))
				   .setCancelable(false)
			       .setPositiveButton(getApplication().getResources().getString(R.string.yes), this)
			       .setNegativeButton(getApplication().getResources().getString(R.string.no), this);
	    	AlertDialog alert = builder.create();
	    	alert.show();
	    	
	    	break;
		default:
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Yes stops the timer and returns RESULT_DELETE; no counts as activity and restarts the
		// timer.
		if(DialogInterface.BUTTON_POSITIVE == which)
		{
			state = null;//important
			setResult(PassmanLite.RESULT_DELETE);
			stopCountDownTimer();
			finish();
		}
		else
		{
			setCountDownTimer();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Cancelled here so the timer cannot call finish on an activity that is already gone.
		if(null != countdownTimer)
		{
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}	

	/**
	 * Rows pair labels from the viewoptions array with the icons below; getCount is fixed at the
	 * icon count, so only the first two labels appear, at positions 0 and 1, matching the copy
	 * cases in onLongClick.
	 */
	public class LongTapArrayAdapter extends ArrayAdapter<String>
	{
		private int[] resources = 
		{
			R.drawable.black_users,
			R.drawable.black_key
		};
		
		private int maxOptions = resources.length;

		public LongTapArrayAdapter(Context context, int textViewResourceId, String[] objects, boolean showInternet)
		{
			super(context, textViewResourceId, objects);
		}

		@Override
		public int getCount()
		{
			return maxOptions;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;

			// A recycled row is reused; only a missing one is inflated.
			if(null == v)
			{
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.iconchooserlist, null);
			}

			String label = getItem(position);

			if (label != null)
			{
				ImageView iv = (ImageView)v.findViewById(R.id.IconChooserList$ImageView);
				TextView tv = (TextView)v.findViewById(R.id.IconChooserList$TextViewIcon);

				iv.setImageResource(resources[position]);
				tv.setText(label);
			}

			return v;
		}
	}	
	

	/**
	 * Generate dialog for copying when click on label
	 */
	public boolean onLongClick(View v)
	{
		// Returning true marks the long press as handled; with state cleared it is left unhandled.
		if(null == state) return false;
		//reset the inactivity timer
		setCountDownTimer();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		//title
		builder.setTitle(getResources().getString(R.string.choose));

		//menu colection
		final LongTapArrayAdapter adapter = new LongTapArrayAdapter(this,
				R.id.IconChooserList$TextViewIcon,
				getResources().getStringArray(R.array.viewoptions),
				state.site.length() > 0);

		//show items
		builder.setAdapter(adapter, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// The tapped row's position selects which field is copied to the clipboard.
				dialog.cancel();
				switch(which)
				{
				case 0://username
			        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(state.login);
					break;
				case 1://password
			        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(state.password);
					break;
				} //switch
				dialog.dismiss();
			}
		});

		//construct and activate
		AlertDialog alert = builder.create();
		alert.show();

		return true;
	}
	
	/**
	 * Specify action at timeout or single step
	 */
	public class InactivityTimer extends CountDownTimer
	{
		/**
		 * onFinish calls finish without setResult, so the caller gets the default RESULT_CANCELED;
		 * the per-second ticks do nothing.
		 */
		public InactivityTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{
			//maybe finishing this activity here might be
			//too "brutal" for the user - it could go to cancel
			//or try again
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
		}
	}	
} //PassmanEdit
