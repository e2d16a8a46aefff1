/*
 * Drives the resize screen, whose fields start at the photo's upright size and whose keep-ratio
 * checkbox links height to width. Bad input is refused through toasts, and a resize result can be
 * undone or saved. The field, size and resize helpers all read the screen field, so each test
 * assigns it before using them.
 */
package naveen.photocompressconvert.imageresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import naveen.photocompressconvert.imageresizer.activities.ChangeDimensionActivity;
import naveen.photocompressconvert.imageresizer.activities.ChoosePhotoActivity;
import naveen.photocompressconvert.imageresizer.activities.PhotoPreviewActivity1;
import naveen.photocompressconvert.imageresizer.utils.SingleTonClass;

public class ResizeTest extends ScreenTestBase {

    private ChangeDimensionActivity screen;

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    /**
     * Both fields are set while the ratio box is unchecked, so neither rewrites the other.
     */
    private void size(String width, String height) {
        field(R.id.resize_width_EditTextID).setText(width);
        field(R.id.resize_height_EditTextID).setText(height);
    }

    private String resize() {
        // Toasts are cleared first, so an empty result means no toast at all rather than the
        // previous message.
        ShadowToast.reset();
        screen.findViewById(R.id.resizeButton_ID).performClick();
        // The resize is not finished when the click returns, and the idle lets it complete before
        // the toast and the files are read.
        idle(500);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void resizeFillsUprightSizeKeepsRatioUndoesAndSaves() throws Exception {
        photo(pictures(), "photo.jpg", 300, 200, 6);
        SingleTonClass.getInstance().intentHome = "resize";
        ChoosePhotoActivity choose = open(ChoosePhotoActivity.class, null).get();
        row(choose.findViewById(R.id.selectImg_RecyclerViewID), 0).performClick();
        screen = next(ChangeDimensionActivity.class).get();
        EditText width = field(R.id.resize_width_EditTextID), height = field(R.id.resize_height_EditTextID);
        // The 300x200 photo with orientation 6 fills the fields with its upright size, 200 wide
        // and 300 tall.
        assertEquals("200", width.getText().toString());
        assertEquals("300", height.getText().toString());

        ((CheckBox) screen.findViewById(R.id.resizeCheckBoxID)).setChecked(true);
        idle(500);
        width.setText("100");
        // With the ratio kept, width 100 gives height 100 * 300 / 200 = 150.
        assertEquals("150", height.getText().toString());
        screen.findViewById(R.id.width_menuBtnID).performClick();
        // The 720 menu item sets the width, and the same ratio gives 720 * 300 / 200 = 1080.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.wh_menu720, 0);
        assertEquals("720", width.getText().toString());
        assertEquals("1080", height.getText().toString());
        ((CheckBox) screen.findViewById(R.id.resizeCheckBoxID)).setChecked(false);

        size("120", "180");
        resize();
        // The result sheet shows the original 200 X 300 and the new 120 X 180, and the file is
        // already written before the sheet is answered.
        assertTrue(((TextView) inDialog(R.id.resize_bottom_originalSizeTextID)).getText().toString().startsWith("200 X 300"));
        assertTrue(((TextView) inDialog(R.id.resize_bottom_currentSizeTextID)).getText().toString().startsWith("120 X 180"));
        File[] resized = saved(".jpg");
        assertEquals(1, resized.length);
        inDialog(R.id.resize_bottom_undo_buttonId).performClick();
        // Undo deletes the written file.
        assertFalse(resized[0].exists());

        size("100", "150");
        resize();
        inDialog(R.id.resize_bottom_save_buttonId).performClick();
        // Save opens the saved-path preview with the result's path under "path".
        String path = nextIntent(PhotoPreviewActivity1.class).getStringExtra("path");
        assertEquals("100x150", size(path));
        // Upright: the mark of the stored top left lies at the top right.
        Bitmap result = BitmapFactory.decodeFile(path);
        // Orientation 6 puts the stored top-left mark at the top right once upright, so it shows
        // at 75% across and 25% down and not at the top left.
        assertTrue(marked(result, 0.75f, 0.25f));
        assertFalse(marked(result, 0.25f, 0.25f));
    }

    @Test
    public void emptyZeroPastTwelveThousandAndNonIntegersAreRefusedAndTheSameSizeResizes() throws Exception {
        // The photo info goes straight in under "resizeInfo", skipping the chooser.
        screen = open(ChangeDimensionActivity.class, new Intent().putExtra("resizeInfo", info(photo(pictures(), "photo.png", 60, 40, 0)))).get();

        // The checks run in order: untouched or empty fields count as no change, 0 is refused as
        // not above zero, 13000 as past 12000, and "." or "1.5" as not whole numbers, with no file
        // written by any of them.
        assertEquals(screen.getString(R.string.no_change), resize());
        size("", "40");
        assertEquals(screen.getString(R.string.no_change), resize());
        size("0", "40");
        assertEquals(screen.getString(R.string.greater_than_zero), resize());
        size("13000", "40");
        assertEquals(screen.getString(R.string.less_than_12k), resize());
        size("60", ".");
        assertEquals(screen.getString(R.string.invalid_number), resize());
        size("1.5", "40");
        assertEquals(screen.getString(R.string.invalid_number), resize());
        assertEquals(0, saved("").length);

        // At its own size the scaled bitmap is the decoded one itself, which must stay usable.
        size("60", "40");
        // The same size as the source must still write a file.
        resize();
        assertEquals("60x40", size(saved(".png")[0].getPath()));
    }
}
