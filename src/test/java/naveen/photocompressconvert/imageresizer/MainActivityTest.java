/*
 * Exercises the home screen and its drawer. It checks which screen each home button opens and the
 * mode that button stores in SingleTonClass. It also covers the images permission request with its
 * denial warning, the rate and share intents, and the confirm dialog that empties the saved
 * folder. Started screens are read back from the application's record of started activities rather
 * than run.
 */
package naveen.photocompressconvert.imageresizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import naveen.photocompressconvert.imageresizer.activities.ChoosePhotoActivity;
import naveen.photocompressconvert.imageresizer.activities.FormatFolderActivity;
import naveen.photocompressconvert.imageresizer.activities.MainActivity;
import naveen.photocompressconvert.imageresizer.activities.SavedPhotosActivity;
import naveen.photocompressconvert.imageresizer.utils.SingleTonClass;

public class MainActivityTest extends ScreenTestBase {
    /**
     * The store link ends in the package name, so it points at this app's own page.
     */
    private static final String STORE = "market://details?id=naveen.photocompressconvert.imageresizer";

    @Test
    public void homeOpensWithDrawerAndEachButtonOpensItsFlow() {
        MainActivity main = open(MainActivity.class, null).get();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nvView)).getMenu();
        assertEquals("Rate", drawer.findItem(R.id.nav_RateID).getTitle().toString());
        assertEquals("Share app", drawer.findItem(R.id.nav_shareAppID).getTitle().toString());

        // The three chooser buttons differ only in the mode string they store, and the two arrays
        // pair by index.
        int[] buttons = {R.id.compressPhotosBtnID, R.id.resizePhotoBtnID, R.id.rotateFlipPhotosBtnID};
        String[] modes = {"compress", "resize", "rotFlipCrop"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            nextIntent(ChoosePhotoActivity.class);
            assertEquals(modes[i], SingleTonClass.getInstance().intentHome);
        }
        // Convert opens the format folder screen, not the chooser.
        main.findViewById(R.id.converterPhotosBtnID).performClick();
        nextIntent(FormatFolderActivity.class);
        main.findViewById(R.id.savePhotosBtnID).performClick();
        nextIntent(SavedPhotosActivity.class);
    }

    @Test
    public void withoutPermissionHomeAsksOnceForImagesWarnsOnDenialAndOpensNothing() {
        // With the images permission denied, opening the screen requests exactly that one
        // permission, and no dialog shows yet.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity main = open(MainActivity.class, null).get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, request.requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());
        // A granted result brings no dialog, and only the denied result shows the warning.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowDialog.getLatestDialog());
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialog().isShowing());

        main.findViewById(R.id.compressPhotosBtnID).performClick();
        // The loop drains every recorded start, and each must be a permission request, so a home
        // button opens no screen while access is denied.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
        }
    }

    @Test
    public void drawerItemsAndRateImageStartTheirIntents() {
        MainActivity main = open(MainActivity.class, null).get();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nvView)).getMenu();
        // Drawer items are fired through the menu directly, without opening the drawer.
        drawer.performIdentifierAction(R.id.nav_RateID, 0);
        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());

        drawer.performIdentifierAction(R.id.nav_shareAppID, 0);
        // Sharing goes through a chooser, and the text ends with the store details link for this
        // package.
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=naveen.photocompressconvert.imageresizer"));

        // The home page rate image opens the same store page as the drawer item.
        main.findViewById(R.id.homePageRateImageID).performClick();
        assertEquals(STORE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void confirmDeleteDialogEmptiesSavedFolderOnlyOnYes() throws Exception {
        File first = photo(savedFolder(), "a.jpg", 30, 20, 0);
        File second = photo(savedFolder(), "b.png", 30, 20, 0);
        MainActivity main = open(MainActivity.class, null).get();
        main.confirmDeleteDialog();
        // The negative button keeps both files.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.exists() && second.exists());

        main.confirmDeleteDialog();
        // The positive button deletes each file and leaves the folder empty.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists() || second.exists());
        assertEquals(0, savedFolder().listFiles().length);
    }
}
