/*
 * Shows a single image given only by a file path, reusing the full preview layout but with the
 * edit and info buttons and the title hidden, so only back, share and delete respond. onCreate
 * loads ads and reads the path, then initializeView wires the remaining buttons to onClick and has
 * Glide load the image. Delete opens a bottom-anchored confirmation AlertDialog; Yes removes the
 * file, closes the screen and broadcasts a reload request 200 ms later.
 */
package naveen.photocompressconvert.imageresizer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.jsibbold.zoomage.ZoomageView;

import java.util.ArrayList;

import naveen.photocompressconvert.imageresizer.AdAdmob;
import naveen.photocompressconvert.imageresizer.R;
import naveen.photocompressconvert.imageresizer.utils.FileUtils;
import naveen.photocompressconvert.imageresizer.utils.SingleTonClass;

public class PhotoPreviewActivity1 extends AppCompatActivity implements View.OnClickListener {

    /**
     * File path from the "path" extra, used for display, share and delete.
     */
    private String path;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);

        AdAdmob admob = new AdAdmob(this);
        RelativeLayout layout = findViewById(R.id.banner);
        admob.BannerAd(layout, this);
        admob.FullscreenAd(this);

        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras with a String under "path"; with no extras, bundle is null
        // and this line throws.
        path = bundle.getString("path");

        initializeView();

    }

    private void initializeView() {
        ZoomageView imageView;
        imageView = findViewById(R.id.myZoomageView);
        ImageView backButton = findViewById(R.id.imageDetails_backButtonId);
        backButton.setOnClickListener(this);


        // Edit and info get no click listener and are removed from the layout, so onClick has no
        // cases for them.
        findViewById(R.id.imgDetails_editImageID).setVisibility(View.GONE);
        findViewById(R.id.imgDetails_InfoImageID).setVisibility(View.GONE);
        findViewById(R.id.imgDetails_ShareImageID).setOnClickListener(this);
        findViewById(R.id.imgDetails_DeleteImageID).setOnClickListener(this);

        (findViewById(R.id.imageDetails_actionTitleTextID)).setVisibility(View.GONE);

        // Glide loads from the path asynchronously; no dimension or size is measured here, unlike
        // the ImageInfo-based preview.
        Glide.with(this).asBitmap().load(path).into(imageView);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.imageDetails_backButtonId:
                super.onBackPressed();
                break;
            case R.id.imgDetails_ShareImageID:
                FileUtils.getInstant().singleFileShare(this, path);
                break;
            case R.id.imgDetails_DeleteImageID:
                showBottomSheetDialog_delete();

                break;

        }
    }

    // Broadcasts a reload request for saved photos after a short delay.
    private void sendActionSavePhotosForReload() {

        // The Handler binds to the calling thread's Looper, the main thread here, so the broadcast
        // is sent on the UI thread after finish() has been called.
        Handler handler = new Handler();

        Runnable r = new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.setAction("com.imageresizer.ACTION_SOMETHING");
                sendBroadcast(intent);
            }
        };

        handler.postDelayed(r, 200);

    }

    private void showBottomSheetDialog_delete() {

        AlertDialog.Builder builder = new AlertDialog.Builder(PhotoPreviewActivity1.this);
        View view = LayoutInflater.from(PhotoPreviewActivity1.this).inflate(R.layout.delete_bottom_sheet, null);


        builder.setView(view);

        final AlertDialog alertDialog = builder.create();
        // Outside taps, back and No all close the sheet without deleting; only Yes calls
        // deleteImage.
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        alertDialog.setCancelable(true);
        // Window settings follow show() so they take effect over the sizing the dialog applies
        // when it is shown.
        alertDialog.show();

        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.BottomSheetDialogAnimation;
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);

        ImageView deleteYesBtn = view.findViewById(R.id.bottom_deleteYesBtnID);
        deleteYesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {

                deleteImage(alertDialog, view1);


            }
        });

        ImageView deleteNoBtn = view.findViewById(R.id.bottom_deleteNoBtnID);
        deleteNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });


    }

    /**
     * The file is deleted first, then the sheet and the activity close, and only then is the
     * delayed reload broadcast scheduled.
     */
    public void deleteImage(AlertDialog alertDialog, View view) {

        FileUtils.getInstant().deleteFileByPathId(PhotoPreviewActivity1.this, path);
        alertDialog.dismiss();
        finish();
        sendActionSavePhotosForReload();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
        // Resets the same shared statics as the other preview screen on every destroy, even though
        // this screen never sets them.
        SingleTonClass.selectedListItem = new ArrayList<>();
        SingleTonClass.intentFromImagePreview = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
