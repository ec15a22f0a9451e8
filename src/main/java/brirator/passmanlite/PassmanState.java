/*
 * Holds mutable flags for which dialogs and sub-screens are showing, plus the current file and
 * record index. Every field starts false, null or -1; PasswordDetailDialog.dismiss clears
 * detailshowing.
 */
package brirator.passmanlite;

/**
 * Data class representing current state
 */
public class PassmanState {
	public boolean alreadyStarted = false;
	public boolean ladshowing = false;
	public boolean passwordshowingload = false; 
	public boolean passwordshowingsave = false;
	public PassmanFile pfile = null; 
	
	public boolean detailshowing = false;
	public int recordindex = -1;
	public boolean subactivityshowing = false;
	
	public PassmanState(){
		alreadyStarted = false;
		ladshowing = false;		
		detailshowing = false;
		recordindex = -1;
		subactivityshowing = false;
		passwordshowingload = false;
		pfile = null; 
	}
}
