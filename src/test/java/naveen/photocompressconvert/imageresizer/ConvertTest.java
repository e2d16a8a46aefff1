/*
 * Runs the convert flow from the format folder screen, whose JPEG folder button opens a chooser
 * listing only JPEG files. One pick converts to PNG with its EXIF turn applied. A three-row
 * multiple selection then converts to WEBP. The unreadable JPEG is listed and picked but gives no
 * file, so three picks yield two WEBP files.
 */
package naveen.photocompressconvert.imageresizer;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import naveen.photocompressconvert.imageresizer.activities.ChoosePhotoActivity;
import naveen.photocompressconvert.imageresizer.activities.CompressConvertActivity;
import naveen.photocompressconvert.imageresizer.activities.FormatFolderActivity;
import naveen.photocompressconvert.imageresizer.utils.SingleTonClass;

public class ConvertTest extends ScreenTestBase {

    /** Opens the compress button's sheet, picks the first or second format shown, and says Yes. */
    private static void convert(CompressConvertActivity screen, int formatImage) {
        // The format images are known here only by id, and the expectations below show the first
        // gives PNG and the second WEBP.
        screen.findViewById(R.id.compressButtonID).performClick();
        inDialog(formatImage).performClick();
        inDialog(R.id.compress_bottom_yes_button_id).performClick();
    }

    @Test
    public void jpegFolderListsOnlyJpegsAndConvertsOneToPngAndTwoToWebpPastAnUnreadableOne() throws Exception {
        photo(pictures(), "turned.jpg", 300, 200, 6);
        unreadable(pictures(), "broken.jpg");
        photo(pictures(), "small.jpg", 100, 50, 0);
        photo(pictures(), "other.png", 40, 40, 0);
        photo(pictures(), "other.webp", 40, 40, 0);
        FormatFolderActivity folders = open(FormatFolderActivity.class, null).get();
        folders.findViewById(R.id.jpgFolderBtnID).performClick();
        ChoosePhotoActivity choose = next(ChoosePhotoActivity.class).get();
        RecyclerView grid = choose.findViewById(R.id.selectImg_RecyclerViewID);
        // The grid fills after a scan, so the test waits for exactly three rows; the PNG and WEBP
        // files must not be counted.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        // Newest first: the scan lists "turned.jpg" after "small.jpg", and "broken.jpg" first.

        row(grid, 0).performClick();
        // The controller is kept so the single screen can be taken through pause, stop and destroy
        // before the folder button is pressed again.
        ActivityController<CompressConvertActivity> single = next(CompressConvertActivity.class);
        convert(single.get(), R.id.convert_bottom_choose_formatImage_1_id);
        waitFor(() -> saved(".png").length == 1);
        // 300x200 with orientation 6 comes out upright as 200x300.
        assertEquals("200x300", size(saved(".png")[0].getPath()));
        single.get().onBackPressed();
        single.pause().stop().destroy();

        folders.findViewById(R.id.jpgFolderBtnID).performClick();
        choose = next(ChoosePhotoActivity.class).get();
        RecyclerView again = choose.findViewById(R.id.selectImg_RecyclerViewID);
        // The long click on row 0 starts multiple selection, and the three rows include the broken
        // file.
        row(again, 0).performLongClick();
        row(again, 1).performClick();
        row(again, 2).performClick();
        choose.findViewById(R.id.multiple_Compress_okBtnID).performClick();
        convert(next(CompressConvertActivity.class).get(), R.id.convert_bottom_choose_formatImage_2_id);
        // Only two WEBP files appear, because the unreadable pick is skipped and the other two
        // still convert.
        waitFor(() -> SingleTonClass.compressCompleted);
        assertEquals(2, saved(".webp").length);
    }
}
