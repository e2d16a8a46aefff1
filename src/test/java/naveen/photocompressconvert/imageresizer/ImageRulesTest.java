/*
 * Checks the rules of the file and image helpers directly, without opening a screen. It covers
 * size labels, the format a file name maps to, and the size and turn of a compressed bitmap.
 */
package naveen.photocompressconvert.imageresizer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import naveen.photocompressconvert.imageresizer.utils.FileUtils;
import naveen.photocompressconvert.imageresizer.utils.ImageUtils;

public class ImageRulesTest extends ScreenTestBase {

    @Test
    public void sizeLabelsUseBinaryUnitsUpToGigabytes() {
        FileUtils files = FileUtils.getInstant();
        // 1536 is 1.5 times 1024, so each unit step divides by 1024 and the label keeps two
        // decimals.
        assertEquals("1.50 Kb", files.getByteToKb_MB(1536));
        assertEquals("3.00 Mb", files.getByteToKb_MB(3L * 1024 * 1024));
        assertEquals("1.50 Gb", files.getByteToKb_MB(3L * 512 * 1024 * 1024));
        // A terabyte is past the largest unit, and the label is then empty rather than a number.
        assertEquals("", files.getByteToKb_MB(1024L * 1024 * 1024 * 1024));
        // A file that does not exist reads as zero bytes.
        assertEquals("0.00 Kb", files.getFileSizeByPathId(new File("missing.jpg")));
    }

    @Test
    public void fileExtensionMapsToJpegPngOrElseWebp() {
        FileUtils files = FileUtils.getInstant();
        for (String name : new String[]{"a.jpg", "a.JPG", "a.jpeg", "a.JPEG"}) {
            assertEquals("JPEG", files.getFileExtension(name));
        }
        assertEquals("PNG", files.getFileExtension("a.png"));
        assertEquals("PNG", files.getFileExtension("a.PNG"));
        // Only all-lower or all-upper spellings are known, so "a.Jpeg", a webp name and a name
        // without a dot all fall back to WEBP.
        for (String name : new String[]{"a.webp", "a.Jpeg", "noextension"}) {
            assertEquals("WEBP", files.getFileExtension(name));
        }
    }

    @Test
    public void compressedBitmapFitsInto1080x1920AndTurnsByOrientation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String[][] cases = {
                // width, height, EXIF orientation, expected result
                {"2000", "1000", "0", "1080x540"},
                {"1000", "4000", "0", "480x1920"},
                {"2160", "3840", "0", "1080x1920"},
                {"300", "200", "6", "200x300"},
                {"300", "200", "3", "300x200"},
                {"300", "200", "8", "200x300"}};
        // Each photo is scaled to fit 1080x1920: 2000x1000 scales by 0.54 to 1080x540, 1000x4000
        // by 0.48 to 480x1920, and 2160x3840 by exactly 0.5. Orientations 6 and 8 swap width and
        // height, while 3 keeps them.
        for (String[] c : cases) {
            File photo = photo(pictures(), c[0] + "_" + c[2] + ".jpg", Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]));
            String result = ImageUtils.getInstant().getCompressedBitmap(context, photo.getPath(), 40, "JPEG");
            assertEquals(c[3], size(result));
        }
    }
}
