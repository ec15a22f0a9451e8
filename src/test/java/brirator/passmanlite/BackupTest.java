/*
 * Exercises backup, restore and delete-all through the Database tab of the settings screen. Each
 * action starts with a tap on a newly opened settings screen. Once that screen's result is handed
 * back, PassmanLite writes or reads the backup file, shows a toast, or asks for a password in a
 * PasswordEnterDialog. The tests check the files directly, in the app's private files and on
 * external storage. They read encrypted files back with AES to prove what was written.
 */
package brirator.passmanlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class BackupTest extends AppTestCase {

	/**
	 * The backup file in the app's private files directory, under the name FileManager gives.
	 */
	private File onPhone() {
		return main.getFileStreamPath(FileManager.getFileName());
	}

	/**
	 * The same file name under external storage; tests that use it first mark that storage as
	 * mounted.
	 */
	private static File onSd() {
		return new File(Environment.getExternalStorageDirectory(), FileManager.getFileName());
	}

	/** Taps a button of the settings screen's Database tab, encrypting backups first if asked. */
	private SettingsActivity database(int button, boolean encrypt) {
		SettingsActivity settings = settings();
		if (encrypt)
			((CheckBox) settings.findViewById(R.id.SettingsTabLayout$CheckBoxEncrypt)).setChecked(true);
		// Tab 1 holds the Database buttons, so it is selected before the click.
		settings.tabHost.setCurrentTab(1);
		click(settings, button);
		// Buttons that close the settings screen leave the work to PassmanLite, so their result
		// must be delivered before any toast or file can be checked. Restore buttons keep the
		// screen open with a file chooser instead.
		if (settings.isFinishing())
			returnTo(settings);
		return settings;
	}

	/**
	 * Opens the chooser of the given restore button and picks the file at that row. Only then is
	 * the settings result delivered, since picking is what closes the screen.
	 */
	private void restore(int button, int file) {
		SettingsActivity settings = database(button, false);
		pick(file);
		returnTo(settings);
	}

	/**
	 * Fills the password prompt shown for an encrypted backup or restore, then taps OK or Cancel
	 * on it.
	 */
	private void password(String password, int button) {
		PasswordEnterDialog dialog = (PasswordEnterDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.PasswordEnterDialog$EditTextPin)).setText(password);
		dialog.findViewById(button).performClick();
		idle();
	}

	@Test
	public void backupToThePhoneWritesTodaysFileWithEveryRecord() throws Exception {
		start();
		add(1, "mail.org", "me", "pw");
		add(1, "home.org", "you", "pw2");
		database(R.id.DatabaseTabLayout$ButtonBackuptoFile, false);
		assertEquals("Backup saved", toast());
		String xml = new String(Files.readAllBytes(onPhone().toPath()), "UTF-8");
		assertTrue(xml.contains("<DATABASE>"));
		// Splitting on the tag yields one more piece than there are tags: two records give three
		// pieces, so 3 - 1 = 2.
		assertEquals(2, xml.split("<RECORD>").length - 1);
		assertTrue(xml.contains("<site>mail.org</site>"));
		assertTrue(xml.contains("<login>you</login>"));
	}

	@Test
	public void encryptedBackupToTheSdCardNeedsItsPassword() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		add(1, "mail.org", "me", "pw");
		database(R.id.DatabaseTabLayout$ButtonBackuptoSD, true);
		// An empty password and a cancelled prompt must both leave no file on the SD card; the
		// check after the cancel covers both attempts.
		password("", R.id.PasswordEnterDialog$ButtonOk);
		database(R.id.DatabaseTabLayout$ButtonBackuptoSD, true);
		password("secret", R.id.PasswordEnterDialog$ButtonCancel);
		assertFalse(onSd().exists());

		database(R.id.DatabaseTabLayout$ButtonBackuptoSD, true);
		password("secret", R.id.PasswordEnterDialog$ButtonOk);
		assertEquals("Backup saved", toast());
		byte[] file = Files.readAllBytes(onSd().toPath());
		// The raw bytes lack the plain DATABASE tag, yet decoding with the same password gives the
		// XML back.
		assertFalse(new String(file, "UTF-8").contains("DATABASE"));
		assertTrue(new String(new AES("secret").Decode(file), "UTF-8").contains("<login>me</login>"));
	}

	@Test
	public void backupWithoutRecordsFails() {
		start();
		// With no records the backup fails and no phone file is created.
		database(R.id.DatabaseTabLayout$ButtonBackuptoFile, false);
		assertEquals("Backup failed", toast());
		assertFalse(onPhone().exists());
	}

	@Test
	public void restoreFromThePhoneAddsTheRecordsUpToSix() {
		start();
		// Four records are backed up; restoring them on top of the same four stops at six, the
		// app's record limit.
		for (int i = 0; i < 4; i++)
			add(1, "site" + i + ".org", "me", "pw");
		database(R.id.DatabaseTabLayout$ButtonBackuptoFile, false);

		SettingsActivity settings = database(R.id.DatabaseTabLayout$RestoreFromFile, false);
		ListAdapter files = alert().getListView().getAdapter();
		assertEquals(1, files.getCount());
		View row = files.getView(0, null, alert().getListView());
		// An unencrypted phone backup shows the unlock icon and hides the storage icon in its
		// chooser row.
		assertEquals(R.drawable.unlock, iconOf(row.findViewById(R.id.FileChooserListRowLinearLayout$ImageViewLock)));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.FileChooserListRowLinearLayout$ImageViewStorage).getVisibility());
		pick(0);
		returnTo(settings);
		assertEquals(6, main.passmanlist.getAdapter().getCount());
		assertEquals(6, stored().size());
	}

	@Test
	public void restoreWithoutABackupSaysSo() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		database(R.id.DatabaseTabLayout$RestoreFromFile, false);
		// Both the phone and the SD restore buttons report a missing backup in an alert instead of
		// a file list.
		assertEquals("No backup available", shadowOf(alert()).getMessage());
		database(R.id.DatabaseTabLayout$RestoreFromSD, false);
		assertEquals("No backup available", shadowOf(alert()).getMessage());
	}

	@Test
	public void deleteAllRemovesEveryRecord() {
		start();
		add(1, "mail.org", "me", "pw");
		add(1, "home.org", "you", "pw");
		database(R.id.DatabaseTabLayout$ButtonDeleteDatabase, false);
		assertEquals("All records deleted", toast());
		assertEquals(0, main.passmanlist.getAdapter().getCount());
		assertEquals(0, stored().size());
		// A second delete-all with nothing stored reports that instead.
		database(R.id.DatabaseTabLayout$ButtonDeleteDatabase, false);
		assertEquals("No records to delete", toast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anEncryptedBackupOnTheSdCardBringsTheRecordsBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		gallery(Color.RED);
		start();
		// The record gets a gallery photo as its icon and a note. It is then viewed once so its
		// use count is 1, and these fields are checked after the round trip too.
		click(main, R.id.Main$ImageButtonAdd);
		PassmanAdd add = opened(PassmanAdd.class);
		pickPhoto(add, 0);
		type(add, R.id.PassmanAdd$EditTextSite, "photo.org");
		type(add, R.id.PassmanAdd$EditTextLogin, "me");
		type(add, R.id.PassmanAdd$EditTextPassword, "pw");
		type(add, R.id.PassmanAdd$EditTextNote, "a note");
		click(add, R.id.PassmanAdd$ImageButtonOk);
		returnTo(add);
		shadowOf(main.passmanlist).performItemClick(0);
		PassmanEdit view = opened(PassmanEdit.class);
		click(view, R.id.ViewRecordActivity$ImageButtonBack);
		returnTo(view);
		PassmanRecord before = main.passmanrecords.get(0);

		database(R.id.DatabaseTabLayout$ButtonBackuptoSD, true);
		password("secret", R.id.PasswordEnterDialog$ButtonOk);
		database(R.id.DatabaseTabLayout$ButtonDeleteDatabase, false);

		SettingsActivity settings = database(R.id.DatabaseTabLayout$RestoreFromSD, false);
		View row = alert().getListView().getAdapter().getView(0, null, alert().getListView());
		// An encrypted SD backup is shown with the lock and SD-card icons.
		assertEquals(R.drawable.lock, iconOf(row.findViewById(R.id.FileChooserListRowLinearLayout$ImageViewLock)));
		assertEquals(R.drawable.sdcard, iconOf(row.findViewById(R.id.FileChooserListRowLinearLayout$ImageViewStorage)));
		pick(0);
		returnTo(settings);
		// A wrong password fails the restore and adds nothing.
		password("wrong", R.id.PasswordEnterDialog$ButtonOk);
		assertEquals("Restore failed", toast());
		assertEquals(0, stored().size());

		// The second restore picks the same file at row 0.
		restore(R.id.DatabaseTabLayout$RestoreFromSD, 0);
		password("secret", R.id.PasswordEnterDialog$ButtonOk);
		PassmanRecord after = stored().get(0);
		assertEquals(before.site, after.site);
		assertEquals(before.login, after.login);
		assertEquals(before.password, after.password);
		assertEquals("a note", after.note);
		assertEquals(before.type, after.type);
		// The one view made before the backup comes back as a use count of 1, and imgname still
		// names the picked photo.
		assertEquals(1, after.used);
		assertEquals(before.imgname, after.imgname);
		assertEquals(1, main.passmanlist.getAdapter().getCount());
	}
}
