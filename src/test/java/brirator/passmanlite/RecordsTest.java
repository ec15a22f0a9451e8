/*
 * Covers a record's life as a user sees it: adding through PassmanAdd and the icon chooser,
 * viewing in PassmanEdit, editing, deleting, copying through long-press menus, and browsing to the
 * site. It also covers the list, grid and sort choices of the main screen. Most tests build
 * records with the add helper, act on the main list by position, and check both the adapter shown
 * and the rows stored in the database. Choices that must last, such as the use count, the grid
 * view and the sort order, are checked again after a restart.
 */
package brirator.passmanlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class RecordsTest extends AppTestCase {

	static final int FACEBOOK = 47, EMAIL = 1, GOOGLE_FINANCE = 56;

	/**
	 * Builds a fresh row view for the given position through the adapter, so it reflects the
	 * list's current order.
	 */
	private View row(int position) {
		return main.passmanlist.getAdapter().getView(position, null, main.passmanlist);
	}

	private String rowTitle(int position) {
		return ((TextView) row(position).findViewById(R.id.PassmanListRowDivider$TextViewLogin)).getText().toString();
	}

	/**
	 * Reads the clipboard as text; copy actions from the menus are checked through it.
	 */
	private String clipboard() {
		return ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	private PassmanEdit view(int position) {
		shadowOf(main.passmanlist).performItemClick(position);
		return opened(PassmanEdit.class);
	}

	/**
	 * Calls the list's long-click listener directly with the built row, which opens the record's
	 * action menu as an alert.
	 */
	private void longPress(int position) {
		main.passmanlist.getOnItemLongClickListener().onItemLongClick(main.passmanlist, row(position), position, 0);
		idle();
	}

	@Test
	public void mainScreenComesUpWithToolbarAndEmptyList() {
		start();
		assertEquals("Sort", text(main, R.id.Main$ImageButtonSort));
		assertEquals("View", text(main, R.id.Main$ImageButtonView));
		assertEquals("Add", text(main, R.id.Main$ImageButtonAdd));
		assertEquals("Settings", text(main, R.id.Main$ImageButtonSettings));
		assertEquals(View.VISIBLE, main.passmanlist.getVisibility());
		assertEquals(0, main.passmanlist.getAdapter().getCount());
	}

	@Test
	public void addStoresTheRecordAndShowsItWithItsIcon() {
		start();
		click(main, R.id.Main$ImageButtonAdd);
		PassmanAdd add = opened(PassmanAdd.class);
		// A new record starts with a generated password of 10 characters under default settings.
		assertEquals(10, text(add, R.id.PassmanAdd$EditTextPassword).length());
		click(add, R.id.PassmanAdd$buttonType);
		ListAdapter icons = alert().getListView().getAdapter();
		// The chooser lists 120 icon types.
		assertEquals(120, icons.getCount());
		assertEquals("Facebook", ((TextView) icons.getView(FACEBOOK, null, null).findViewById(R.id.IconChooserList$TextViewIcon)).getText());
		pick(GOOGLE_FINANCE);
		assertEquals("www.google.com/finance", text(add, R.id.PassmanAdd$EditTextSite));
		click(add, R.id.PassmanAdd$buttonType);
		// Picking a second type replaces the site that the first one filled in.
		pick(FACEBOOK);
		assertEquals("www.facebook.com", text(add, R.id.PassmanAdd$EditTextSite));
		type(add, R.id.PassmanAdd$EditTextLogin, "me");
		type(add, R.id.PassmanAdd$EditTextPassword, "Secret12");
		type(add, R.id.PassmanAdd$EditTextNote, "my note");
		click(add, R.id.PassmanAdd$ImageButtonOk);
		returnTo(add);

		assertEquals("Record saved", toast());
		// The row's title view shows the site when one is set.
		assertEquals("www.facebook.com", rowTitle(0));
		assertEquals(R.drawable.facebook_32, iconOf(row(0).findViewById(R.id.PassmanListRowDivider$ImageViewIcon)));
		PassmanRecord stored = stored().get(0);
		assertEquals("me", stored.login);
		assertEquals("Secret12", stored.password);
		assertEquals("my note", stored.note);
		// The stored type is the chooser row's entry in IconResourceManager.ids, and
		// getIconIdFromType maps it back to that row's drawable.
		assertEquals(IconResourceManager.ids[FACEBOOK], stored.type);
		assertEquals(R.drawable.facebook_32, IconResourceManager.getIconIdFromType(stored.type));
	}

	@Test
	public void addWithoutSiteAndLoginShowsInvalidDataAndStoresNothing() {
		start();
		click(main, R.id.Main$ImageButtonAdd);
		PassmanAdd add = opened(PassmanAdd.class);
		click(add, R.id.PassmanAdd$ImageButtonOk);
		// Neither a site nor a login is set, so the save is refused with a message and the screen
		// stays open.
		assertEquals("A record needs a site or a login.", shadowOf(alert()).getMessage());
		assertFalse(add.isFinishing());
		assertEquals(0, stored().size());
	}

	@Test
	public void backReturnsNothingAndResetClearsTheFields() {
		start();
		click(main, R.id.Main$ImageButtonAdd);
		PassmanAdd add = opened(PassmanAdd.class);
		type(add, R.id.PassmanAdd$EditTextSite, "site.org");
		click(add, R.id.PassmanAdd$ImageButtonReset);
		// Reset clears the generated password as well as the typed site.
		assertEquals("", text(add, R.id.PassmanAdd$EditTextSite));
		assertEquals("", text(add, R.id.PassmanAdd$EditTextPassword));
		type(add, R.id.PassmanAdd$EditTextLogin, "me");
		click(add, R.id.PassmanAdd$ImageButtonBack);
		click(add, R.id.PassmanAdd$ImageButtonBack);
		returnTo(add);
		assertEquals(0, stored().size());
		assertEquals(0, main.passmanlist.getAdapter().getCount());
	}

	@Test
	public void addIsRefusedWithSixRecords() {
		start();
		for (int i = 0; i < 6; i++)
			add(EMAIL, "site" + i + ".org", "me", "pw");
		assertEquals(6, main.passmanlist.getAdapter().getCount());
		click(main, R.id.Main$ImageButtonAdd);
		assertEquals("PassmanLite is limited to 6 records", toast());
		// With six records the Add button only shows a toast, and no add screen is started.
		assertNull(shadowOf(main).peekNextStartedActivityForResult());
	}

	@Test
	public void rotatingTheAddScreenKeepsTheIconAndGeneratedPassword() {
		start();
		click(main, R.id.Main$ImageButtonAdd);
		ActivityController<PassmanAdd> controller = openedController(PassmanAdd.class);
		click(controller.get(), R.id.PassmanAdd$buttonType);
		pick(FACEBOOK);
		String password = text(controller.get(), R.id.PassmanAdd$EditTextPassword);
		// The chosen icon and the generated password both survive the add screen's recreation.
		PassmanAdd rotated = rotate(controller);
		assertEquals(password, text(rotated, R.id.PassmanAdd$EditTextPassword));
		assertEquals("Facebook", text(rotated, R.id.PassmanAdd$buttonType));
		assertEquals(R.drawable.facebook_32, iconOf(rotated.findViewById(R.id.PassmanAdd$ImageViewType)));
	}

	@Test
	public void viewShowsTheRecordAndCountsTheUse() {
		start();
		// A null site keeps the site that the Facebook row filled in.
		add(FACEBOOK, null, "me", "Secret12");
		PassmanEdit view = view(0);
		assertEquals(R.drawable.facebook_32, iconOf(view.findViewById(R.id.ViewRecordActivity$ImageViewTitle)));
		assertEquals("www.facebook.com", text(view, R.id.ViewRecordActivity$TextViewTitle));
		assertEquals("me", text(view, R.id.ViewRecordActivity$TextViewLogin));
		assertEquals("Secret12", text(view, R.id.ViewRecordActivity$TextViewPassword));
		// Secret12, eight characters with both cases and digits, scores 3.
		assertEquals(3, ((RatingBar) view.findViewById(R.id.ViewRecordActivity$RatingBarStrength)).getProgress());
		// Opening the record counts as a use, so the view already shows 1.
		assertEquals("1", text(view, R.id.ViewRecordActivity$TextViewUsed));
		assertEquals(stored().get(0).timestamp, text(view, R.id.ViewRecordActivity$TextViewTimestamp));
		// With no note, the note section is removed from the layout.
		assertEquals(View.GONE, view.findViewById(R.id.ViewRecordActivity$ViewLinearLayoutNote).getVisibility());

		view.findViewById(R.id.ViewRecordActivity$TextViewPassword).performLongClick();
		// Long-pressing the password offers two actions, and row 1 copies the password; on the
		// login, row 0 copies the login.
		assertEquals(2, alert().getListView().getAdapter().getCount());
		pick(1);
		assertEquals("Secret12", clipboard());
		view.findViewById(R.id.ViewRecordActivity$TextViewLogin).performLongClick();
		pick(0);
		assertEquals("me", clipboard());

		click(view, R.id.ViewRecordActivity$ImageButtonBack);
		click(view, R.id.ViewRecordActivity$ImageButtonBack);
		returnTo(view);
		restart();
		// The use count reached the database, since it is still 1 after a restart.
		assertEquals(1, main.passmanrecords.get(0).used);
	}

	@Test
	public void aViewIsStillCountedAfterAnotherRecordIsAdded() {
		start();
		add(FACEBOOK, null, "me", "pw");
		PassmanEdit view = view(0);
		click(view, R.id.ViewRecordActivity$ImageButtonBack);
		returnTo(view);
		add(EMAIL, "zmail.org", "you", "pw2");
		restart();
		assertEquals(1, stored().get(0).used);
	}

	@Test
	public void editFromTheViewScreenUpdatesTheSameRow() {
		start();
		add(EMAIL, "mail.org", "me", "pw");
		PassmanEdit view = view(0);
		click(view, R.id.ViewRecordActivity$ImageButtonEdit);
		// The Edit button closes the view screen; once its result arrives, PassmanLite opens
		// PassmanAdd filled with the record.
		returnTo(view);
		PassmanAdd edit = opened(PassmanAdd.class);
		assertEquals("me", text(edit, R.id.PassmanAdd$EditTextLogin));
		type(edit, R.id.PassmanAdd$EditTextLogin, "you");
		click(edit, R.id.PassmanAdd$ImageButtonOk);
		returnTo(edit);
		// Saving the edit updates the existing row: still one record, now with the new login, both
		// stored and in the list.
		assertEquals(1, stored().size());
		assertEquals("you", stored().get(0).login);
		assertEquals("you", main.passmanrecords.get(0).login);
	}

	@Test
	public void rotatingTheEditScreenKeepsTheNewIcon() {
		start();
		add(EMAIL, "mail.org", "me", "pw");
		PassmanEdit view = view(0);
		click(view, R.id.ViewRecordActivity$ImageButtonEdit);
		returnTo(view);
		ActivityController<PassmanAdd> controller = openedController(PassmanAdd.class);
		click(controller.get(), R.id.PassmanAdd$buttonType);
		pick(FACEBOOK);
		PassmanAdd rotated = rotate(controller);
		assertEquals("Facebook", text(rotated, R.id.PassmanAdd$buttonType));
		click(rotated, R.id.PassmanAdd$ImageButtonOk);
		returnTo(rotated);
		// The icon picked before the rotation is the one saved.
		assertEquals(IconResourceManager.ids[FACEBOOK], stored().get(0).type);
	}

	@Test
	public void deleteOnTheViewScreenAsksFirst() {
		start();
		add(EMAIL, "mail.org", "me", "pw");
		PassmanEdit view = view(0);
		click(view, R.id.ViewRecordActivity$ImageButtonDelete);
		assertEquals("Delete this record?", shadowOf(alert()).getMessage());
		// Cancelling the confirmation keeps the view screen and the record. Confirming closes the
		// screen, and the record is gone once its result is delivered.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(view.isFinishing());
		click(view, R.id.ViewRecordActivity$ImageButtonDelete);
		press(AlertDialog.BUTTON_POSITIVE);
		returnTo(view);
		assertEquals(0, stored().size());
		assertEquals(0, main.passmanlist.getAdapter().getCount());
	}

	@Test
	public void longPressMenuCopiesEditsAndDeletes() {
		start();
		add(EMAIL, "", "me", "pw");
		longPress(0);
		// A record with an empty site gets five menu actions; the record with a site in the next
		// test gets a sixth.
		assertEquals(5, alert().getListView().getAdapter().getCount());
		// Row 3 copies the login and row 4 copies the password.
		pick(3);
		assertEquals("me", clipboard());
		longPress(0);
		pick(4);
		assertEquals("pw", clipboard());
		longPress(0);
		pick(1);
		// Row 1 starts the editor with the edit flag set and the record's login as an extra.
		Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
		assertTrue(edit.getBooleanExtra("edit", false));
		assertEquals("me", edit.getStringExtra("login"));
		longPress(0);
		// Row 0 opens the view screen, and row 2 deletes the record with no further prompt.
		pick(0);
		assertEquals(PassmanEdit.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		longPress(0);
		pick(2);
		assertEquals(0, stored().size());
		assertEquals(0, main.passmanlist.getAdapter().getCount());
	}

	@Test
	public void browseOpensTheSiteFromTheViewScreenAndTheMenu() {
		start();
		add(FACEBOOK, null, "me", "pw");
		longPress(0);
		assertEquals(6, alert().getListView().getAdapter().getCount());
		pick(5);
		assertEquals("http://www.facebook.com", shadowOf(main).getNextStartedActivity().getDataString());
		PassmanEdit view = view(0);
		click(view, R.id.ViewRecordActivity$ImageButtonBrowse);
		// On the view screen, Browse closes the screen, and PassmanLite then starts an ACTION_VIEW
		// intent for the site.
		returnTo(view);
		Intent browse = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://www.facebook.com", browse.getDataString());

		add(EMAIL, "", "nosite", "pw");
		// The order of the two records is not pinned here, so the row is found by its title. The
		// record's title is its login, nosite, because its site is empty.
		int position = rowTitle(0).equals("nosite") ? 0 : 1;
		// A record without a site has its Browse button disabled.
		assertFalse(((Button) view(position).findViewById(R.id.ViewRecordActivity$ImageButtonBrowse)).isEnabled());
	}

	@Test
	public void viewButtonSwitchesToTheGridAndTheChoiceIsKept() {
		start();
		add(FACEBOOK, null, "me", "pw");
		click(main, R.id.Main$ImageButtonView);
		// The View button swaps the list for the grid; after a restart the grid is still shown,
		// and a second tap brings the list back.
		assertEquals(View.GONE, main.passmanlist.getVisibility());
		assertEquals(View.VISIBLE, main.passmangrid.getVisibility());
		View cell = main.passmangrid.getAdapter().getView(0, null, main.passmangrid);
		assertEquals("www.facebook.com", ((TextView) cell.findViewById(R.id.PassmanGridRow$TextViewLogin)).getText());
		assertEquals(R.drawable.facebook_32, iconOf(cell.findViewById(R.id.PassmanGridRow$ImageViewIcon)));
		restart();
		assertEquals(View.VISIBLE, main.passmangrid.getVisibility());
		assertEquals(1, main.passmangrid.getAdapter().getCount());
		click(main, R.id.Main$ImageButtonView);
		assertEquals(View.VISIBLE, main.passmanlist.getVisibility());
	}

	@Test
	public void sortOrdersTheListWithDividersAndIsKept() {
		start();
		add(EMAIL, "www.alpha.com", "a", "pw");
		add(EMAIL, "cow.org", "c", "pw");
		add(EMAIL, "cat.org", "c", "pw");
		assertEquals("cat.org", rowTitle(0));
		assertEquals("C", ((TextView) row(0).findViewById(R.id.PassmanListRowDivider$textViewDivider)).getText());
		assertEquals(View.GONE, row(1).findViewById(R.id.PassmanListRowDivider$textViewDivider).getVisibility());
		assertEquals("WWW.A", ((TextView) row(2).findViewById(R.id.PassmanListRowDivider$textViewDivider)).getText());

		click(main, R.id.Main$ImageButtonSort);
		assertEquals(4, alert().getListView().getAdapter().getCount());
		pick(1);
		assertEquals("www.alpha.com", rowTitle(0));
		assertEquals("cat.org", rowTitle(2));

		// Position 1 is now cow.org, and viewing it raises its use count. Sort row 2 then puts it
		// first, with no divider.
		PassmanEdit view = view(1);
		click(view, R.id.ViewRecordActivity$ImageButtonBack);
		returnTo(view);
		click(main, R.id.Main$ImageButtonSort);
		pick(2);
		assertEquals("cow.org", rowTitle(0));
		assertEquals(View.GONE, row(0).findViewById(R.id.PassmanListRowDivider$textViewDivider).getVisibility());

		restart();
		// The chosen sort option, 2, is kept across a restart.
		assertEquals(2, PassmanLite.preferences.orderOptionValue);
		assertEquals("cow.org", rowTitle(0));
	}

	@Test
	public void menuShowsInfoOpensSettingsAndExits() {
		start();
		// Each options menu item is clicked by its title's string resource.
		shadowOf(main).clickMenuItem(R.string.add);
		assertEquals(PassmanAdd.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.string.info);
		assertTrue(shadowOf(alert()).getMessage().toString().contains("Sample Studio"));
		shadowOf(main).clickMenuItem(R.string.settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.string.exit);
		// Exit finishes the main activity.
		assertTrue(main.isFinishing());
	}

	@Test
	public void passwordStrengthScoresLengthCaseDigitsAndSymbols() {
		// Seven lowercase or seven uppercase letters score 1, and mixing the two cases scores 2.
		// Nine characters with a symbol and a digit score 3. Twelve characters with both cases, a
		// symbol and a digit score 5.
		assertEquals(0, PassmanRecord.getPasswordStrength(""));
		assertEquals(1, PassmanRecord.getPasswordStrength("abcdefg"));
		assertEquals(1, PassmanRecord.getPasswordStrength("ABCDEFG"));
		assertEquals(2, PassmanRecord.getPasswordStrength("AbcDefg"));
		assertEquals(3, PassmanRecord.getPasswordStrength("abc$defg1"));
		assertEquals(5, PassmanRecord.getPasswordStrength("ABC$defg1HIJ"));
	}

	@Test
	public void getRecordReturnsTheStoredRecord() {
		start();
		add(FACEBOOK, null, "me", "pw");
		// getRecord looks a record up by the rowID that getAllRecords filled in.
		PassmanRecord record = PassmanLite.passmanDB.getRecord(stored().get(0).rowID);
		assertEquals("me", record.login);
		assertEquals(IconResourceManager.ids[FACEBOOK], record.type);
	}
}
