/*
 * A themed dialog of action buttons for a list entry. Each button's clicks go to the owner
 * activity, which must implement View.OnClickListener or onCreate fails with ClassCastException.
 * The browse button is wired up only when showBrowse was passed in; otherwise it is removed from
 * the layout.
 */
package brirator.passmanlite;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ListAlertDialog extends Dialog
{
	PassmanLite thisContext = null;
	
	Button view = null;
	Button delete = null;
	Button edit = null;
	Button cancel = null;
	Button browse = null;
	
	/**
	 * Read only in onCreate, so it must be set through the constructor before the dialog is first
	 * created.
	 */
	boolean showBrowse = false;

	
	public ListAlertDialog(PassmanLite context, boolean showBrowse) 
	{
		super(context, R.style.PassmanDialog);
		thisContext = context;
		this.showBrowse = showBrowse;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.setContentView( R.layout.listcontextdialog );
		
		// findViewById only finds these buttons after setContentView above has inflated
		// listcontextdialog.
		view = (Button) findViewById(R.id.ListContextDialog$ButtonView);
        // One handler, the owner activity, serves every button, so the activity rather than this
        // dialog decides what each press does.
        view.setOnClickListener((View.OnClickListener) getOwnerActivity() );        
        
        delete = (Button) findViewById(R.id.ListContextDialog$ButtonDelete);
        delete.setOnClickListener((View.OnClickListener) getOwnerActivity() );

        edit = (Button) findViewById(R.id.ListContextDialog$ButtonEdit);
        edit.setOnClickListener((View.OnClickListener) getOwnerActivity() );

        cancel = (Button) findViewById(R.id.ListContextDialog$ButtonCancel);
        cancel.setOnClickListener((View.OnClickListener) getOwnerActivity() );

        browse = (Button) findViewById(R.id.ListContextDialog$ButtonBrowse);
        if( showBrowse )
        {
        	 browse.setOnClickListener((View.OnClickListener) getOwnerActivity() );
        	 // Enables the button explicitly instead of depending on its state in the layout.
        	 browse.setEnabled( true );
        }        
        else
        {
        	// GONE also frees the button's space. The button gets no listener in this branch.
        	browse.setVisibility( View.GONE );
        }
		
	}

}
