/*
 * Asks for the password of an encrypted file. Both buttons report clicks to the owning
 * PassmanLite, which reads the public entry field.
 */
package brirator.passmanlite;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

/**
 * Dialog for receiving password input
 *
 */
public class PasswordEnterDialog extends Dialog 
{
	Button okButton = null;
	public EditText passwordEditText = null;
	PassmanLite parent = null;

	public PasswordEnterDialog(PassmanLite context) {
		super(context);		
		parent = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passwordenterdialog);
		
		if (parent != null)
		{
			((Button) findViewById(R.id.PasswordEnterDialog$ButtonOk)).setOnClickListener(parent);
			((Button) findViewById(R.id.PasswordEnterDialog$ButtonCancel)).setOnClickListener(parent);	
		}
		
		passwordEditText = (EditText) findViewById(R.id.PasswordEnterDialog$EditTextPin);
		setTitle(R.string.fileencrypted);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Consumes a Back press that is not a key repeat, so Back does not close the dialog and
		// the user answers through Ok or Cancel.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 ){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
