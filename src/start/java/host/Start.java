package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import naveen.photocompressconvert.imageresizer.activities.MainActivity;

/**
 * The app's start on this machine, where Robolectric is the device: registers the media store
 * stand-in, copies the images of the folder -Dimages names into Pictures, grants the storage
 * permission as the user would, starts MainActivity and writes its screen to a PNG.
 * Run: mvn test -Dtest=Start -Dimages=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Registered before anything queries the media store, so the photo list can be read once
        // MainActivity starts.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Without -Dimages the current folder is used; a missing folder gives null and nothing is
        // copied.
        File[] images = new File(System.getProperty("images", ".")).listFiles(File::isFile);
        for (File image : images == null ? new File[0] : images) {
            Files.copy(image.toPath(), new File(pictures, image.getName()).toPath());
        }
        // Granted before the activity is built, so the home screen finds the permissions and
        // requests none.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // Runs the work the activity posted, so the drawing below shows loaded content rather than
        // the first frame.
        shadowOf(Looper.getMainLooper()).idle();
        // At w360dp-h640dp and xhdpi (2 pixels per dp) the window is about 720 by 1280 pixels; a
        // zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }
}
