package naveen.photocompressconvert.imageresizer.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import naveen.photocompressconvert.imageresizer.R;

/**
 * Shows one dialog at a time for an activity: a progress dialog the user cannot cancel while work
 * runs on the main thread, or the warning that at most 10 photos can be picked.
 */
public class LoadingDialog {
    private final Activity activity;
    /**
     * Holds only the dialog shown last; starting a second one drops the reference to the first, so
     * dismissDialog can no longer close it.
     */
    private AlertDialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void startLoadingDialog() {
        dialog = new AlertDialog.Builder(activity)
                .setView(R.layout.loading_dialog)
                .setCancelable(false)
                .create();
        dialog.show();
    }

    public void maxSelectWarningDialog() {
        dialog = new AlertDialog.Builder(activity).setMessage(R.string.max_select_warning).create();
        dialog.show();
    }

    /**
     * Call only after one of the show methods; before that the field is still null.
     */
    public void dismissDialog() {
        dialog.dismiss();
    }
}
