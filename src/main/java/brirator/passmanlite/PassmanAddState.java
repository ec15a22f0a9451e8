/*
 * Mutable holder for the add/edit screen's record fields, timeout, chosen image URI and
 * image-dialog flag; reset restores blank defaults with an invalid row ID and the custom-icon
 * type.
 */
package brirator.passmanlite;

public class PassmanAddState {
	public long rowID;
	public int type;
	public String site;
	public String login;
	public String password;
	public String note;
	public String timestamp;
	public int used;
	public int countdown;
	public String imgname;
	public boolean pidshowing;
	
	
	public PassmanAddState() {
		reset();
	}
	public void reset() {
		rowID = PassmanRecord.INVALID_RECORD;
		type = IconResourceManager.ID_CUSTOM_ICON;
		site = "";
		login="";
		password = "";
		note = "";
		timestamp = "";
		used = 0;
		countdown = 0;
		imgname = "";
		pidshowing = false;
	}
}
