/*
 * Lets the user rotate in quarter turns, mirror and crop one image, then writes the result out as
 * a new image. Rotation and flips are kept only as view properties (rotation, scaleX, scaleY) on
 * the ImageView, and ImageUtils.createNewBitmap bakes them into a real bitmap just before cropping
 * or saving. The shared SingleTonClass instance carries state across screens: the quarter-turn
 * counter stateCheckerOfRotate, the measured view size, the bitmap handed back by CropActivity and
 * the isSaveToCompress flag. Whether the save button is visible doubles as the unsaved-changes
 * flag that back navigation checks.
 */
package naveen.photocompressconvert.imageresizer.activities;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import naveen.photocompressconvert.imageresizer.AdAdmob;
import naveen.photocompressconvert.imageresizer.R;
import naveen.photocompressconvert.imageresizer.model.ImageInfo;
import naveen.photocompressconvert.imageresizer.utils.FileUtils;
import naveen.photocompressconvert.imageresizer.utils.ImageUtils;
import naveen.photocompressconvert.imageresizer.utils.SingleTonClass;

/**
 * Every button click comes to onClick, which switches on the view id.
 */
public class RotateFlipCropActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Holds the image handed to CropActivity. It keeps its last value between crop clicks.
     */
    private Uri sourceUri;
    private ImageInfo imageInfo = new ImageInfo();
    private LinearLayout rfc_ImageViewLinear;
    private String fileExt;

    private ImageView backBtn, editImageView, flipBtn, flipBtn2, clockWiseRotateBtn, antiClockWiseRotateBtn, cropBtn;
    private Button rtfSaveButton;

    /**
     * Running rotation in degrees, moved by 90 per click and never wrapped. Three clockwise clicks
     * give 270, and one anticlockwise click from 0 gives -90.
     */
    private float rotationValue = 0;
    /**
     * Each is 0 or 1 and records whether its flip button currently mirrors the view. Both are
     * cleared after a crop because the crop result already has the flip baked in.
     */
    private int flipVertical = 0, flipHorizontal = 0;
    /**
     * Set by any rotate, flip or crop. While false, cropping reads the original MediaStore image
     * instead of rendering the view's transforms into a temp file.
     */
    private boolean beforeCropEdited = false;
    private boolean isAlreadySaved = true;
    private boolean initChange = false;


    /**
     * Writes the bitmap as a full-quality JPEG named like TEMP-1234.jpg (random number below
     * 50000) under Pictures/<folder_name>, and returns its content uri or null. If the record was
     * inserted but writing fails, the record is deleted so no empty entry is left.
     */
    private Uri saveBitmapToTempUri(Context context, Bitmap bitmap) {
        Uri bitmapUri = null;
        String fileName = "TEMP-" + new Random().nextInt(50000) + ".jpg";
        ContentResolver resolver = context.getContentResolver();
        Uri uri;
        ContentValues contentValues;

        // VOLUME_EXTERNAL_PRIMARY and RELATIVE_PATH exist from Android Q. onClick calls this
        // method only on Q and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + context.getString(R.string.folder_name));
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        } else {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + context.getString(R.string.folder_name));
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        }
        try {
            resolver = context.getContentResolver();
            bitmapUri = resolver.insert(uri, contentValues);
            // A null insert result is turned into an IOException. bitmapUri is still null there,
            // so the catch has nothing to delete.
            if (bitmapUri == null) {
                throw new IOException("Failed to create new MediaStore record.");
            }
            OutputStream stream = resolver.openOutputStream(bitmapUri);
            if (stream == null) {
                throw new IOException("Failed to get output stream.");
            }
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                throw new IOException("Failed to save bitmap.");
            }
            stream.close();
            return bitmapUri;
        } catch (IOException e) {
            try {
                if (bitmapUri != null)
                    resolver.delete(bitmapUri, null, null);
            } catch (Throwable ignored) {
            }
        } catch (Throwable e) {
            // any other failure also yields no uri
        }
        // Reached only after a failure.
        return null;
    }

    /**
     * Finds the views, registers this activity as listener for every button and loads the image
     * from its file path with Glide.
     */
    private void initializeView() {
        backBtn = findViewById(R.id.rotateFlipCrop_backButtonId);
        editImageView = findViewById(R.id.rfcImageViewID);
        clockWiseRotateBtn = findViewById(R.id.rotateClockWiseBtnID);
        antiClockWiseRotateBtn = findViewById(R.id.rotateAntiClockWiseBtnID);
        flipBtn = findViewById(R.id.flipBtnID);
        flipBtn2 = findViewById(R.id.flipBtnID2);
        cropBtn = findViewById(R.id.cropBtnID);
        rtfSaveButton = findViewById(R.id.rtfSaveButtonID);
        rfc_ImageViewLinear = findViewById(R.id.rfc_ImageViewRelativeID);

        backBtn.setOnClickListener(this);
        clockWiseRotateBtn.setOnClickListener(this);
        antiClockWiseRotateBtn.setOnClickListener(this);
        flipBtn2.setOnClickListener(this);
        flipBtn.setOnClickListener(this);
        cropBtn.setOnClickListener(this);
        rtfSaveButton.setOnClickListener(this);

        String str = imageInfo.getFilePath();
        if (str != null) {
            Glide.with(this).asBitmap().load(str).into(editImageView);

        }
        // The view size is read one second later because getWidth and getHeight return 0 before
        // layout. setWidthHeight and onActivityResult size the view from these recorded values, so
        // they only hold once this has run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SingleTonClass.getInstance().rotateLinearWidth = editImageView.getWidth();
                SingleTonClass.getInstance().rotateLinearHeight = editImageView.getHeight();
            }
        }, 1000);
    }

    /**
     * After 200 ms, broadcasts the action com.imageresizer.ACTION_SOMETHING. When isSaveToCompress
     * is set, the same action is broadcast a second time.
     */
    private void sendActionForReloadChooseView() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("com.imageresizer.ACTION_SOMETHING");
                sendBroadcast(intent);
                if (SingleTonClass.getInstance().isSaveToCompress) {
                    Intent intent1 = new Intent();
                    intent1.setAction("com.imageresizer.ACTION_SOMETHING");
                    sendBroadcast(intent1);
                }
            }
        }, 200);
    }

    /**
     * Asked on back when edits are unsaved. Yes saves, and the save finishes the screen once a
     * bitmap is produced. No discards the edits, closes the screen and resets the shared rotation
     * counter.
     */
    private void showSaveImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.rtf_dialogTitle));
        builder.setMessage(getString(R.string.rtf_dialogText));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.dialog_action_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        saveImageByGallery();
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(getString(R.string.dialog_action_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                        SingleTonClass.getInstance().stateCheckerOfRotate = 0;
                        beforeCropEdited = false;
                    }
                });

        builder.create().show();
    }

    /**
     * Used before Q to store a temp copy for cropping. It inserts through MediaStore.insertImage
     * with the fixed title "Title".
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        // A failed insert gives null, and with no uri the crop screen is not opened.
        return path == null ? null : Uri.parse(path);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 120 is the request code onClick passes when it starts CropActivity.
        if (requestCode == 120 && resultCode == RESULT_OK) {
            // CropActivity hands its result back through the static field, not through the intent.
            Bitmap tempCropBitmap = SingleTonClass.cropBitmap;
            // The crop result already contains any earlier rotation and flips, so every view
            // transform goes back to identity to avoid applying them twice.
            rotationValue = 0f;
            editImageView.setScaleX(1);
            editImageView.setScaleY(1);
            editImageView.setRotation(0f);
            rtfSaveButton.setVisibility(View.VISIBLE);
            Glide.with(this).asBitmap().load(tempCropBitmap).into(editImageView);
            // The new bitmap differs from the stored file, so later crops and saves must render it
            // from the view, and the save button stays visible.
            beforeCropEdited = true;
            isAlreadySaved = false;

            LinearLayout.LayoutParams layoutParams;


            // Both branches use the recorded width and height unswapped, so after a crop the view
            // gets back its original upright size whatever the counter was.
            if (SingleTonClass.getInstance().stateCheckerOfRotate == 1 || SingleTonClass.getInstance().stateCheckerOfRotate == 3) {
                //portrait
                layoutParams = new LinearLayout.LayoutParams(
                        SingleTonClass.getInstance().rotateLinearWidth,
                        SingleTonClass.getInstance().rotateLinearHeight);
            } else {
                //landscape
                layoutParams = new LinearLayout.LayoutParams(
                        SingleTonClass.getInstance().rotateLinearWidth,
                        SingleTonClass.getInstance().rotateLinearHeight);
            }

            editImageView.setLayoutParams(layoutParams);
            // Gravity is set on the params object already attached to the view, and requestLayout
            // makes it take effect.
            layoutParams.gravity = Gravity.CENTER;
            editImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            editImageView.requestLayout();
            // The counter restarts at 0 to match the reset rotation.
            SingleTonClass.getInstance().stateCheckerOfRotate = 0;
            flipHorizontal = 0;
            flipVertical = 0;
        }
        }
    @Override
    public void onBackPressed() {
        // A visible save button means there are unsaved edits.
        if (rtfSaveButton.getVisibility() == View.VISIBLE) {
            showSaveImageDialog();
        } else {
            super.onBackPressed();
            SingleTonClass.getInstance().stateCheckerOfRotate = 0;
            beforeCropEdited = false;
        }
    }

    @Override
    public void onClick(View view) {
        // For back, this repeats onBackPressed except that it does not clear beforeCropEdited.
        switch (view.getId()) {
            case R.id.rotateFlipCrop_backButtonId:
                if (rtfSaveButton.getVisibility() == View.VISIBLE) {
                    showSaveImageDialog();
                } else {
                    super.onBackPressed();
                    SingleTonClass.getInstance().stateCheckerOfRotate = 0;
                }

                break;
            case R.id.cropBtnID:
                if (!beforeCropEdited) {
                    // With no edits, the crop source is the original MediaStore row built from the
                    // image's id.
                    sourceUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageInfo.getId());
                } else {
                    // With edits, the current view transforms are rendered into a new bitmap and
                    // stored as a temp image so CropActivity can open it by uri. The temp uri is
                    // also kept in SingleTonClass.cropTempFile.
                    Bitmap rfcBitmap = ((BitmapDrawable) editImageView.getDrawable()).getBitmap();
                    float rotationValue = editImageView.getRotation();
                    float flipX = editImageView.getScaleX();
                    float flipY = editImageView.getScaleY();
                    final Bitmap retBitmap = ImageUtils.getInstant().createNewBitmap(rfcBitmap, rotationValue, flipX, flipY);
                    if (retBitmap != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            sourceUri = saveBitmapToTempUri(RotateFlipCropActivity.this, retBitmap);
                        } else {
                            sourceUri = getImageUri(RotateFlipCropActivity.this, retBitmap);
                        }
                        SingleTonClass.getInstance().cropTempFile = sourceUri;
                    }
                }
                // No crop screen opens if no uri exists. If createNewBitmap returned null,
                // sourceUri keeps whatever value it held before.
                if (sourceUri != null) {
                    Intent intent = new Intent(this, CropActivity.class);
                    intent.putExtra("cropUri", sourceUri);
                    startActivityForResult(intent, 120);
                }
                break;
            case R.id.flipBtnID:
                // The counter only takes 0 to 3, so this tests for an odd count, meaning the view
                // is turned sideways. Then the view's own X axis lies along the screen's vertical.
                // Mirroring scaleX flips the picture top to bottom on screen, and at an even count
                // scaleY does that instead.
                if (SingleTonClass.getInstance().stateCheckerOfRotate != 0 && SingleTonClass.getInstance().stateCheckerOfRotate != 2) {


                    // Logs the flip state before it is toggled.
                    Log.d("TAG:flipVer", "onClick: " + flipVertical);
                    if (flipVertical != 0) {
                        //original position
                        editImageView.animate().scaleX(1).setDuration(200);
                        editImageView.setScaleX(1);
                        flipVertical = 0;
                    } else {
                        editImageView.animate().scaleX(-1).setDuration(200);
                        editImageView.setScaleX(-1);
                        flipVertical = 1;
                    }
                } else {
                    if (flipVertical != 0) {
                        //original position

                        editImageView.animate().scaleY(1).setDuration(200);
                        editImageView.setScaleY(1);
                        flipVertical = 0;
                    } else {

                        editImageView.animate().scaleY(-1).setDuration(200);
                        editImageView.setScaleY(-1);
                        flipVertical = 1;
                    }
                }
                // Any flip counts as an edit, so cropping and leaving now use the transformed
                // bitmap and the unsaved-changes prompt.
                beforeCropEdited = true;

                rtfSaveButton.setVisibility(View.VISIBLE);
                isAlreadySaved = false;

                break;
            case R.id.flipBtnID2:
                // Mirror of the case above: for an odd count scaleY gives the left-right flip on
                // screen, and at an even count scaleX does.
                if (SingleTonClass.getInstance().stateCheckerOfRotate != 0 && SingleTonClass.getInstance().stateCheckerOfRotate != 2) {
                    if (flipHorizontal != 0) {
                        //original position
                        editImageView.animate().scaleY(1).setDuration(200);
                        editImageView.setScaleY(1);
                        flipHorizontal = 0;
                    } else {
                        editImageView.animate().scaleY(-1).setDuration(200);
                        editImageView.setScaleY(-1);
                        flipHorizontal = 1;
                    }

                } else {
                    if (flipHorizontal != 0) {
                        //original position
                        editImageView.animate().scaleX(1).setDuration(200);
                        editImageView.setScaleX(1);
                        flipHorizontal = 0;
                    } else {
                        editImageView.animate().scaleX(-1).setDuration(200);
                        editImageView.setScaleX(-1);
                        flipHorizontal = 1;
                    }
                }

                beforeCropEdited = true;
                rtfSaveButton.setVisibility(View.VISIBLE);
                isAlreadySaved = false;
                break;
            // Both rotate buttons step the counter forward 0, 1, 2, 3, 0. Only its parity is used
            // later, and any single quarter turn in either direction changes it. Example: one
            // anticlockwise click from 0 gives rotation -90 and counter 1, so setWidthHeight swaps
            // the box.
            case R.id.rotateAntiClockWiseBtnID:
                rotationValue -= 90f;

                editImageView.animate().rotation(rotationValue).setDuration(100);
                // setRotation sets the final angle at once, so getRotation already returns it when
                // cropping or saving right after a click.
                editImageView.setRotation(rotationValue);
                beforeCropEdited = true;
                isAlreadySaved = false;
                rtfSaveButton.setVisibility(View.VISIBLE);
                if (SingleTonClass.getInstance().stateCheckerOfRotate == 3) {
                    SingleTonClass.getInstance().stateCheckerOfRotate = 0;
                } else {
                    SingleTonClass.getInstance().stateCheckerOfRotate++;
                }

                // Resizes the view so the turned image fits the space it had upright.
                setWidthHeight();
                break;
            case R.id.rotateClockWiseBtnID:
                rotationValue += 90f;
                editImageView.animate().rotation(rotationValue).setDuration(100);
                editImageView.setRotation(rotationValue);
                beforeCropEdited = true;
                rtfSaveButton.setVisibility(View.VISIBLE);
                isAlreadySaved = false;

                if (SingleTonClass.getInstance().stateCheckerOfRotate == 3) {
                    SingleTonClass.getInstance().stateCheckerOfRotate = 0;
                } else {
                    SingleTonClass.getInstance().stateCheckerOfRotate++;
                }

                setWidthHeight();
                break;
            case R.id.rtfSaveButtonID:
                saveImageByGallery();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate_flip_crop);

        AdAdmob adAdmob = new AdAdmob(this);
        RelativeLayout relativeLayout = findViewById(R.id.banner);
        adAdmob.BannerAd(relativeLayout, this);

        // The launching intent must carry an ImageInfo under rotFlipCropInfo. The extension of its
        // display name is kept for saveImage.
        imageInfo = getIntent().getExtras().getParcelable("rotFlipCropInfo");
        fileExt = FileUtils.getInstant().getFileExtension(imageInfo.getDisplayName());
        initializeView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared flag so it does not reach the next time this screen opens.
        SingleTonClass.getInstance().isSaveToCompress = false;


    }

    /**
     * Renders the view's rotation and flips into a new bitmap and saves it with the original
     * file's extension. It then resets the shared rotation counter, sends the reload broadcast,
     * opens PhotoPreviewActivity1 with the saved path and finishes. If no bitmap is produced,
     * nothing changes and the screen stays open.
     */
    public void saveImageByGallery() {
        Bitmap rfcBitmap = ((BitmapDrawable) editImageView.getDrawable()).getBitmap();
        float rotationValue = editImageView.getRotation();
        float flipX = editImageView.getScaleX();
        float flipY = editImageView.getScaleY();
        final Bitmap retBitmap = ImageUtils.getInstant().createNewBitmap(rfcBitmap, rotationValue, flipX, flipY);
        if (retBitmap != null) {
            final String savedPath = ImageUtils.getInstant().saveImage(RotateFlipCropActivity.this, retBitmap, fileExt);
            isAlreadySaved = true;
            rtfSaveButton.setVisibility(View.GONE);
            initChange = true;
            SingleTonClass.getInstance().stateCheckerOfRotate = 0;
            //sending broadcast to reload choose view
            sendActionForReloadChooseView();
            Intent i = new Intent(RotateFlipCropActivity.this, PhotoPreviewActivity1.class);
            i.putExtra("path", savedPath);
            startActivity(i);
            finish();
        }
    }

    /**
     * At an odd quarter-turn count the recorded width and height are swapped, because the view is
     * drawn turned sideways. Example: a recorded 1080 by 600 box becomes 600 wide and 1080 high.
     * CENTER_INSIDE then scales the image to fit without cropping.
     */
    public void setWidthHeight() {
        LinearLayout.LayoutParams layoutParams;

        if (SingleTonClass.getInstance().stateCheckerOfRotate == 1 || SingleTonClass.getInstance().stateCheckerOfRotate == 3) {
            layoutParams = new LinearLayout.LayoutParams(
                    SingleTonClass.getInstance().rotateLinearHeight,
                    SingleTonClass.getInstance().rotateLinearWidth);
        } else {
            layoutParams = new LinearLayout.LayoutParams(
                    SingleTonClass.getInstance().rotateLinearWidth,
                    SingleTonClass.getInstance().rotateLinearHeight);
        }


        editImageView.setLayoutParams(layoutParams);
        layoutParams.gravity = Gravity.CENTER;

        editImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        editImageView.requestLayout();
    }
}
