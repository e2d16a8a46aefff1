/*
 * Takes one photo through the rotate, flip and crop editor. Cropping happens in a separate
 * CropActivity, and the test hands its result back to the editor by hand. After each step the test
 * inspects the editor's shown drawable, the shared cropBitmap or the saved file. The photo is
 * stored 300x200 with orientation 6 and marked at its stored top left, so where the mark lands
 * shows how each edit moved the pixels.
 */
package naveen.photocompressconvert.imageresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;

import naveen.photocompressconvert.imageresizer.activities.ChoosePhotoActivity;
import naveen.photocompressconvert.imageresizer.activities.CropActivity;
import naveen.photocompressconvert.imageresizer.activities.PhotoPreviewActivity1;
import naveen.photocompressconvert.imageresizer.activities.RotateFlipCropActivity;
import naveen.photocompressconvert.imageresizer.utils.FileUtils;
import naveen.photocompressconvert.imageresizer.utils.SingleTonClass;

public class RotateFlipCropTest extends ScreenTestBase {

    /**
     * Waits for the editor to show a bitmap, then one second more, because the editor measures its
     * image box a second after opening.
     */
    private static RotateFlipCropActivity edit(ChoosePhotoActivity choose) {
        row(choose.findViewById(R.id.selectImg_RecyclerViewID), 0).performClick();
        RotateFlipCropActivity screen = next(RotateFlipCropActivity.class).get();
        waitFor(() -> ((ImageView) screen.findViewById(R.id.rfcImageViewID)).getDrawable() instanceof BitmapDrawable);
        idle(1000); // the editor measures its image box a second after it opens
        return screen;
    }

    /** After Crop: 1:1, then the given button; the crop screen's result goes back to the editor as the system hands it on. */
    private static CropActivity crop(RotateFlipCropActivity screen, int button) {
        // The editor starts crop for a result, so that request's intent is taken first and the
        // crop screen's code and data are delivered back against it.
        Intent cropIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        CropActivity crop = next(CropActivity.class).get();
        // 1:1 makes the crop square, and the given button then ends the crop screen.
        crop.findViewById(R.id.button1_1).performClick();
        crop.findViewById(button).performClick();
        waitFor(crop::isFinishing);
        // Results are not returned on their own here, and receiveResult hands the crop screen's
        // code and data to the editor as the system would.
        shadowOf(screen).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return crop;
    }

    /** After Crop: 1:1, done; the square comes back to the editor. */
    private static void cropSquare(RotateFlipCropActivity screen) {
        crop(screen, R.id.cropDoneID);
        // A square drawable in the editor shows the crop result was applied.
        waitFor(() -> {
            Drawable shown = ((ImageView) screen.findViewById(R.id.rfcImageViewID)).getDrawable();
            return shown instanceof BitmapDrawable && shown.getIntrinsicWidth() == shown.getIntrinsicHeight();
        });
    }

    private static Bitmap saved(RotateFlipCropActivity screen) {
        screen.findViewById(R.id.rtfSaveButtonID).performClick();
        // Save opens the preview with the file path, and that file is decoded for the checks.
        return BitmapFactory.decodeFile(nextIntent(PhotoPreviewActivity1.class).getStringExtra("path"));
    }

    @Test
    public void cropCutsUprightSquareRotateTurnsItRightAndNextEditorFlipsAcross() throws Exception {
        photo(pictures(), "photo.jpg", 300, 200, 6);
        SingleTonClass.getInstance().intentHome = "rotFlipCrop";
        ChoosePhotoActivity choose = open(ChoosePhotoActivity.class, null).get();

        RotateFlipCropActivity screen = edit(choose);
        // The crop screen's Back leaves with nothing cut, as the back key does.
        screen.findViewById(R.id.cropBtnID).performClick();
        // Back ends without RESULT_OK, so the editor keeps the non-square image and shows no save
        // button.
        assertNotEquals(Activity.RESULT_OK, shadowOf(crop(screen, R.id.crop_backButtonId)).getResultCode());
        Drawable shown = ((ImageView) screen.findViewById(R.id.rfcImageViewID)).getDrawable();
        assertNotEquals(shown.getIntrinsicWidth(), shown.getIntrinsicHeight());
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.rtfSaveButtonID).getVisibility());

        screen.findViewById(R.id.cropBtnID).performClick();
        cropSquare(screen);
        // Upright, the mark of the stored top left lies at the top right.
        assertTrue(marked(SingleTonClass.cropBitmap, 0.75f, 0.25f));
        assertFalse(marked(SingleTonClass.cropBitmap, 0.25f, 0.25f));
        // Edited now, so Crop goes through a temporary JPEG that CropActivity deletes when done.
        screen.findViewById(R.id.cropBtnID).performClick();
        // The temporary file is named through SingleTonClass, exists while cropping and is gone
        // once the crop returns.
        File temp = new File(FileUtils.getContentPath(screen, SingleTonClass.getInstance().cropTempFile));
        assertTrue(temp.exists());
        cropSquare(screen);
        assertFalse(temp.exists());
        // A clockwise turn moves the top-right mark to the bottom right, so it shows at 75%, 75%
        // in the saved square and no longer at the top right.
        screen.findViewById(R.id.rotateClockWiseBtnID).performClick();
        Bitmap square = saved(screen);
        assertEquals(square.getWidth(), square.getHeight());
        assertTrue(marked(square, 0.75f, 0.75f));
        assertFalse(marked(square, 0.75f, 0.25f));
        // Saving closes the editor.
        assertTrue(screen.isFinishing());

        // A new editor from the same chooser starts unflipped, and the second flip button mirrors
        // across, giving scale x of -1 with y unchanged.
        screen = edit(choose);
        screen.findViewById(R.id.flipBtnID2).performClick();
        ImageView flipped = screen.findViewById(R.id.rfcImageViewID);
        assertEquals(-1f, flipped.getScaleX(), 0f);
        assertEquals(1f, flipped.getScaleY(), 0f);
    }
}
