/*
 * Shows a PIN entry dialog whose OK button reports clicks to the owning PassmanLite activity,
 * which reads the entered text through the public passwordEditText field.
 */
package brirator.passmanlite;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

public class EnterPinDialog extends Dialog
{   
	Button okButton = null;
	public EditText passwordEditText = null;
	PassmanLite parent = null;
	
	public EnterPinDialog(PassmanLite context)
	{
		super(context);
		parent = context;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinenterdialog);
		
		// These views exist only once onCreate has run, so passwordEditText stays null until the
		// dialog is first shown.
		okButton = (Button)findViewById(R.id.PinEnterDialog$ButtonOk);
		okButton.setOnClickListener(parent);
		
		passwordEditText = (EditText)findViewById(R.id.PinEnterDialog$EditTextPin);
		
		setTitle(R.string.enterpin);
	}
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for an initial Back press marks it handled so Dialog's own Back handling
        // never sees it; auto-repeats and other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            return true; // pretend we've processed it
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
