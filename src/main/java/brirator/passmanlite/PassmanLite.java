/*
 * Runs the main screen of a password manager capped at six records, showing them in a list or a
 * grid. Both adapters share one in-memory list that refreshList reloads from the database whenever
 * it is empty, trims to six rows and sorts. A tap, a long tap and the buttons open other
 * activities, whose results come back to onActivityResult; that method writes to the database and
 * clears the list so the final refreshList reloads it. A PassmanState object survives
 * configuration changes and carries the selected index, the open-dialog flags and any file waiting
 * for a password. Most user actions restart an inactivity timer, and when it runs out the activity
 * posts a notification and finishes itself.
 */
package brirator.passmanlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.GridLayoutAnimationController;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PassmanLite extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, DialogInterface.OnClickListener, AbsListView.OnScrollListener
{

	/**
	 * Result codes that the view activity returns; the ACTIVITY_VIEW branch of onActivityResult
	 * compares resultCode against these.
	 */
	public static final int RESULT_ADD = 1;
	public static final int RESULT_BROWSE = 2;
	public static final int RESULT_DELETE = 3;
	public static final int RESULT_EDIT = 4;

	/**
	 * Request codes passed to startPassmanActivityForResult and switched on in onActivityResult.
	 */
	public static final int ACTIVITY_ADD = 1;
	public static final int ACTIVITY_EDIT = 2;
	public static final int ACTIVITY_SETTINGS = 3;
	public static final int ACTIVITY_VIEW = 4;

	/**
	 * Static fields, replaced on each onCreate; onDestroy closes the database and sets both to
	 * null.
	 */
	public static PassmanDBAdapter passmanDB = null;
	public static GlobalIntf preferences = null;

	protected EnterPinDialog epd = null;
	protected PasswordEnterDialog ped = null;

	/**
	 * Backing list shared by the list and grid adapters. An empty list tells refreshList to reload
	 * from the database, so callers clear it to force a reload.
	 */
	protected ArrayList<PassmanRecord> passmanrecords = null;
	protected PassmanRecord selectedRecord = null;
	protected PassmanFile selectedFile = null;
	protected int selectedGroup = PassmanRecord.INVALID_RECORD;

	protected ListView passmanlist = null;
	protected GridView passmangrid = null;
	protected PasswordListAdapter passlistAdapter = null;
	protected PasswordGridAdapter passgridAdapter = null;
	protected ListAlertDialog lad = null;
	protected PasswordDetailDialog pdd = null;

	protected Button sortbutton = null;
	protected Button addButton = null;
	protected Button settingsButton = null;
	protected Button viewButton = null;
	protected ImageButton searchbutton = null;

	/**
	 * When true, onStop writes the preferences back through SavePreferences.
	 */
	public boolean prefsChanged = false;
	public PassmanState state = null;

	/**
	 * Wrong-PIN attempts left. onCreate resets it to 3, and at 0 the activity finishes and may
	 * wipe the database.
	 */
	public int attempts = 3;

	InactivityTimer inactivity = null;
	protected int countdown = 0;
	/**
	 * When true, InactivityTimer.onFinish does nothing; setCountDownTimer sets it from the
	 * close-enabled preference.
	 */
	public boolean ignorecountdown = true;
	protected PassmanComparator passmanCompare = null;

	AnimationSet scaleImageSet = null;
	LayoutAnimationController	listViewAnimationController = null;
	GridLayoutAnimationController	gridViewAnimationController = null;

	@Override
	/**
	 * Retain data here
	 */
	public Object onRetainNonConfigurationInstance()
	{
    	// Created lazily so that a non-null state is always handed to the next instance.
    	if (state == null)
    		state = new PassmanState();
    	
		return state;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.main);
        
        attempts = 3;
        
    	// After a rotation this returns the object from onRetainNonConfigurationInstance; on a
    	// fresh start it returns null.
    	state  = (PassmanState)getLastNonConfigurationInstance();

    	if (state == null)
    		state  = new PassmanState();

		preferences = new GlobalIntf(this);
		preferences.loadPreferencesFromPrefFile();
		passmanCompare = new PassmanComparator(preferences.orderOptionValue);

		try 
		{
			// An exception here is only printed, so passmanDB keeps whatever value it had before.
			passmanDB = (new PassmanDBAdapter(this)).open();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
        
		sortbutton = (Button)findViewById(R.id.Main$ImageButtonSort);
        sortbutton.setOnClickListener( this );

        addButton = (Button)findViewById(R.id.Main$ImageButtonAdd);
        addButton.setOnClickListener( this );

        settingsButton = (Button)findViewById(R.id.Main$ImageButtonSettings);
        settingsButton.setOnClickListener( this );

        viewButton = (Button)findViewById(R.id.Main$ImageButtonView);
        viewButton.setOnClickListener( this );

        setSortMethod();

        // Both adapters wrap this same list, so a sort or a change shows in whichever view is
        // visible after notifyDataSetChanged.
        passmanrecords = new ArrayList<PassmanRecord>();

		passmanlist = (ListView)findViewById(R.id.ListViewPassword);
		passlistAdapter = new PasswordListAdapter(this, R.layout.passmanlistrow, passmanrecords);
		passmanlist.setAdapter(passlistAdapter);
		passmanlist.setOnItemClickListener(this);
		passmanlist.setOnItemLongClickListener(this);
		passmanlist.setOnScrollListener(this);
		
		passmangrid = (GridView)findViewById(R.id.GridViewPassword);
		passgridAdapter = new PasswordGridAdapter(this, R.layout.passmangridrow, passmanrecords);
		passmangrid.setAdapter(passgridAdapter);
		passmangrid.setOnItemClickListener(this);
		passmangrid.setOnItemLongClickListener(this);
		passmangrid.setOnScrollListener(this);

		
		// Must run after both views are found, because it attaches the layout animation
		// controllers to them.
		prepareAnimations();
        setCountDownTimer();
        
		// The PIN is asked only when the preference is on and this start is not a recreation after
		// alreadyStarted was set. Otherwise setUpActivity runs at once; with a PIN it runs later
		// from the PIN Ok handler.
		if (true == preferences.prefStartupPassword && !state.alreadyStarted) 
		{
			epd = new EnterPinDialog(this);
			epd.show();
		}
		else
			setUpActivity();

    }

	/**
	 * Stop the countdown
	 */
	protected void stopCountDownTimer()
	{
		// Cancels the timer but keeps the object, so the next setCountDownTimer restarts the same
		// timer.
		if (inactivity != null)
			inactivity.cancel();
	}
	
	/**
	 * Set the countdown to close the app
	 */
	protected void setCountDownTimer()
	{
		// Restarting from the full duration is what makes every call an inactivity reset. For
		// example, prefCloseValue 60 gives a 60000 ms timer that ticks each 1000 ms.
		if (inactivity != null)
			inactivity.cancel();
		
		if (preferences != null)
		{
			if (preferences.prefCloseEnabledValue == false)
			{
				ignorecountdown = true;
				inactivity = null; 
			}
			else
			{
				ignorecountdown = false;
				
				// The timer is built once with the duration current at that moment. A changed
				// prefCloseValue takes effect only after inactivity is set to null, which happens
				// in onStop, in onDestroy or when closing is disabled.
				if (inactivity == null)
					inactivity = new InactivityTimer((preferences.prefCloseValue) * 1000, 1 * 1000);
	
				inactivity.start();
			}
		}
	}

	/**
	 * Set up the activity 
	 * Called immediately at start up
	 * or on return from a password
	 */
	protected void setUpActivity()
	{
        setCountDownTimer();
        
	 	refreshList();
		state.alreadyStarted = true;
		
		// Restores the selection by index after a recreation; the bounds check covers a list that
		// has shrunk since then.
		if (state.recordindex >= 0 && state.recordindex < passmanrecords.size())
			selectedRecord = passmanrecords.get(state.recordindex);

		int resID;
		// The button shows the mode the user can switch to: with prefListViewValue false the grid
		// is showing, so the list icon is drawn.
		if (preferences.prefListViewValue == false)
			resID = R.drawable.white_list;
		else
			resID = R.drawable.white_grid;

		viewButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(resID), null, null);

		// Reopens the password dialog after a recreation if a file load or save was still waiting
		// for a password, taking the file from state.
		if (state.passwordshowingload == true || state.passwordshowingsave == true)
		{
			selectedFile = state.pfile;
			ped = new PasswordEnterDialog(this);
			ped.show();
		}
	}

	/**
	 * Sets up the menu options for the activity
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
    {
		setCountDownTimer();

 		// Each item id is the string resource id itself, and onOptionsItemSelected matches on it.
 		menu.add (0, R.string.add, 0, R.string.add).setIcon(android.R.drawable.ic_menu_add);
		menu.add (0, R.string.settings, 0, R.string.settings).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add (0, R.string.info, 0, R.string.info).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add (0, R.string.exit, 0, R.string.exit).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		
		return true;
	}

	/**
	 * Called when options menu selection is made
	 */
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
	{
		setCountDownTimer();

      switch (item.getItemId())
	  {
 		 case (R.string.add):
		 {			
			Intent intent = new Intent(this, PassmanAdd.class);
		    startPassmanActivityForResult(intent, ACTIVITY_ADD );
			return true;
		 }
	  		
		 case ( R.string.settings ):
         {
			Intent intent = new Intent().setClass(this, SettingsActivity.class);
	        startPassmanActivityForResult(intent, ACTIVITY_SETTINGS );
			return true;           
         }
			
	 	 case (R.string.exit):
         {
			// Clearing alreadyStarted makes the next onCreate ask for the PIN again.
			state.alreadyStarted = false;
			finish();
			return true;           
         }	  	

		 case (R.string.info):
		 {			
			showInfoDialog();
	        return true;
		 }
	   }

		return super.onContextItemSelected( item );
    }

   //Show the view/record activity when item is clicked
   public void onItemClick(AdapterView<?> arg0, View view, int position, long id) 
   {
		// The index is stored in state first so the selection survives a rotation while the view
		// activity is open.
		state.recordindex = position;
       
		showViewRecordActivity(null, position);
   }
   
   //Show dialog option to the user
   public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) 
   {
		state.recordindex = position;
		selectedRecord = passmanrecords.get(state.recordindex);
		setCountDownTimer();
	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.choose));
        // The final argument hides the browse option when the site is empty, so
        // LongTapArrayAdapter reports 5 options instead of 6.
        builder.setAdapter(new LongTapArrayAdapter(this,R.id.IconChooserList$TextViewIcon,getResources().getStringArray(R.array.recordoptions), selectedRecord.site.length() > 0), new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
           	 	dialog.cancel();
           	 	
            	// which is the position in the recordoptions array and in the icon table: 0 view,
            	// 1 edit, 2 delete, 3 copy login, 4 copy password, 5 browse.
            	switch (which)
            	{
            		case 0:
            	    {
            			showViewRecordActivity(null, state.recordindex);
            			break;
            	    }
            		case 1:
            			showEditRecordActivity(selectedRecord );
	    				break;
            		case 2:
            			deleteRecord(selectedRecord );
	    		    	refreshList();
	    				break;
            		case 3:
            		{
    					ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
    					cm.setText(selectedRecord.login);
	    				break;
            		}
            		case 4:
            		{
    					ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
					    cm.setText(selectedRecord.password);
	    				break;
            		}
	    				
            		case 5:
            	    {
            			showBrowserActivity(selectedRecord );
            			break;
            	    }
            	}
           	 	
           	    dialog.dismiss();
            }
        });
        
        AlertDialog alert = builder.create();
        alert.show();
					
		return true;
   }
    
	protected void refreshList()
	{

		selectedRecord = null;
	
		// Reloads from the database only when the list is empty; otherwise the in-memory records,
		// with their not-yet-saved use counts, are kept.
		if (passmanrecords.size() == 0)
			passmanDB.getAllRecords(passmanrecords, preferences.orderOptionValue);

		//Delete all but six records
		if (passmanrecords.size() > 6)
		{
			for( int i = passmanrecords.size() - 1; i >= 6; i--)
			{
				passmanDB.deleteRecord(passmanrecords.get(i).rowID);
				passmanrecords.remove(i);
				
			}
		}
		
		//Toggle from list view to grid view and visa versa
		if (true == preferences.prefListViewValue)
		{		
			// Visibility is swapped only when the wrong view is showing; the visible view is then
			// animated and sorted every time.
			if (View.GONE != passmangrid.getVisibility())
			{
				passmangrid.setVisibility(View.GONE);
				passmanlist.setVisibility(View.VISIBLE);
				viewButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.white_grid), null, null);
			}
			passmanlist.startLayoutAnimation();
		    // ArrayAdapter.sort reorders the shared list in place, so the grid adapter sees the
		    // same order.
		    passlistAdapter.sort(passmanCompare);
			passlistAdapter.notifyDataSetChanged();
			
		}
		else
		{
			if (View.GONE != passmanlist.getVisibility())
			{
				passmanlist.setVisibility(View.GONE);
				passmangrid.setVisibility(View.VISIBLE);
				viewButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.white_list), null, null);
			}
			passmangrid.startLayoutAnimation();
			passgridAdapter.sort(passmanCompare);
			passgridAdapter.notifyDataSetChanged();
		}
			
	}

   protected void deleteRecord(PassmanRecord pr)
   {
	   // The record leaves the list only when the database reports that the delete succeeded.
	   if (passmanDB.deleteRecord(pr.rowID))
		   passmanrecords.remove(pr);
   }

    //Receive here after selecting dialog or an activity termination
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Bundle result = null;
		boolean ret = false;

		switch( requestCode )
		{
			case ACTIVITY_ADD:
			case ACTIVITY_EDIT:
			{
                // The returned extras are read only on RESULT_OK; a cancelled add or edit changes
                // nothing here.
                if (Activity.RESULT_OK == resultCode )
				{
					result = data.getExtras();
					PassmanRecord tmp = new PassmanRecord(result);
					tmp.changed = true;
					// Use counts raised by viewing are written back before the list is cleared.
					passmanDB.updateAllRecords(passmanrecords.iterator());
					// An edit updates the row by rowID, and an add inserts a new row.
					if( ACTIVITY_EDIT == requestCode )
						ret = passmanDB.updateRecord(tmp.rowID, tmp, true );
					else
					{
						tmp.changed = true;
						ret = passmanDB.insertRecord(tmp);
					}
						
                	// On success the list is cleared so the refreshList at the end reloads it from
                	// the database, including the new or changed row.
                	if (true == ret)
                		passmanrecords.clear();
					// Shows Error003 when the write returned true and Error002 otherwise.
					if( true == ret )
						Toast.makeText(this, getResources().getString(R.string.Error003), Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(this, getResources().getString(R.string.Error002), Toast.LENGTH_SHORT).show();
				}
    			break;
			}
			
			case ACTIVITY_SETTINGS:
			{
				switch(  resultCode )
				{

					//Delete all records
					case SettingsActivity.RESULT_DELETE_DATABASE:
					{
						// Shows Error005 when there is no database or nothing was deleted, and
						// Error004 otherwise. The list is cleared either way.
						if (passmanDB == null || passmanDB.deleteAllRecords() <= 0) 
							Toast.makeText(this, getResources().getString(R.string.Error005), Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(this, getResources().getString(R.string.Error004), Toast.LENGTH_SHORT).show();

						passmanrecords.clear();
						break;
					}

					//Save records to file
					case SettingsActivity.RESULT_SAVE_DATABASE:
					{
                        result = data.getExtras();
                        selectedFile = new PassmanFile(result);
                        // An encrypted file needs a password first. The flags and the file go into
                        // state so the dialog survives a rotation, and the Ok handler reads them
                        // to choose between saving and loading.
                        if (selectedFile != null && selectedFile.encrypted == true)
                        {
                            state.passwordshowingload = false;
                            state.passwordshowingsave = true;
                            state.pfile = selectedFile;
                            
                            ped = new PasswordEnterDialog(this);
                            ped.show();
                        }
                        else
                            saveToFile(selectedFile, null);
                        break;
					}

					//Load records from file
					case SettingsActivity.RESULT_IMPORTFILE:
					{
						result = data.getExtras();
						selectedFile = new PassmanFile(result);

						if (selectedFile != null && selectedFile.encrypted == true)
						{
							state.passwordshowingload = true;
							state.passwordshowingsave = false;
							state.pfile = selectedFile;
							
							ped = new PasswordEnterDialog(this);
							ped.show();
						}
						else
							loadFromFile(selectedFile, null);

						break;
					}

				}
				break;
			}

			case ACTIVITY_VIEW:
			{
				// The view activity reports the action picked there, and it is applied to the
				// selectedRecord set by showViewRecordActivity.
				if( RESULT_EDIT == resultCode )
					showEditRecordActivity(selectedRecord );
                if( PassmanLite.RESULT_DELETE == resultCode )
		    	{
		    		deleteRecord(selectedRecord );
	        		refreshList();
		    	}
                if( PassmanLite.RESULT_BROWSE == resultCode )
            	    showBrowserActivity(selectedRecord);
			}

		}

        // Runs for every request code, restarting the timer that startPassmanActivityForResult
        // stopped.
        setCountDownTimer();
		refreshList();
	}

	/**
	 * Reads the file into a temporary list. On success it inserts those rows, writes back the
	 * in-memory changes and reloads, and the reload trims everything to six. The pending-file
	 * state is cleared whether or not the load worked, and nothing happens when passmanrecords is
	 * null.
	 */
	protected boolean loadFromFile(PassmanFile pfile, String password)
	{
		boolean ret = false;
		FileManager fm = new FileManager( this );
		ArrayList<PassmanRecord> array = new ArrayList<PassmanRecord>();
		
		if (passmanrecords != null)
		{
			// The progress dialog is shown and dismissed around a synchronous load on the same
			// thread.
			ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), true);

			ret = fm.loadFromFile(pfile, password, array );

			if (ret)
			{
				passmanDB.insertRecords( array.iterator() );
				passmanDB.updateAllRecords( passmanrecords.iterator() );
				passmanrecords.clear();
				setCountDownTimer();
				refreshList();
			}
			else
				Toast.makeText(this, R.string.Error008, Toast.LENGTH_SHORT).show();

			state.pfile = null;
			state.passwordshowingload = false;
			dialog.dismiss();
		}
		
		return ret;
	}

	/**
	 * Writes the current in-memory list, which holds at most six records, and shows Error007 when
	 * the save returns true and Error006 when it returns false. The pending-save state is cleared
	 * either way.
	 */
	protected boolean saveToFile(PassmanFile pfile, String password)
	{
		FileManager fm = new FileManager( this );
		ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getString(R.string.saving), true);
		boolean ret = false;

		ret = fm.saveToFile( pfile, passmanrecords, password);
		
		if (ret)
			Toast.makeText(this, R.string.Error007, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this, R.string.Error006, Toast.LENGTH_SHORT).show();
		
		state.pfile = null;
		state.passwordshowingsave = false;
        setCountDownTimer();
		dialog.dismiss();

		return ret;
	}

	public boolean showBrowserActivity(PassmanRecord selected )
	{
		boolean ret = true;
		
		if( selected != null && selected.site != null)
		{
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + selected.site));
			startActivity(myIntent);
		}
		else
			ret = false;
		
		return ret;
	}

	
	/**
	 * Returns false, without starting anything, when no record is given.
	 */
	public boolean showEditRecordActivity( PassmanRecord selected )
	{
		
		boolean handled = true;
		
		if( selected == null )
			handled = false;
		else
		{
			Intent intent = new Intent(this, PassmanAdd.class);
			// The "edit" extra plus the record's fields set this request apart from an add, which
			// sends no record.
			intent.putExtra("edit", true );
			selected.addToIntent(intent);
			startPassmanActivityForResult(intent, ACTIVITY_EDIT );
		}
		
		return handled;
	}
	
	/**
	 * With a null record, the record is looked up by position in the visible view. An index past
	 * the end clears recordindex and returns false.
	 */
	public boolean showViewRecordActivity( PassmanRecord selected, int index )
	{
		
		if( selected == null )
		{
            selectedRecord = null;
            
			if (true == preferences.prefListViewValue)
			{
				if (index < passmanlist.getCount())
			 		selectedRecord = (PassmanRecord)passmanlist.getItemAtPosition(index);
			}
			
			if (false == preferences.prefListViewValue)
			{
				if (index < passmangrid.getCount())
			 		selectedRecord = (PassmanRecord)passmangrid.getItemAtPosition(index);
			}

			if (selectedRecord == null)
			{
            	state.recordindex = -1;
				return false;
			}
		}
		else
			selectedRecord = selected;
		
		state.recordindex = index;
		Intent intent = new Intent(this, PassmanEdit.class);
		// The use count is bumped and the record marked changed. onDestroy, loadFromFile and a
		// successful add or edit write these changes back through updateAllRecords.
		selectedRecord.changed = true;
		selectedRecord.used++;
		selectedRecord.addToIntent(intent);
		startPassmanActivityForResult(intent, ACTIVITY_VIEW );
		
		return true;
	}
	
    /**
     * Looks the record up in the list view only, whatever mode is showing.
     */
    public void showDetailRecord( int index )
    {
        if( index < passmanlist.getCount())
		{
		 	selectedRecord = (PassmanRecord)passmanlist.getItemAtPosition(index);
		 	pdd = new PasswordDetailDialog(this, selectedRecord, 0);
		 	state.detailshowing = true;
		 	state.recordindex = index;

		 	
		 	pdd.setOwnerActivity(this);
		 	pdd.show();
		}
    }

	// Used when a button is tapped
	public void onClick(View v)
	{
		// One handler serves the main buttons and the buttons of the dialogs that use this
		// activity as their listener, so the ids of several layouts are mixed here.
		int resId = v.getId();
		Intent intent = null;

        setCountDownTimer();
        
		switch( resId )
		{

			case R.id.Main$ImageButtonAdd:
			{
				// Adding is refused once the list holds six records.
				if (passmanrecords.size() < 6)
				{
					Intent myIntent = new Intent(this, PassmanAdd.class);
					startPassmanActivityForResult(myIntent, ACTIVITY_ADD );
				}
				else
					Toast.makeText(this, "PassmanLite is limited to 6 records", Toast.LENGTH_LONG).show();
				break;
			}

			case R.id.Main$ImageButtonView:
			{
				// Flips the mode and lets refreshList swap the views; prefsChanged makes onStop
				// save the new mode.
				preferences.prefListViewValue = !preferences.prefListViewValue;
				prefsChanged = true;
				refreshList();
				break;
			}

			case R.id.Main$ImageButtonSettings:
			{
				intent = new Intent().setClass(this, SettingsActivity.class);
		        startPassmanActivityForResult(intent, ACTIVITY_SETTINGS );
				// Returns directly, skipping the ladshowing sync at the end of the method.
				return;
			}
			
			case R.id.Main$ImageButtonSort:
			{
				chooseSortMethodDialog();
				prefsChanged = true;
				break;
			}

			case R.id.PasswordEnterDialog$ButtonOk:
			{
				String password = "";

				password = ped.passwordEditText.getText().toString();
				
				// An empty password cancels the pending operation by clearing both flags, so
				// neither branch below runs.
				if (password == null || password.length() == 0)
				{
					state.passwordshowingload = false;
					state.passwordshowingsave = false;
					state.pfile = null;
				}
				
				if (true == state.passwordshowingload)
					loadFromFile(state.pfile, password);
	    
				if (true == state.passwordshowingsave)
				    saveToFile(state.pfile, password);

				
				ped.dismiss();
				ped = null;
				
                break;
				
			}

			case R.id.PasswordEnterDialog$ButtonCancel:
			{
				
				ped.dismiss();	
				ped = null;

				state.passwordshowingload = false;
				state.passwordshowingsave = false;
				state.pfile = null;
			    
				break;

			}
					
			case R.id.PinEnterDialog$ButtonOk:
			{
				boolean passed = false;
				
				// The typed text must equal the stored PIN exactly.
				if (true == epd.passwordEditText.getText().toString().equals(preferences.prefPassword))
					passed = true;
					
				if (true == passed)
				{
					setUpActivity();			
					epd.dismiss();
				}
				else
				{
					// Each miss lowers the count and shows how many tries remain: 3 becomes 2,
					// then 1, then 0, which ends the app below.
					attempts--;
					Toast.makeText(this, getResources().getString(R.string.wrongpassword) + " " +  	Integer.toString(attempts), Toast.LENGTH_LONG).show();
				}	

				if (0 == attempts)
				{
					epd.dismiss();

					// With auto-destruction on, running out of attempts also deletes every record
					// before the activity finishes.
					if (true == preferences.prefAutoDestructionValue)
					{
						passmanDB.deleteAllRecords();
						Toast.makeText(this, getResources().getString(R.string.deletedatabase), Toast.LENGTH_LONG).show();
					}

					finish();
				}

				break;
			}
			
			case R.id.PasswordDetailDialog$ButtonClose:
			{
				pdd.dismiss();
				state.detailshowing = false;
				pdd = null;
				break;
			}
				
			case R.id.ListContextDialog$ButtonCancel:
			{
				lad.dismiss();
				state.ladshowing = false;
				lad = null;
				break;
			}

			case R.id.ListContextDialog$ButtonDelete:
			{
				lad.dismiss();
				state.ladshowing = false;
				lad = null;
				deleteRecord(selectedRecord );
				refreshList();
				break;
			}
			
			case R.id.ListContextDialog$ButtonEdit:
			{

				state.ladshowing = false;
				lad.dismiss();
				lad = null;

				intent = new Intent(this, PassmanAdd.class);
				intent.putExtra("edit", true );
				selectedRecord.addToIntent(intent);
				startPassmanActivityForResult(intent, ACTIVITY_EDIT );
				break;
			}

			case R.id.ListContextDialog$ButtonView:
			{

				state.ladshowing = false;
				lad.dismiss();
				lad = null;

				showViewRecordActivity(null, state.recordindex );
				break;
			}

			case R.id.ListContextDialog$ButtonBrowse:
			{
				lad.dismiss();
				state.ladshowing = false;
				lad = null;
				
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + selectedRecord.site ));
				startActivity(myIntent);
                break;
			}
					
			default:
				Toast.makeText(this, "Click event from uknown resource", Toast.LENGTH_SHORT).show();
				break;
		}

		// Keeps the state flag in line with the dialog field whichever case ran.
		if (lad == null)
			state.ladshowing = false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Pressing Back clears alreadyStarted, so the next launch asks for the PIN again.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		      state.alreadyStarted = false;

		//Reset the inactivity countdown
        setCountDownTimer();
		
		return super.onKeyDown(keyCode, event);
	}

	protected void showInfoDialog()
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("(c) Sample Studio 2010\nIcons (c) iconmaker.example")
			   .setIcon(R.drawable.icon)
		       .setTitle(R.string.passman)
		       .setCancelable( false )
		       .setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() 
		        {
		               public void onClick(DialogInterface dialog, int id)
		               {
		                    dialog.dismiss();
		               }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();
    }
    	
    protected void SavePreferences()
    {
    	preferences.SavePreferences();        	
    }


	/**
	 * Counts down the inactivity period and closes the activity when it ends.
	 */
	public class InactivityTimer extends CountDownTimer {

		public InactivityTimer(long millisInFuture, long countDownInterval) {
		
		super(millisInFuture, countDownInterval);
	
		}
	
		@Override
		//Don't need
		public void onTick(long millisUntilFinished)
		{
		}
	
		@Override
		/**
		 * Issue a notification and close the application
		 */
		public void onFinish()
		{
		// Acts only while closing is enabled; it posts a notification and then finishes the
		// activity.
		if (ignorecountdown == false)
			{
			  int icon = R.drawable.icon;
			  CharSequence tickerText = getResources().getString(R.string.passman);
			  long when = System.currentTimeMillis();

			  CharSequence contentTitle = getResources().getString(R.string.passman);
			  CharSequence contentText = getResources().getString(R.string.closepassman);
			  Intent notificationIntent = null;
			  PendingIntent contentIntent = PendingIntent.getActivity(PassmanLite.this, 0, notificationIntent, 0);

			  Notification notification = new Notification(icon, tickerText, when);
			  notification.setLatestEventInfo(PassmanLite.this, contentTitle, contentText, contentIntent);

			  String ns = Context.NOTIFICATION_SERVICE;
			  NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
			  // A fixed id means a later timeout replaces the same notification instead of adding
			  // another.
			  final int NOTIFICATION_ID = 1;

			  mNotificationManager.notify(NOTIFICATION_ID, notification);

			  PassmanLite.this.finish();
			}
		}
	}

	//When the activity is stopped
    @Override
    protected void onStop()
    {
		super.onStop();
        
        // The timer is thrown away rather than paused, so the next setCountDownTimer builds a new
        // one from the current preferences.
        if (inactivity != null)
        {
        	inactivity.cancel();
        	inactivity = null;
        }

		if (true == prefsChanged)
			SavePreferences();
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (inactivity != null)
		{
			inactivity.cancel();
			inactivity = null;
		}

		// Writes back the changed use counts; this must come before close.
		passmanDB.updateAllRecords(passmanrecords.iterator());
		passmanDB.close();
		passmanDB = null;
		preferences = null;
		
		if (passmanrecords != null)
			passmanrecords.clear();

		if (lad != null)
		{
			lad.dismiss();
			lad = null;
		}

		if (pdd != null)
		{
			pdd.dismiss();
			pdd = null;
		}
	}

	protected void setSortMethod()
	{
		// Points the comparator at the current order; it must run before refreshList for the new
		// order to apply.
		passmanCompare.setSortMethod(preferences.orderOptionValue);
	}	

	protected void chooseSortMethodDialog()
    {    		
	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  
      builder.setTitle(R.string.sortingmethod);
      // The current order is checked, and the choice arrives in onClick(DialogInterface, int)
      // because this activity is the listener.
      builder.setSingleChoiceItems(R.array.sortoptions, preferences.orderOptionValue, this);
      
      AlertDialog alert = builder.create();
      alert.show();
    }

   	//Sort method chosen in the dialog
   	public void onClick(DialogInterface dialog, int which)
   	{
    	// The position in the sortoptions array becomes the stored order value.
    	preferences.orderOptionValue = which;
		prefsChanged = true;
		dialog.dismiss();

		setSortMethod();
		refreshList();
	}

	//Stops the countdown and passes the countdown settings on to the started activity
	protected void startPassmanActivityForResult(Intent i, int requestcode)
	{
		stopCountDownTimer();

		if( i != null )
		{
			// The countdown settings go with the intent as extras under GlobalIntf's key names.
			i.putExtra(GlobalIntf.prefCountdownEnabled, preferences.prefCountDownEnabledValue);
			i.putExtra(GlobalIntf.prefStringCountDownValue, preferences.prefCountDownValue);
			startActivityForResult( i, requestcode );
		}
	}

	/**
	 * Both views share one set: a 200 ms fade from 0 to 1 alpha and a 200 ms slide down from one
	 * own height above. The list delay of 0.4 starts each row 80 ms after the one before; the grid
	 * uses 0.2 for columns and rows, row first.
	 */
	private void prepareAnimations()
	{
		AnimationSet listViewAnimationSet = new AnimationSet(true);
		Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
		animation1.setDuration(200);
		listViewAnimationSet.addAnimation(animation1);
		Animation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f);
		animation2.setDuration(200);
		listViewAnimationSet.addAnimation(animation2);
		listViewAnimationController = new LayoutAnimationController(listViewAnimationSet,0.4f);
		passmanlist.setLayoutAnimation(listViewAnimationController);

		gridViewAnimationController = new GridLayoutAnimationController(listViewAnimationSet, 0.2f, 0.2f);
		gridViewAnimationController.setDirectionPriority(GridLayoutAnimationController.PRIORITY_ROW);
		passmangrid.setLayoutAnimation(gridViewAnimationController);

	}

	/**
	 * Supplies the long-tap options, pairing each label with the icon at the same position.
	 */
	public class LongTapArrayAdapter extends ArrayAdapter<String> {

        private int[] resources = 
        {  	
             R.drawable.black_eye,
             R.drawable.black_pencil,
             R.drawable.black_trash,
             R.drawable.black_users,
             R.drawable.black_key,
             R.drawable.black_globe
        };

        private int maxOptions = resources.length;
    
        public LongTapArrayAdapter(Context context, int textViewResourceId,  String[] objects, boolean showInternet) 
        {
            super(context,  textViewResourceId, objects);
        
            // Without a site the count drops from 6 to 5, so the last option, browse, is never
            // shown.
            maxOptions = (showInternet) ? resources.length : resources.length - 1; 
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

            String label;
            
            // A recycled row is reused, and a new one is inflated only when none is given.
            if (v == null) 
            {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.iconchooserlist, null); 
            }

            label = getItem(position);
                
            if ( label != null)
            {
                ImageView iv = (ImageView) v.findViewById(R.id.IconChooserList$ImageView);
                TextView tv = (TextView) v.findViewById(R.id.IconChooserList$TextViewIcon);
                        
                // The icon table must stay in the same order as the recordoptions strings, because
                // both are indexed by position.
                iv.setImageResource( resources[ position ] );
                tv.setText(label);
            }
                
            return v;
        }
     }

	//Scrolling resets the inactivity countdown
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
	{
        // Every scroll callback restarts the inactivity timer.
        setCountDownTimer();
	}

	//Don't use yet
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

}
