/*
 * Drives the compress flow through its screens and checks the files written to the saved folder
 * and the labels shown. Photos are picked in the chooser after the shared mode is set to
 * "compress", and the compression sheet is then run. The shared SingleTonClass fields carry the
 * mode, the selection and the completion flag between screens, so each test sets intentHome before
 * a screen opens. The cases are one upright JPEG result that is then shared and deleted, an
 * unreadable source under three sheet modes, several rows with one removed before running, and the
 * limit of ten picks.
 */
package naveen.photocompressconvert.imageresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.File;

import naveen.photocompressconvert.imageresizer.activities.ChoosePhotoActivity;
import naveen.photocompressconvert.imageresizer.activities.CompressConvertActivity;
import naveen.photocompressconvert.imageresizer.utils.SingleTonClass;

public class CompressTest extends ScreenTestBase {

    /**
     * The mode is stored before the chooser opens, and a pick then leads to the screen for that
     * mode, as "resize" and "rotFlipCrop" do in the other tests.
     */
    private static ChoosePhotoActivity choose(String mode) {
        SingleTonClass.getInstance().intentHome = mode;
        return open(ChoosePhotoActivity.class, null).get();
    }

    /**
     * Takes any root view, so it reads labels from a screen's decor view.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void compressOnePhotoWritesSmallerUprightJpegThenSharesAndDeletesIt() throws Exception {
        // A 300x200 JPEG with EXIF orientation 6 stands upright as 200x300, and the result must
        // have that upright size and fewer bytes than this source.
        File original = photo(pictures(), "photo.jpg", 300, 200, 6);
        ChoosePhotoActivity choose = choose("compress");
        // With one photo in Pictures, row 0 is that photo, and a plain click opens the compression
        // screen for it alone.
        row(choose.findViewById(R.id.selectImg_RecyclerViewID), 0).performClick();
        CompressConvertActivity compress = next(CompressConvertActivity.class).get();

        compress.findViewById(R.id.compressButtonID).performClick();
        // The sheet opens with its quality bar at 40, the value ImageRulesTest passes straight to
        // the bitmap compressor.
        assertEquals(40, ((SeekBar) inDialog(R.id.compress_bottom_seekbarID)).getProgress());
        inDialog(R.id.compress_bottom_yes_button_id).performClick();
        View screen = compress.getWindow().getDecorView();
        // The result is not ready when the click returns, so the test waits for the after-size
        // label to become visible before reading any file.
        waitFor(() -> screen.findViewById(R.id.singleImageAfterTextID).getVisibility() == View.VISIBLE);

        File[] results = saved(".jpg");
        assertEquals(1, results.length);
        assertTrue(results[0].length() < original.length());
        // The stored 300x200 comes back as 200x300, so the result is written already turned
        // upright.
        assertEquals("200x300", size(results[0].getPath()));
        assertTrue(text(screen, R.id.singleImageBeforeTextID).endsWith(" Kb"));
        assertTrue(text(screen, R.id.singleImageAfterTextID).endsWith(" Kb"));

        // Share offers the saved file as a stream extra through a chooser.
        compress.findViewById(R.id.compressedConvertedShareBtnID).performClick();
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        compress.findViewById(R.id.compressedConvertedDeleteBtnID).performClick();
        // Delete asks in a sheet, and Yes removes the file and closes the screen.
        inDialog(R.id.bottom_deleteYesBtnID).performClick();
        assertFalse(results[0].exists());
        assertTrue(compress.isFinishing());
    }

    @Test
    public void unreadablePhotoClosesTheLoadingDialogAndShowsNoResult() throws Exception {
        // The unreadable file goes straight into the intent with isSingle set, skipping the
        // chooser, so the same intent serves all three passes.
        Intent intent = new Intent().putExtra("isSingle", true).putExtra("singleInfoComConvert", info(unreadable(pictures(), "broken.png")));
        // Compress to a new file, compress in place (from the preview's edit sheet), convert.
        String[] modes = {"compress", "compress", "convert"};
        for (int i = 0; i < modes.length; i++) {
            SingleTonClass.getInstance().intentHome = modes[i];
            // isSaveToCompress is true only on the second pass, the in-place case, and goes back
            // to false for the convert pass.
            SingleTonClass.getInstance().isSaveToCompress = i == 1;
            CompressConvertActivity screen = open(CompressConvertActivity.class, intent).get();
            screen.findViewById(R.id.compressButtonID).performClick();
            if (modes[i].equals("convert")) {
                // Convert's sheet needs a format chosen before Yes, and the first format image is
                // picked.
                inDialog(R.id.convert_bottom_choose_formatImage_1_id).performClick();
            }
            inDialog(R.id.compress_bottom_yes_button_id).performClick();
            idle(500);
            // After a short idle the loading dialog must be closed even though decoding failed,
            // and no after-size label may appear.
            assertFalse(dialog().isShowing());
            assertEquals(View.GONE, screen.findViewById(R.id.singleImageAfterTextID).getVisibility());
        }
        // An empty suffix matches every file, so no file of any kind was written over the three
        // passes.
        assertEquals(0, saved("").length);
    }

    @Test
    public void compressSeveralPhotosShowsEachResultAndCrossRemovesARow() throws Exception {
        photo(pictures(), "one.jpg", 120, 80, 0);
        photo(pictures(), "two.png", 80, 120, 0);
        photo(pictures(), "three.jpg", 60, 60, 0);
        ChoosePhotoActivity choose = choose("compress");
        RecyclerView grid = choose.findViewById(R.id.selectImg_RecyclerViewID);
        // A long click starts multiple selection on the first row, and the next two plain clicks
        // add to it, giving "3 selected".
        row(grid, 0).performLongClick();
        row(grid, 1).performClick();
        row(grid, 2).performClick();
        assertEquals("3 selected", text(choose.getWindow().getDecorView(), R.id.multipleItemCountTextID));
        choose.findViewById(R.id.multiple_Compress_okBtnID).performClick();
        CompressConvertActivity compress = next(CompressConvertActivity.class).get();

        RecyclerView list = compress.findViewById(R.id.compressRecycleViewID);
        // The cross on the third row removes it from the adapter and from the shared selection
        // list, so both counts fall to 2.
        row(list, 2).findViewById(R.id.compress_row_cross_btnID).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, SingleTonClass.selectedListItem.size());

        compress.findViewById(R.id.compressButtonID).performClick();
        inDialog(R.id.compress_bottom_yes_button_id).performClick();
        // Waits for the shared completion flag and the closed dialog together before reading the
        // rows.
        waitFor(() -> SingleTonClass.compressCompleted && !dialog().isShowing());
        for (int i = 0; i < 2; i++) {
            TextView after = row(list, i).findViewById(R.id.compress_afterTextID);
            assertTrue(after.getText().toString().startsWith("After"));
        }
        // One file for each kept row, none for the removed one.
        assertEquals(2, saved("").length);
    }

    @Test
    public void eleventhPickShowsWarningAndKeepsTenSelected() throws Exception {
        // Eleven photos, so one pick goes past the limit of ten.
        for (int i = 0; i < 11; i++) {
            photo(pictures(), "p" + i + ".jpg", 20, 20, 0);
        }
        ChoosePhotoActivity choose = choose("compress");
        RecyclerView grid = choose.findViewById(R.id.selectImg_RecyclerViewID);
        // The long click picks the first photo and the loop clicks the other ten, so the eleventh
        // pick is refused: the count and the list stay at 10 and the warning dialog shows the
        // max-select message.
        row(grid, 0).performLongClick();
        for (int i = 1; i < 11; i++) {
            row(grid, i).performClick();
        }
        assertEquals(10, SingleTonClass.countSelectedItems);
        assertEquals(10, SingleTonClass.selectedListItem.size());
        assertTrue(dialog().isShowing());
        assertEquals(choose.getString(R.string.max_select_warning),
                ((TextView) inDialog(android.R.id.message)).getText().toString());
    }
}
