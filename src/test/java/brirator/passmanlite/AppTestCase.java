package brirator.passmanlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import media.MediaProvider;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app as a user and the host do: PassmanLite is started, its views are tapped, and
 * each screen that it starts for a result is built from its intent and hands its result back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected ActivityController<PassmanLite> mainController;
	protected PassmanLite main;

	protected PassmanLite start() {
		mainController = Robolectric.buildActivity(PassmanLite.class).setup();
		main = mainController.get();
		return main;
	}

	/** Closes the app and starts it again, as a new launch does. */
	protected PassmanLite restart() {
		mainController.pause().stop().destroy();
		return start();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	protected static int iconOf(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** The records in the database, in ascending order. */
	protected static ArrayList<PassmanRecord> stored() {
		ArrayList<PassmanRecord> records = new ArrayList<PassmanRecord>();
		PassmanLite.passmanDB.getAllRecords(records, PassmanDBAdapter.SORT_ASCENDING);
		return records;
	}

	/** Turns the device to landscape; returns the activity that the host recreates. */
	protected static <T extends Activity> T rotate(ActivityController<T> controller) {
		Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		return controller.configurationChange(landscape).get();
	}

	protected static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void pick(int item) {
		shadowOf(alert()).clickOnItem(item);
		idle();
	}

	protected static void press(int button) {
		alert().getButton(button).performClick();
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Builds the screen that PassmanLite last started for a result. */
	protected <T extends Activity> ActivityController<T> openedController(Class<T> type) {
		Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	protected <T extends Activity> T opened(Class<T> type) {
		return openedController(type).get();
	}

	/** Hands the result of a screen that closed itself back to PassmanLite. */
	protected void returnTo(Activity done) {
		assertTrue(done.isFinishing());
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle();
	}

	protected SettingsActivity settings() {
		click(main, R.id.Main$ImageButtonSettings);
		return opened(SettingsActivity.class);
	}

	/** Fills the gallery stand-in with one image a colour and registers it (NATIVE graphics). */
	protected static void gallery(int... colors) throws IOException {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		MediaProvider.folder().mkdirs();
		for (int i = 0; i < colors.length; i++) {
			Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
			image.eraseColor(colors[i]);
			try (FileOutputStream out = new FileOutputStream(new File(MediaProvider.folder(), "photo" + i + ".png"))) {
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/** Picks a gallery photo as the add screen's icon; returns how many photos the picker shows. */
	protected static int pickPhoto(PassmanAdd add, int photo) {
		click(add, R.id.PassmanAdd$buttonType);
		pick(0);
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.PassmanImageDialog$gridViewImages);
		shadowOf(grid).performItemClick(photo);
		idle();
		return grid.getAdapter().getCount();
	}

	/** Adds a record through the add screen, with the icon of the chooser's given row. */
	protected void add(int iconRow, String site, String login, String password) {
		click(main, R.id.Main$ImageButtonAdd);
		PassmanAdd add = opened(PassmanAdd.class);
		click(add, R.id.PassmanAdd$buttonType);
		pick(iconRow);
		if (site != null)
			type(add, R.id.PassmanAdd$EditTextSite, site);
		type(add, R.id.PassmanAdd$EditTextLogin, login);
		type(add, R.id.PassmanAdd$EditTextPassword, password);
		click(add, R.id.PassmanAdd$ImageButtonOk);
		returnTo(add);
	}
}
