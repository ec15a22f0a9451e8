/*
 * Checks the settings screen and the features it controls. These are saving with OK, reset and the
 * Back key, the startup PIN with its tries and auto destruction, closing on inactivity,
 * auto-hiding the record screens, and how new passwords are generated. Timed features are driven
 * by moving the main looper's clock forward with wait. Saved values are read from
 * PassmanLite.preferences after a restart.
 */
package brirator.passmanlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestCase {

	/**
	 * Sends a Back key press and release to an activity or a dialog, as the hardware key does.
	 */
	private static void pressBack(Window.Callback target) {
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * Moves the main looper forward by the given seconds, so delayed tasks due in that time run.
	 */
	private static void wait(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static CheckBox box(Activity activity, int id) {
		return (CheckBox) activity.findViewById(id);
	}

	private static SeekBar bar(Activity activity, int id) {
		return (SeekBar) activity.findViewById(id);
	}

	/** Turns the startup PIN on through the settings screen and saves it with its Back button. */
	private void setPin(String pin, boolean autoDestruction) {
		SettingsActivity settings = settings();
		box(settings, R.id.SettingsTabLayout$RadioButtonStartupPassword).performClick();
		type(settings, R.id.SettingsTabLayout$EditTextPassword, pin);
		box(settings, R.id.SettingsTabLayout$CheckBoxAutoDestruction).setChecked(autoDestruction);
		// The screen's Back button saves, unlike the Back key, which cancels.
		click(settings, R.id.SettingsActivity$ImageButtonBack);
		returnTo(settings);
	}

	private void enterPin(String pin) {
		EnterPinDialog dialog = (EnterPinDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.PinEnterDialog$EditTextPin)).setText(pin);
		dialog.findViewById(R.id.PinEnterDialog$ButtonOk).performClick();
		idle();
	}

	@Test
	public void settingsAreKeptByOkAndSurviveARestart() {
		start();
		SettingsActivity settings = settings();
		View pin = settings.findViewById(R.id.SettingsTabLayout$EditTextPassword);
		// The PIN field is hidden until the startup password option is chosen.
		assertEquals(View.GONE, pin.getVisibility());
		box(settings, R.id.SettingsTabLayout$RadioButtonStartupPassword).performClick();
		assertEquals(View.VISIBLE, pin.getVisibility());
		box(settings, R.id.SettingsTabLayout$RadioButtonStartupPassword).performClick();
		// The auto-hide label reads 45s by default and 30s at progress 10.
		assertEquals("45s", text(settings, R.id.SettingsTabLayout$TextViewAutoHide));
		bar(settings, R.id.SettingsTablayout$SeekBarAutoHide).setProgress(10);
		assertEquals("30s", text(settings, R.id.SettingsTabLayout$TextViewAutoHide));
		// Progress 40 on the inactivity bar is saved as a close time of 60 and shown as 60s.
		bar(settings, R.id.SettingsTablayout$SeekBarInactivity).setProgress(40);
		box(settings, R.id.SettingsTabLayout$CheckBoxEncrypt).performClick();
		box(settings, R.id.SettingsTabLayout$CheckBoxAutoDestruction).performClick();
		click(settings, R.id.SettingsActivity$ImageButtonOk);
		returnTo(settings);

		restart();
		assertEquals(30, PassmanLite.preferences.prefCountDownValue);
		assertEquals(60, PassmanLite.preferences.prefCloseValue);
		assertTrue(PassmanLite.preferences.prefDbEncryptValue);
		assertTrue(PassmanLite.preferences.prefAutoDestructionValue);
		settings = settings();
		assertTrue(box(settings, R.id.SettingsTabLayout$CheckBoxEncrypt).isChecked());
		assertEquals("60s", text(settings, R.id.SettingsTabLayout$TextViewInactivity));
	}

	@Test
	public void resetRestoresDefaultsAndTheBackKeyLeavesWithoutSaving() {
		start();
		SettingsActivity settings = settings();
		box(settings, R.id.SettingsTabLayout$CheckBoxEncrypt).performClick();
		bar(settings, R.id.SettingsTablayout$SeekBarAutoHide).setProgress(0);
		click(settings, R.id.SettingsActivity$ImageButtonReset);
		// Reset unticks encryption and puts the auto-hide time back to 45s.
		assertFalse(box(settings, R.id.SettingsTabLayout$CheckBoxEncrypt).isChecked());
		assertEquals("45s", text(settings, R.id.SettingsTabLayout$TextViewAutoHide));

		box(settings, R.id.SettingsTabLayout$CheckBoxAutoDestruction).performClick();
		pressBack(settings);
		// The Back key cancels, so the auto destruction tick made after the reset is not kept.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
		returnTo(settings);
		restart();
		assertFalse(PassmanLite.preferences.prefAutoDestructionValue);
	}

	@Test
	public void settingsStartedWithoutTheAppCloseAtOnce() {
		start();
		mainController.pause().stop().destroy();
		// Once the main activity is destroyed, a settings screen started on its own finishes at
		// once.
		assertTrue(Robolectric.buildActivity(SettingsActivity.class).setup().get().isFinishing());
	}

	@Test
	public void startupPinGuardsTheRecords() {
		start();
		add(1, "mail.org", "me", "pw");
		setPin("1234", false);
		String stored = main.getSharedPreferences(GlobalIntf.PrefsName, Context.MODE_PRIVATE).getString("Password", null);
		// For PIN 1234 the Password preference holds 2413, not the PIN as typed.
		assertEquals("2413", stored);

		restart();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof EnterPinDialog);
		// Until the PIN is given, the list stays empty.
		assertEquals(0, main.passmanlist.getAdapter().getCount());
		pressBack(dialog);
		// The Back key does not dismiss the PIN dialog.
		assertTrue(dialog.isShowing());
		enterPin("1111");
		// A wrong PIN reports the tries left, two after the first miss.
		assertEquals("Wrong password, tries left: 2", toast());
		enterPin("1234");
		assertFalse(dialog.isShowing());
		assertEquals(1, main.passmanlist.getAdapter().getCount());

		main = rotate(mainController);
		// After the rotation the latest dialog is still the one already answered, so no new PIN
		// prompt appears, and the record stays listed.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertEquals(1, main.passmanlist.getAdapter().getCount());
	}

	@Test
	public void aTypedPinIsKeptWhenAnotherBoxIsTicked() {
		start();
		setPin("9075", true);
		restart();
		enterPin("9075");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The PIN typed before auto destruction was ticked is saved and shown again in the
		// settings.
		assertEquals("9075", text(settings(), R.id.SettingsTabLayout$EditTextPassword));
	}

	@Test
	public void threeWrongPinsCloseTheAppAndAutoDestructionDeletesTheRecords() {
		start();
		add(1, "mail.org", "me", "pw");
		setPin("1234", true);
		restart();
		enterPin("1");
		enterPin("2");
		assertFalse(main.isFinishing());
		enterPin("3");
		// The third wrong PIN closes the app.
		assertTrue(main.isFinishing());
		// Auto destruction has emptied the database, so deleteAllRecords returns 0.
		assertEquals(0, PassmanLite.passmanDB.deleteAllRecords());
	}

	@Test
	public void inactivityClosesTheAppWithANotification() {
		start();
		wait(100);
		// A key press restarts the inactivity time, so another 100 seconds pass without closing,
		// and the 60 seconds after that close the app.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		wait(100);
		assertFalse(main.isFinishing());
		wait(60);
		assertTrue(main.isFinishing());
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Closing for inactivity posts a notification that says so.
		Notification closed = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("PassmanLite was closed after inactivity", closed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void inactivityCloseCanBeTurnedOff() {
		start();
		SettingsActivity settings = settings();
		box(settings, R.id.SettingsTabLayout$CheckBoxInactivity).performClick();
		click(settings, R.id.SettingsActivity$ImageButtonOk);
		returnTo(settings);
		// With the inactivity box unticked, 1000 seconds pass without closing.
		wait(1000);
		assertFalse(main.isFinishing());
	}

	@Test
	public void autoHideClosesTheRecordScreensAfterTheSetTime() {
		start();
		add(1, "mail.org", "me", "pw");
		SettingsActivity settings = settings();
		bar(settings, R.id.SettingsTablayout$SeekBarAutoHide).setProgress(10);
		click(settings, R.id.SettingsActivity$ImageButtonOk);
		returnTo(settings);

		click(main, R.id.Main$ImageButtonAdd);
		PassmanAdd add = opened(PassmanAdd.class);
		type(add, R.id.PassmanAdd$EditTextLogin, "unsaved");
		// The add screen closes at the 30 seconds set above: still open at 29, finishing at 31.
		wait(29);
		assertFalse(add.isFinishing());
		wait(2);
		assertTrue(add.isFinishing());
		returnTo(add);
		// The login typed on the auto-hidden add screen was not saved.
		assertEquals(1, main.passmanlist.getAdapter().getCount());

		shadowOf(main.passmanlist).performItemClick(0);
		PassmanEdit view = opened(PassmanEdit.class);
		wait(31);
		// The view screen closes under the same timer.
		assertTrue(view.isFinishing());
	}

	@Test
	public void autoHideCanBeTurnedOff() {
		start();
		add(1, "mail.org", "me", "pw");
		SettingsActivity settings = settings();
		box(settings, R.id.SettingsTabLayout$CheckBoxAutoHide).performClick();
		// Unticking auto-hide also hides its seek bar.
		assertEquals(View.GONE, settings.findViewById(R.id.SettingsTablayout$SeekBarAutoHide).getVisibility());
		click(settings, R.id.SettingsActivity$ImageButtonOk);
		returnTo(settings);
		click(main, R.id.Main$ImageButtonAdd);
		PassmanAdd add = opened(PassmanAdd.class);
		shadowOf(main.passmanlist).performItemClick(0);
		PassmanEdit view = opened(PassmanEdit.class);
		wait(600);
		// Neither screen closes, even after 600 seconds.
		assertFalse(add.isFinishing());
		assertFalse(view.isFinishing());
	}

	@Test
	public void passwordTabChoosesHowNewPasswordsAreGenerated() {
		start();
		// Each case gives the control to click, the length bar's progress, and a pattern the new
		// password must match. Readable at 2 gives a letter and a vowel four times over, and
		// Numbers at 6 gives 12 digits. Secure at 0 gives a symbol, two digits, an uppercase and
		// two lowercase letters.
		String[][] cases = {
			{ "" + R.id.PasswordTabLayoutt$RadioButtonReadable, "2", "([a-z][aeiou]){4}" },
			{ "" + R.id.PasswordTabLayout$RadioButtonNumbers, "6", "[0-9]{12}" },
			{ "" + R.id.PasswordTabLayout$RadioButtonSecure, "0", "[!.\\-_()&$=;][0-9]{2}[A-Z][a-z]{2}" },
			{ "" + R.id.PasswordTabLayout$AutoGenerateCheckBox, "0", "" } };
		// The last case only clicks the auto-generate box and expects the add screen's password to
		// be empty.
		for (String[] c : cases) {
			SettingsActivity settings = settings();
			settings.findViewById(Integer.parseInt(c[0])).performClick();
			bar(settings, R.id.PasswordTabLayout$PasswordLengthSeekBar).setProgress(Integer.parseInt(c[1]));
			click(settings, R.id.SettingsActivity$ImageButtonOk);
			returnTo(settings);
			click(main, R.id.Main$ImageButtonAdd);
			PassmanAdd add = opened(PassmanAdd.class);
			String password = text(add, R.id.PassmanAdd$EditTextPassword);
			// The generated password is the failure message, so a mismatch shows what was
			// produced.
			assertTrue(password, password.matches(c[2]));
			click(add, R.id.PassmanAdd$ImageButtonBack);
			returnTo(add);
		}
	}
}
