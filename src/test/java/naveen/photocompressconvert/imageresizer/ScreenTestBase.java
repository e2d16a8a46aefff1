package naveen.photocompressconvert.imageresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;
import java.util.function.BooleanSupplier;

import host.MediaStoreProvider;
import naveen.photocompressconvert.imageresizer.model.ImageInfo;
import naveen.photocompressconvert.imageresizer.utils.SingleTonClass;

/**
 * The device for the screen tests: media store stand-in, storage permission, photos the tests
 * write, and Intents handed to the next screen through a Parcel, as the system does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ScreenTestBase {

    /**
     * SingleTonClass holds its state in static fields, which outlive a test in the same JVM, so
     * every test starts from the values set here.
     */
    @Before
    public void setUpDevice() throws Exception {
        // Clears the private field instance so no object built in an earlier test is kept.
        Field instance = SingleTonClass.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SingleTonClass.selectedListItem = new ArrayList<>();
        SingleTonClass.countSelectedItems = 0;
        SingleTonClass.compressCompleted = false;
        SingleTonClass.intentFromImagePreview = false;
        SingleTonClass.isLoadSavedImages = false;
        SingleTonClass.selectedFormat = "";
        SingleTonClass.cropBitmap = null;
        // The app's MediaStore queries reach this provider's table of the files under external
        // storage.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The device's external storage volume (Environment.isExternalStorageManager asks for it).
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        // Both the newer image permission and the older storage ones are granted, so access is
        // there whichever the app checks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDownGlide() {
        // Glide keeps one instance per process; tearing it down keeps one test's requests and
        // caches from reaching the next.
        Glide.tearDown();
    }

    protected static File pictures() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
    }

    protected static File savedFolder() {
        return new File(pictures(), "Image resizer");
    }

    /** Writes a photo of random pixels, its top left quarter marked red; the name's extension gives its format. */
    protected static File photo(File dir, String name, int width, int height, int exifOrientation) throws IOException {
        dir.mkdirs();
        int[] pixels = new int[width * height];
        // Seeded from the size, so a photo of a given size has the same pixels in every run.
        Random random = new Random(width * 31L + height);
        for (int i = 0; i < pixels.length; i++) {
            // Pixel i lies at column i % width and row i / width; for a 4x2 image only columns 0
            // and 1 of row 0 are red. The other pixels are opaque.
            pixels[i] = i % width < width / 2 && i / width < height / 2 ? Color.RED : 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = new File(dir, name);
        Bitmap.CompressFormat format = name.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : name.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100; PNG ignores it.
            bitmap.compress(format, 100, out);
        }
        // 0 leaves the file with no orientation tag; any other value is written as given.
        if (exifOrientation != 0) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        }
        return file;
    }

    /** Writes a file with an image's name that holds no image. */
    protected static File unreadable(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), "not an image".getBytes());
        return file;
    }

    /** The row the media store would give for this file, with no size or dimension known. */
    protected static ImageInfo info(File file) {
        ImageInfo info = new ImageInfo();
        info.setFilePath(file.getPath());
        info.setDisplayName(file.getName());
        return info;
    }

    /** Whether the image has the red mark at this fraction of its width and height. */
    protected static boolean marked(Bitmap image, float x, float y) {
        // Fractions of the current size, so 0.25, 0.25 falls in the marked quarter at any scale; a
        // fraction of 1 gives an x or y past the last pixel, and getPixel throws.
        int pixel = image.getPixel((int) (x * image.getWidth()), (int) (y * image.getHeight()));
        // Bounds rather than exact red, since lossy formats shift the mark's colour.
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    /** Width and height of an image file. */
    protected static String size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the bounds are read; a file that is not an image leaves both at -1, giving "-1x-1".
        BitmapFactory.decodeFile(path, options);
        return options.outWidth + "x" + options.outHeight;
    }

    protected static File[] saved(String extension) {
        File[] files = savedFolder().listFiles((dir, name) -> name.endsWith(extension));
        // listFiles gives null when the folder does not exist yet.
        return files == null ? new File[0] : files;
    }

    /** Runs the main looper for this much of its time. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 300 rounds of 100 ms, so the looper clock moves on up to 30 s before the test
        // fails.
        for (int i = 0; i < 300; i++) {
            idle(100);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Gives real time to background threads, which the looper's clock does not drive.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met");
    }

    protected static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Opens the screen that was last started, with its Intent parcelled as the system does. */
    protected static <T extends Activity> ActivityController<T> next(Class<T> screen) {
        Intent intent = nextIntent(screen);
        // Writing the Intent out and reading it back makes extras that cannot be parcelled fail
        // here, and leaves the screen copies rather than the objects the caller put in.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without the screen's class loader the copy's extras of app classes could not be read
        // back.
        copy.setExtrasClassLoader(screen.getClassLoader());
        return open(screen, copy);
    }

    protected static Intent nextIntent(Class<?> screen) {
        // Takes the Intent off the queue, so each started screen is found once; when nothing was
        // started it is null and getComponent throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The Intent inside the chooser that was last started. */
    protected static Intent chosen() {
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    protected static View row(RecyclerView list, int position) {
        // The holder exists only once the list has laid that position out.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the latest dialog; its listener runs from the main looper. */
    protected static void clickDialogButton(int which) {
        dialog().getButton(which).performClick();
        // Runs what the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View inDialog(int id) {
        return dialog().findViewById(id);
    }
}
