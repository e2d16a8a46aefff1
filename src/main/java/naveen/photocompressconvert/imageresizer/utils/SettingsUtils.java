package naveen.photocompressconvert.imageresizer.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import naveen.photocompressconvert.imageresizer.R;

/**
 * Drawer and home page actions: the store page, sharing the app and clearing the saved folder,
 * reached through a lazily created shared instance.
 */
public class SettingsUtils {

    public static SettingsUtils mInstant;

    /**
     * Created on the first call; every later call returns that same instance.
     */
    public static SettingsUtils getInstant() {
        if (mInstant == null) {
            mInstant = new SettingsUtils();
        }
        return mInstant;
    }

    public void launchMarket(Context context) {
        // Needs an installed app that handles market links; without one, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public void shareApplication(Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Try this amazing Photo Resizer." + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        sendIntent.setType("text/plain");
        // Wrapped in a chooser so the user picks the target app on every share.
        context.startActivity(Intent.createChooser(sendIntent, context.getText(R.string.send_to)));
    }

    /**
     * Deletes each file of the saved folder and has its path rescanned.
     */
    public void deleteAllSavedPhotos(Context context) {
        // The isFile filter skips subfolders; listFiles returns null when the folder is missing or
        // unreadable, hence the check below.
        File[] files = new File(FileUtils.getSharedStorageDirectory(context, "")).listFiles(File::isFile);
        if (files != null) {
            for (File file : files) {
                // Deleting through FileUtils, not File.delete, also has the path rescanned.
                FileUtils.getInstant().deleteFileByPathId(context, file.getAbsolutePath());
            }
        }
    }
}
