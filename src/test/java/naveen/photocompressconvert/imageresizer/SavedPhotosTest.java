/*
 * Covers the saved photos grid and the two preview screens. The grid lists only files of the saved
 * folder, and the info sheet reports a photo's name, path, dimension, size, format and date. The
 * edit sheet hands the photo to each editing screen with a mode in SingleTonClass. Single and
 * multiple share and delete act on the files themselves, and the grid shows an empty-state text
 * once no file is left.
 */
package naveen.photocompressconvert.imageresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jsibbold.zoomage.ZoomageView;

import org.junit.Test;

import java.io.File;
import java.text.SimpleDateFormat;

import naveen.photocompressconvert.imageresizer.activities.ChangeDimensionActivity;
import naveen.photocompressconvert.imageresizer.activities.CompressConvertActivity;
import naveen.photocompressconvert.imageresizer.activities.PhotoPreviewActivity;
import naveen.photocompressconvert.imageresizer.activities.PhotoPreviewActivity1;
import naveen.photocompressconvert.imageresizer.activities.RotateFlipCropActivity;
import naveen.photocompressconvert.imageresizer.activities.SavedPhotosActivity;
import naveen.photocompressconvert.imageresizer.model.ImageInfo;
import naveen.photocompressconvert.imageresizer.utils.FileUtils;
import naveen.photocompressconvert.imageresizer.utils.SingleTonClass;

public class SavedPhotosTest extends ScreenTestBase {

    /**
     * Reads a label of the sheet now shown by its id.
     */
    private static String dialogText(int id) {
        return ((TextView) inDialog(id)).getText().toString();
    }

    @Test
    public void savedPhotosListPreviewEditSelectShareAndDelete() throws Exception {
        File wide = photo(savedFolder(), "wide.jpg", 300, 200, 0);
        File square = photo(savedFolder(), "square.png", 50, 50, 0);
        File other = photo(savedFolder(), "other.webp", 40, 40, 0);
        // A photo in Pictures must stay out of the grid, which waits for exactly the three saved
        // files.
        photo(pictures(), "elsewhere.jpg", 40, 40, 0);
        SavedPhotosActivity saved = open(SavedPhotosActivity.class, null).get();
        RecyclerView grid = saved.findViewById(R.id.savedImage_RecyclerViewID);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);

        // Newest first: the scan lists "wide.jpg" last.
        row(grid, 0).performClick();
        // Row 0 opens the ImageInfo-based preview for wide.jpg.
        PhotoPreviewActivity preview = next(PhotoPreviewActivity.class).get();
        preview.findViewById(R.id.imgDetails_InfoImageID).performClick();
        assertEquals("wide.jpg", dialogText(R.id.bottom_sheet_TitleText2));
        assertEquals(wide.getPath(), dialogText(R.id.bottom_sheet_pathText2));
        // The dimension reads as width x height with spaces around the x, unlike the format size()
        // returns.
        assertEquals("300 x 200", dialogText(R.id.bottom_sheet_DimensionText2));
        assertTrue(dialogText(R.id.bottom_sheet_SizeText2).endsWith(" Kb"));
        assertEquals("JPEG", dialogText(R.id.bottom_sheet_FormatText2));
        // The date is the file's last change as month/day/year in the default locale.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(wide.lastModified()), dialogText(R.id.bottom_sheet_ModifiedDateText2));

        // Four arrays pair by index: edit button, target screen, extra key and the mode stored.
        // Resize stores a single space, and crop-rotate-flip stores "compress".
        int[] edits = {R.id.bottom_resize_btnID, R.id.bottom_compress_btnID, R.id.bottom_cropRotateFlip_btnID, R.id.bottom_convert_btnID};
        Class<?>[] screens = {ChangeDimensionActivity.class, CompressConvertActivity.class, RotateFlipCropActivity.class, CompressConvertActivity.class};
        String[] keys = {"resizeInfo", "singleInfoComConvert", "rotFlipCropInfo", "singleInfoComConvert"};
        String[] modes = {" ", "compress", "compress", "convert"};
        for (int i = 0; i < edits.length; i++) {
            preview.findViewById(R.id.imgDetails_editImageID).performClick();
            inDialog(edits[i]).performClick();
            // Each screen gets an ImageInfo with the previewed file's path.
            ImageInfo info = nextIntent(screens[i]).getParcelableExtra(keys[i]);
            assertEquals(wide.getPath(), info.getFilePath());
            assertEquals(modes[i], SingleTonClass.getInstance().intentHome);
        }

        preview.findViewById(R.id.imgDetails_DeleteImageID).performClick();
        inDialog(R.id.bottom_deleteYesBtnID).performClick();
        // Deleting from the preview removes the file, and the grid drops to two rows.
        assertFalse(wide.exists());
        waitFor(() -> grid.getAdapter().getItemCount() == 2);

        // A long click selects one row, and select-all raises the shared count to 2.
        row(grid, 0).performLongClick();
        View screen = saved.getWindow().getDecorView();
        assertEquals("1 selected", ((TextView) screen.findViewById(R.id.savedImageSelectCountTextID)).getText().toString());
        saved.findViewById(R.id.save_photo_all_selectButtonId).performClick();
        assertEquals(2, SingleTonClass.countSelectedItems);
        // Multiple share sends both file URIs as ACTION_SEND_MULTIPLE.
        saved.findViewById(R.id.save_multipleShareButtonId).performClick();
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        saved.findViewById(R.id.save_multipleDeleteButtonId).performClick();
        // The positive button deletes both files, and the empty-state text then becomes visible.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(square.exists() || other.exists());
        assertEquals(View.VISIBLE, saved.findViewById(R.id.savePhotosEmptyTextID).getVisibility());
    }

    @Test
    public void previewOfAPhotoWithNoKnownWidthThatCannotBeDecodedOpensWithABlankDimension() throws Exception {
        // A file that cannot be decoded and has no known width still opens, and its dimension
        // label is empty.
        PhotoPreviewActivity preview = open(PhotoPreviewActivity.class, new Intent().putExtra("singleImgInfo", info(unreadable(savedFolder(), "broken.jpg")))).get();
        preview.findViewById(R.id.imgDetails_InfoImageID).performClick();
        assertEquals("", dialogText(R.id.bottom_sheet_DimensionText2));
    }

    @Test
    public void previewOfSavedPathShowsSharesAndDeletesIt() throws Exception {
        File photo = photo(savedFolder(), "result.jpg", 60, 40, 0);
        // This preview takes a plain path under "path" rather than an ImageInfo.
        PhotoPreviewActivity1 preview = open(PhotoPreviewActivity1.class, new Intent().putExtra("path", photo.getPath())).get();
        waitFor(() -> ((ZoomageView) preview.findViewById(R.id.myZoomageView)).getDrawable() != null);

        preview.findViewById(R.id.imgDetails_ShareImageID).performClick();
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI resolves back to the file's own path.
        assertEquals(photo.getPath(), FileUtils.getContentPath(preview, uri));

        preview.findViewById(R.id.imgDetails_DeleteImageID).performClick();
        inDialog(R.id.bottom_deleteYesBtnID).performClick();
        assertFalse(photo.exists());
        // Deleting also closes the preview.
        assertTrue(preview.isFinishing());
    }
}
