/*
 * Lets the user pick a crop shape for the image whose Uri arrives as the "cropUri" extra, then
 * crops it and hands the bitmap back through a shared static field rather than the result intent.
 * onCreate loads the image into the crop view, restoring the frame rectangle from saved state.
 * Shape clicks switch the crop mode and move a highlight background, and the done click runs the
 * crop. The crop callback stores the bitmap in SingleTonClass.cropBitmap, sets RESULT_OK or
 * RESULT_CANCELED with the error message, deletes the temporary file recorded in SingleTonClass
 * and finishes; onDestroy repeats that deletion and clears the record.
 */
package naveen.photocompressconvert.imageresizer.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.mayank.simplecropview.CropImageView;
import com.mayank.simplecropview.callback.CropCallback;
import com.mayank.simplecropview.callback.LoadCallback;
import com.mayank.simplecropview.callback.SaveCallback;

import java.io.File;

import naveen.photocompressconvert.imageresizer.AdAdmob;
import naveen.photocompressconvert.imageresizer.R;
import naveen.photocompressconvert.imageresizer.utils.FileUtils;
import naveen.photocompressconvert.imageresizer.utils.SingleTonClass;

@SuppressWarnings({"FieldCanBeLocal", "ConstantConditions", "deprecation"})
public class CropActivity extends AppCompatActivity implements View.OnClickListener {

    // Key under which onSaveInstanceState stores the current crop rectangle and onCreate reads it
    // back after recreation.
    private static final String KEY_FRAME_RECT = "FrameRect";
    private CropImageView mCropView;
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.PNG;
    // Stays null unless saved state holds a rectangle; it is passed to initialFrameRect when the
    // image loads.
    private RectF mFrameRect = null;
    private Uri mSourceUri = null;
    // Key under which onSaveInstanceState stores the crop view's source Uri.
    private static final String KEY_SOURCE_URI = "SourceUri";
    private Handler handler = new Handler();
    // refImageBtn holds the button whose background currently shows the highlight, so the next
    // shape click can clear it.
    private ImageView backBtn, btnFree, btnFit, btnCircle, btn1_1, btn3_4, btn4_3, btn9_16, btn16_9, refImageBtn;
    private String tempFolderPath;

    // Both load outcomes are ignored: nothing is shown to the user and the activity stays open
    // either way.
    private final LoadCallback mLoadCallback = new LoadCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(Throwable e) {
        }
    };

    // Returns the path of a "simplecropview" folder under the external storage root, creating it
    // if missing, or "" when the root or the folder is not writable; for a writable root R the
    // result is R + "/simplecropview".
    public static String getDirPath() {
        String ret = "";
        File imagePath = Environment.getExternalStorageDirectory();
        File newPath = null;
        if (imagePath.canWrite()) {
            newPath = new File(imagePath.getPath() + "/simplecropview");
        }
        if (newPath != null) {
            if (!newPath.exists()) {
                // The mkdirs result is not checked; the canWrite test below, which is false for a
                // folder that does not exist, decides whether the path is returned.
                newPath.mkdirs();
            }
            if (newPath.canWrite()) {
                ret = newPath.getPath();
            }
        }
        return ret;
    }

    private final CropCallback mCropCallback = new CropCallback() {
        @Override
        public void onSuccess(Bitmap cropped) {

            // The bitmap travels through this static field, not the intent, so the caller must
            // read SingleTonClass.cropBitmap after RESULT_OK; the result intent carries no data.
            SingleTonClass.cropBitmap = cropped;

            Intent intent = new Intent();
            setResult(RESULT_OK, intent);

            // onDestroy runs the same deletion again; by then the record is null if the file was
            // found and removed here.
            deleteTempFileFromBitmapCreated();
            finish();
            Log.d("TAG:crop", "done");


        }

        @Override
        public void onError(Throwable e) {
            Intent intent = new Intent();
            // The exception message goes into the "error" extra and may be null.
            intent.putExtra("error", e.getMessage());
            setResult(RESULT_CANCELED, intent);

            deleteTempFileFromBitmapCreated();
            finish();
        }
    };
    // Both save outcomes only call dismissProgress, which has an empty body.
    private final SaveCallback mSaveCallback = new SaveCallback() {
        @Override
        public void onSuccess(Uri outputUri) {
            dismissProgress();
        }

        @Override
        public void onError(Throwable e) {
            dismissProgress();
        }
    };

    private void initializeView() {
        backBtn = findViewById(R.id.crop_backButtonId);
        mCropView = findViewById(R.id.cropImageView);
        btnFit = findViewById(R.id.buttonFitImage);
        btnFree = findViewById(R.id.buttonFree);
        btnCircle = findViewById(R.id.buttonCircle);
        btn1_1 = findViewById(R.id.button1_1);
        btn3_4 = findViewById(R.id.button3_4);
        btn4_3 = findViewById(R.id.button4_3);
        btn9_16 = findViewById(R.id.button9_16);
        btn16_9 = findViewById(R.id.button16_9);
        // The fit button starts highlighted and becomes refImageBtn, so the first shape click
        // clears its background.
        btnFit.setBackground(getDrawable(R.drawable.crop_btn_shape));
        refImageBtn = btnFit;
        backBtn.setOnClickListener(this);


    }

    public void cropImage() {
        // Crops from mSourceUri, the same Uri loaded in onCreate; the result arrives in
        // mCropCallback, which finishes the activity on success and on error.
        mCropView.crop(mSourceUri).execute(mCropCallback);

    }

    public void dismissProgress() {
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // Each shape case sets the crop mode, clears the previous highlight, highlights the tapped
        // button and records it in refImageBtn; the null checks only matter if refImageBtn was
        // never set.
        switch (v.getId()) {
            case R.id.crop_backButtonId:
                super.onBackPressed();
                break;
            case R.id.cropDoneID:
                cropImage();
                break;

            case R.id.buttonFree:
                mCropView.setCropMode(CropImageView.CropMode.FREE);

                if (refImageBtn != null)
                    refImageBtn.setBackground(null);

                btnFree.setBackground(getDrawable(R.drawable.crop_btn_shape));
                refImageBtn = btnFree;
                break;


            case R.id.buttonCircle:
                mCropView.setCropMode(CropImageView.CropMode.CIRCLE);

                if (refImageBtn != null)
                    refImageBtn.setBackground(null);

                btnCircle.setBackground(getDrawable(R.drawable.crop_btn_shape));
                refImageBtn = btnCircle;
                break;

            case R.id.button1_1:
                mCropView.setCropMode(CropImageView.CropMode.SQUARE);

                if (refImageBtn != null)
                    refImageBtn.setBackground(null);

                btn1_1.setBackground(getDrawable(R.drawable.crop_btn_shape));
                refImageBtn = btn1_1;
                break;

            case R.id.button3_4:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_3_4);

                if (refImageBtn != null)
                    refImageBtn.setBackground(null);

                btn3_4.setBackground(getDrawable(R.drawable.crop_btn_shape));
                refImageBtn = btn3_4;
                break;

            case R.id.button4_3:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_4_3);

                if (refImageBtn != null)
                    refImageBtn.setBackground(null);

                btn4_3.setBackground(getDrawable(R.drawable.crop_btn_shape));
                refImageBtn = btn4_3;
                break;

            case R.id.button9_16:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_9_16);

                if (refImageBtn != null)
                    refImageBtn.setBackground(null);

                btn9_16.setBackground(getDrawable(R.drawable.crop_btn_shape));
                refImageBtn = btn9_16;
                break;

            case R.id.button16_9:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_16_9);

                if (refImageBtn != null)
                    refImageBtn.setBackground(null);

                btn16_9.setBackground(getDrawable(R.drawable.crop_btn_shape));
                refImageBtn = btn16_9;
                break;
            case R.id.buttonFitImage:
                mCropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);

                if (refImageBtn != null)
                    refImageBtn.setBackground(null);

                // Looks the view up again by id; it is the same view as btnFit, which is what gets
                // recorded.
                findViewById(R.id.buttonFitImage).setBackground(getDrawable(R.drawable.crop_btn_shape));
                refImageBtn = btnFit;
                break;

        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        // The fullscreen ad is requested before the intent check, so it is requested even when
        // onCreate returns early.
        new AdAdmob(this).FullscreenAd(this);


        // Without a "cropUri" extra onCreate stops here, before the views are bound or any image
        // is loaded.
        if ((mSourceUri = getIntent().getParcelableExtra("cropUri")) == null)
            return;
        initializeView();

        // Saved state restores only the frame rectangle; the source Uri is read from the intent
        // again on every creation.
        if (savedInstanceState != null)
            mFrameRect = savedInstanceState.getParcelable(KEY_FRAME_RECT);


        mCropView.load(mSourceUri)
                .initialFrameRect(mFrameRect)
                .useThumbnail(true)
                .execute(mLoadCallback);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        deleteTempFileFromBitmapCreated();
        // Cleared even when the file was not found, so no later screen sees a stale record.
        SingleTonClass.getInstance().cropTempFile = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current crop area so a recreated activity starts with the same frame.
        outState.putParcelable(KEY_FRAME_RECT, mCropView.getActualCropRect());
        outState.putParcelable(KEY_SOURCE_URI, mCropView.getSourceUri());
    }


    public void deleteTempFileFromBitmapCreated() {
        if (SingleTonClass.getInstance().cropTempFile != null) {
            Log.d("TAG:crop", "delete 0: " + SingleTonClass.getInstance().cropTempFile);
            // The recorded temp file is a Uri resolved to a filesystem path by
            // FileUtils.getContentPath; a path with no "/" makes lastIndexOf return -1 and
            // substring(0, -1) throw.
            String p = FileUtils.getContentPath(this, SingleTonClass.getInstance().cropTempFile);

            // Parent folder of the file, e.g. "/a/b/c.jpg" gives "/a/b".
            tempFolderPath = p.substring(0, p.lastIndexOf("/"));
            File f = new File(p);
            if (f.exists()) {
                f.delete();
                SingleTonClass.getInstance().cropTempFile = null;
                // Scanning the removed path lets the media store update its entry for it.
                MediaScannerConnection.scanFile(CropActivity.this, new String[]{p}, null, null);
            }
        }
    }
}
