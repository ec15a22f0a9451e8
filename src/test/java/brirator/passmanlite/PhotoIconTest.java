/*
 * Checks that a photo picked from the gallery becomes a record's icon on every screen that shows
 * it. It also checks that the photo survives a rotation of the add screen, and that the list shows
 * another drawable once the photo file is gone. The class runs with native graphics so real
 * bitmaps are decoded, and colours are compared at the centre pixel of each icon.
 */
package brirator.passmanlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import media.MediaProvider;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoIconTest extends AppTestCase {

	/**
	 * Reads the pixel at the centre of the image's bitmap; a one-colour gallery photo makes it
	 * equal that colour.
	 */
	private static int centre(View image) {
		android.graphics.Bitmap bitmap = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private View listIcon() {
		return main.passmanlist.getAdapter().getView(0, null, main.passmanlist).findViewById(R.id.PassmanListRowDivider$ImageViewIcon);
	}

	@Test
	public void aGalleryPhotoBecomesTheRecordsIcon() throws Exception {
		gallery(Color.RED, Color.BLUE);
		start();
		click(main, R.id.Main$ImageButtonAdd);
		PassmanAdd add = opened(PassmanAdd.class);
		// Two photos are offered, and picking index 1 chooses the blue one.
		assertEquals(2, pickPhoto(add, 1));
		assertEquals(Color.BLUE, centre(add.findViewById(R.id.PassmanAdd$ImageViewType)));
		type(add, R.id.PassmanAdd$EditTextLogin, "me");
		click(add, R.id.PassmanAdd$ImageButtonOk);
		returnTo(add);

		// The record keeps the picked photo's content URI as its image name rather than a drawable
		// id.
		assertEquals("content://media/external/images/media/2", main.passmanrecords.get(0).imgname);
		assertEquals(Color.BLUE, centre(listIcon()));
		click(main, R.id.Main$ImageButtonView);
		assertEquals(Color.BLUE, centre(main.passmangrid.getAdapter().getView(0, null, main.passmangrid)
				.findViewById(R.id.PassmanGridRow$ImageViewIcon)));
		shadowOf(main.passmangrid).performItemClick(0);
		PassmanEdit view = opened(PassmanEdit.class);
		assertEquals(Color.BLUE, centre(view.findViewById(R.id.ViewRecordActivity$ImageViewTitle)));
		assertEquals(Color.BLUE, centre(view.findViewById(R.id.ViewRecordActivity$ImageViewPicture)));
	}

	@Test
	public void aPickedPhotoStaysAndThePickerStaysClosedAfterARotation() throws Exception {
		gallery(Color.RED);
		start();
		click(main, R.id.Main$ImageButtonAdd);
		ActivityController<PassmanAdd> controller = openedController(PassmanAdd.class);
		pickPhoto(controller.get(), 0);
		PassmanAdd rotated = rotate(controller);
		// After the recreation the picker dialog is not showing, and the icon is still the red
		// photo.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Color.RED, centre(rotated.findViewById(R.id.PassmanAdd$ImageViewType)));
	}

	@Test
	public void aPhotoThatIsGoneShowsTheTypesOwnIcon() throws Exception {
		gallery(Color.RED);
		start();
		click(main, R.id.Main$ImageButtonAdd);
		PassmanAdd add = opened(PassmanAdd.class);
		pickPhoto(add, 0);
		type(add, R.id.PassmanAdd$EditTextLogin, "me");
		click(add, R.id.PassmanAdd$ImageButtonOk);
		returnTo(add);
		// Deleting the photo file before a restart leaves the stored URI naming nothing; the list
		// row then shows add_icon_32 instead.
		new File(MediaProvider.folder(), "photo0.png").delete();

		restart();
		assertEquals(R.drawable.add_icon_32, iconOf(listIcon()));
	}
}
