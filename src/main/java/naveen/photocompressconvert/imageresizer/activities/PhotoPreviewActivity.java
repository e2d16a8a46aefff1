/*
 * Shows one saved image full screen from an ImageInfo passed in the launching intent, with a title
 * bar and four actions: edit, info, share and delete. onCreate loads banner and fullscreen ads and
 * reads the ImageInfo. initializeView then works out the dimension and size strings, wires the
 * buttons to onClick and has Glide load the file. Edit, info and delete each open a
 * bottom-anchored AlertDialog built the same way. Edit routes the image to a resize, compress,
 * rotate/flip/crop or convert screen, and delete removes the file, closes the screen and
 * broadcasts a reload request; static flags in SingleTonClass are set from the edit sheet and
 * reset in onDestroy.
 */
package naveen.photocompressconvert.imageresizer.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.jsibbold.zoomage.ZoomageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import naveen.photocompressconvert.imageresizer.AdAdmob;
import naveen.photocompressconvert.imageresizer.R;
import naveen.photocompressconvert.imageresizer.model.ImageInfo;
import naveen.photocompressconvert.imageresizer.utils.FileUtils;
import naveen.photocompressconvert.imageresizer.utils.SingleTonClass;

public class PhotoPreviewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Image shown on this screen, read from the intent in onCreate and passed on as it is to every
     * editing screen and to share and delete.
     */
    private ImageInfo imageInfo;
    /**
     * Display strings filled once by initializeView, for example "1920 x 1080" and the formatted
     * size, and only read by the info sheet.
     */
    private String dimension, fileSize;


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

        // The launching intent must carry extras with an ImageInfo under "singleImgInfo"; without
        // extras, bundle is null and the next line throws before any view is set up.
        Bundle bundle = getIntent().getExtras();
        imageInfo = bundle.getParcelable("singleImgInfo");

        // Runs after setContentView, since it looks up the views of activity_photo_preview.
        initializeView();

    }

    /**
     * Computes dimension and fileSize once here; the info sheet only reads them, so they must be
     * set before that sheet can open.
     */
    private void initializeView() {
        ZoomageView imageView;
        imageView = findViewById(R.id.myZoomageView);
        ImageView backButton = findViewById(R.id.imageDetails_backButtonId);
        backButton.setOnClickListener(this);


        // All four action buttons route to onClick, which picks the action by view id.
        findViewById(R.id.imgDetails_editImageID).setOnClickListener(this);
        findViewById(R.id.imgDetails_InfoImageID).setOnClickListener(this);
        findViewById(R.id.imgDetails_ShareImageID).setOnClickListener(this);
        findViewById(R.id.imgDetails_DeleteImageID).setOnClickListener(this);

        ((TextView) findViewById(R.id.imageDetails_actionTitleTextID)).setText(imageInfo.getDisplayName());

        Log.d("TAG:d", "initializeView: " + imageInfo.getH());
        Log.d("TAG:d", "initializeView: " + imageInfo.getW());
        Log.d("TAG:d", "initializeView: " + imageInfo.getSize());

        // A width of 0 is taken as unknown, so the file is decoded to read its real size;
        // decodeFile returns null for an unreadable path, which leaves the dimension blank.
        if (imageInfo.getW() == 0) {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(imageInfo.getFilePath(), bmOptions);
            dimension = bitmap == null ? "" : bitmap.getWidth() + " x " + bitmap.getHeight();
        } else {
            // A known width uses the stored values without touching the file, e.g. w=1920 and
            // h=1080 give "1920 x 1080".
            dimension = imageInfo.getW() + " x " + imageInfo.getH();
        }
        // A size of 0 is likewise treated as unknown, so FileUtils measures the file on disk
        // instead of formatting the stored byte count.
        if (imageInfo.getSize() == 0) {
            fileSize = FileUtils.getInstant().getFileSizeByPathId(new File(imageInfo.getFilePath()));
        } else {
            fileSize = FileUtils.getInstant().getByteToKb_MB(imageInfo.getSize());
        }


        // Glide decodes and sets the bitmap asynchronously, so the ZoomageView can stay empty for
        // a moment after onCreate returns.
        Glide.with(this).asBitmap().load(imageInfo.getFilePath()).into(imageView);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.imageDetails_backButtonId:
                // Calls the superclass directly, which behaves the same as the overridden
                // onBackPressed because that override only delegates.
                super.onBackPressed();
                break;

            case R.id.imgDetails_editImageID:
                showBottomSheetDialog_edit();
                break;
            case R.id.imgDetails_InfoImageID:
                showBottomSheetDialog_info();
                break;

            case R.id.imgDetails_ShareImageID:
                FileUtils.getInstant().singleFileShare(this, imageInfo.getFilePath());
                break;
            case R.id.imgDetails_DeleteImageID:
                showBottomSheetDialog_delete();

                break;

        }
    }

    // Broadcasts a reload request for saved photos after a short delay.
    private void sendActionSavePhotosForReload() {

        // A no-argument Handler posts to the current thread's Looper, here the main thread, so the
        // broadcast runs 200 ms later on the UI thread after deleteImage has already called
        // finish().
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

        AlertDialog.Builder builder = new AlertDialog.Builder(PhotoPreviewActivity.this);
        View view = LayoutInflater.from(PhotoPreviewActivity.this).inflate(R.layout.delete_bottom_sheet, null);


        builder.setView(view);

        final AlertDialog alertDialog = builder.create();
        // Tapping outside, the back key or the No button all close the sheet without deleting; the
        // cancel listener does nothing further.
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        alertDialog.setCancelable(true);
        // The window settings below come after show() so they take effect over the sizing the
        // dialog applies as it is shown; together they make the sheet full-width, transparent at
        // the edges, animated and anchored at the bottom.
        alertDialog.show();

        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.BottomSheetDialogAnimation;
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);

        ImageView deleteYesBtn = view.findViewById(R.id.bottom_deleteYesBtnID);
        deleteYesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {

                // Deletion runs only from the Yes button.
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
     * Deletes the file, closes the sheet and this screen, then schedules the reload broadcast,
     * which goes out 200 ms after the activity starts finishing.
     */
    public void deleteImage(AlertDialog alertDialog, View view) {

        FileUtils.getInstant().deleteFileByPathId(PhotoPreviewActivity.this, imageInfo.getFilePath());
        alertDialog.dismiss();
        finish();
        sendActionSavePhotosForReload();


    }

    private void showBottomSheetDialog_edit() {


        AlertDialog.Builder builder = new AlertDialog.Builder(PhotoPreviewActivity.this);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(PhotoPreviewActivity.this).inflate(R.layout.edit_bottom_sheet, null);

        // Set as soon as the sheet opens, even if the user then cancels without choosing an
        // action; onDestroy clears it again.
        SingleTonClass.intentFromImagePreview = true;

        builder.setView(view);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.show();

        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.BottomSheetDialogAnimation;
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);


        RelativeLayout resize_btn = view.findViewById(R.id.bottom_resize_btnID);

        resize_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the resize path raises this flag, and ChangeDimensionActivity receives the
                // image under "resizeInfo".
                SingleTonClass.isLoadSavedImages = true;
                Intent intent = new Intent(PhotoPreviewActivity.this, ChangeDimensionActivity.class);
                intent.putExtra("resizeInfo", imageInfo);
                startActivity(intent);
                // The sheet is dismissed after the next screen is started, and this preview stays
                // on the back stack beneath it.
                alertDialog.dismiss();
            }
        });
        RelativeLayout compress_btn = view.findViewById(R.id.bottom_compress_btnID);

        compress_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compress and convert open the same CompressConvertActivity with the same extras
                // and differ in intentHome; compress also sets isSaveToCompress, which convert
                // leaves as it is.
                SingleTonClass.getInstance().intentHome = "compress";
                SingleTonClass.getInstance().isSaveToCompress = true;
                Intent intent = new Intent(PhotoPreviewActivity.this, CompressConvertActivity.class);
                intent.putExtra("isSingle", true);
                intent.putExtra("singleInfoComConvert", imageInfo);

                startActivity(intent);
                alertDialog.dismiss();

            }
        });

        RelativeLayout rotateCrop_btn = view.findViewById(R.id.bottom_cropRotateFlip_btnID);
        rotateCrop_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotate/flip/crop sets no shared flag and passes the image under
                // "rotFlipCropInfo".
                Intent intent = new Intent(PhotoPreviewActivity.this, RotateFlipCropActivity.class);
                intent.putExtra("rotFlipCropInfo", imageInfo);
                startActivity(intent);
                alertDialog.dismiss();

            }
        });
        RelativeLayout convert_btn = view.findViewById(R.id.bottom_convert_btnID);

        convert_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleTonClass.getInstance().intentHome = "convert";
                Intent intent = new Intent(PhotoPreviewActivity.this, CompressConvertActivity.class);
                intent.putExtra("isSingle", true);
                intent.putExtra("singleInfoComConvert", imageInfo);
                startActivity(intent);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Reads dimension and fileSize worked out in initializeView, so it must not be reachable
     * before that has run.
     */
    private void showBottomSheetDialog_info() {


        AlertDialog.Builder builder = new AlertDialog.Builder(PhotoPreviewActivity.this);
        View view = LayoutInflater.from(PhotoPreviewActivity.this).inflate(R.layout.info_bottom_sheet, null);

        // Used only for the modified date; a missing file gives lastModified() 0, which formats as
        // the epoch date in the device time zone.
        File f = new File(imageInfo.getFilePath());
        ((TextView) view.findViewById(R.id.bottom_sheet_TitleText2)).setText(imageInfo.getDisplayName());
        ((TextView) view.findViewById(R.id.bottom_sheet_pathText2)).setText(imageInfo.getFilePath());
        ((TextView) view.findViewById(R.id.bottom_sheet_DimensionText2)).setText(dimension);
        ((TextView) view.findViewById(R.id.bottom_sheet_SizeText2)).setText(fileSize);
        ((TextView) view.findViewById(R.id.bottom_sheet_FormatText2)).setText(FileUtils.getInstant().getFileExtension(imageInfo.getFilePath()));
        ((TextView) view.findViewById(R.id.bottom_sheet_ModifiedDateText2)).setText(new SimpleDateFormat("MM/dd/yyyy").format(f.lastModified()));
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.setCancelable(true);
        dialog.show();

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomSheetDialogAnimation;
        dialog.getWindow().setGravity(Gravity.BOTTOM);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
        // Shared static state is reset on every destroy, including configuration changes, so a
        // selection list or the preview flag does not carry over into the next screen.
        SingleTonClass.selectedListItem = new ArrayList<>();
        SingleTonClass.intentFromImagePreview = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
