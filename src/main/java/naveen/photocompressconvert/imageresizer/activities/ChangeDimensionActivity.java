/*
 * Lets the user resize one image to typed or preset dimensions, then keep or undo the result.
 * onCreate reads an ImageInfo from the "resizeInfo" extra, shows the source upright and fills both
 * fields. The resize button checks the fields, then on the main thread decodes the base file,
 * scales it, writes a new file and opens a sheet comparing the old and new size and file size.
 * Undo deletes the new file and restores the base; Save keeps it and opens the preview screen. The
 * path fields record which generated files exist, and leaving without saving deletes them,
 * checking each path against the source path first.
 */
package naveen.photocompressconvert.imageresizer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import naveen.photocompressconvert.imageresizer.AdAdmob;
import naveen.photocompressconvert.imageresizer.R;
import naveen.photocompressconvert.imageresizer.model.ImageInfo;
import naveen.photocompressconvert.imageresizer.utils.FileUtils;
import naveen.photocompressconvert.imageresizer.utils.ImageUtils;
import naveen.photocompressconvert.imageresizer.utils.LoadingDialog;

public class ChangeDimensionActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener
{
    /**
     * resizeBtn is hidden after a save and shown again by editTextListenerClickFunc once a field
     * changes after the user has touched one.
     */
    private ImageView backBtn, resizeIv, resizeBtn,widthMenuBtn,heightMenuBtn, rightArrow;
    private EditText resizeWidthEditText, resizeHeightEditText;
    private CheckBox checkBox;
    /**
     * currentDimension and undoDimension hold "W X H , size" text for the sheet's current and
     * original lines; fileExt is the source's extension, passed when each resized file is written.
     */
    private String fileExt,currentDimension,undoDimension;
    /**
     * undoImageFilePath is the file the last resize started from, or null after an undo or save;
     * currentImageFilePath is the file now shown; currentPathForDelete is the generated file to
     * remove on leaving or on the next resize; originalImageFile is the source path that the
     * deletion checks compare against.
     */
    private String undoImageFilePath,currentPathForDelete,originalImageFile,currentImageFilePath;
    /**
     * isResized is true while a resize result is waiting for save or undo, and it makes the resize
     * button reopen the sheet instead of resizing again.
     */
    private boolean editTextTouched,isResized,isSaved;
    /**
     * Only setImageByFilePath writes this, copying the image view's current rotation.
     */
    private int rotationValue;
    private ImageInfo imageInfo;
    /**
     * Last bitmap decoded or scaled into the field; keepAspectRatio takes its width and height as
     * the ratio.
     */
    private Bitmap bitmap;
    private String sourcePath = "";
    /**
     * Static, so it is shared by every instance of this activity; it stops the two text watchers
     * from updating each other in a loop while the aspect-ratio box is checked.
     */
    private static int editTextFlag = 0;
    private boolean isAlreadyResized = false;
    private LoadingDialog loadingDialog = null;
    /**
     * Becomes true when a text watcher fires, and is set back to false after an undo or a checkbox
     * reset, so resizedFunc can refuse a resize with no edit since then.
     */
    private boolean initImageChangeState = false;

    private boolean isWidthBtnClick = true;    //The value is true because by default we will enter width if we click on the width menubtn else it gives false
    /**
     * Path of the latest resized file, handed to the preview screen when the sheet's Save is
     * tapped.
     */
    String previewPath = "";


    private void initializeView(){
        backBtn=findViewById(R.id.resize_backButtonId);
        resizeIv=findViewById(R.id.resizeImageViewID);
        resizeWidthEditText=findViewById(R.id.resize_width_EditTextID);
        resizeHeightEditText=findViewById(R.id.resize_height_EditTextID);
        widthMenuBtn=findViewById(R.id.width_menuBtnID);
        heightMenuBtn=findViewById(R.id.height_menuBtnID);
        checkBox=findViewById(R.id.resizeCheckBoxID);
        checkBox.setChecked(false);
        resizeBtn=findViewById(R.id.resizeButton_ID);
        backBtn.setOnClickListener(this);
        resizeBtn.setOnClickListener(this);
        widthMenuBtn.setOnClickListener(this);
        heightMenuBtn.setOnClickListener(this);

        // Runs before setEditTextValueAndCalculate attaches the text watchers, so filling the
        // fields with the source size here leaves initImageChangeState false, and an immediate tap
        // on resize only shows the no-change toast.
        sourcePath = imageInfo.getFilePath();
        if (sourcePath!=null){
            setOriginalImageFile(sourcePath);
        }
        // Both start at the source: the first resize reads from undoImageFilePath, and the cleanup
        // code compares paths against originalImageFile so that it skips this file.
        undoImageFilePath =sourcePath;
        originalImageFile = sourcePath;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_dimension);
        AdAdmob admob = new AdAdmob(this);
        admob.BannerAd(findViewById(R.id.banner),this);
        loadingDialog = new LoadingDialog(this);
        // The starting intent must carry the ImageInfo under "resizeInfo"; its path, display name
        // and orientation are used throughout the screen.
        imageInfo=getIntent().getExtras().getParcelable("resizeInfo");
        fileExt=FileUtils.getInstant().getFileExtension(imageInfo.getDisplayName());
        initializeView();
        // Must follow initializeView, because the listeners it adds use the views found there.
        setEditTextValueAndCalculate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // With an unsaved result the user is asked whether to keep it; otherwise the screen
            // closes and unsaved generated files are removed.
            case R.id.resize_backButtonId:
                if (isResized&&!isSaved)
                {
                    showSaveImageDialog();
                }
                else {
                    super.onBackPressed();
                    saveOrDeleteImageFileFunction();
                }

                break;

            // The same button either starts a resize or, while a result is pending, shows its
            // save/undo sheet again.
            case R.id.resizeButton_ID:
                if(isResized==false){
                    resizeHeightEditText.setCursorVisible(false);
                    resizeWidthEditText.setCursorVisible(false);
                    resizedFunc();
                }
                else {
                    showBottomSheetSaveOrUndo();
                }
                break;

            // Both menu buttons share one popup; isWidthBtnClick tells onMenuItemClick which field
            // the chosen preset goes into.
            case R.id.width_menuBtnID:
                isWidthBtnClick = true; //Now here we clicked on the width menu button so isWidthBtnClick is set to true.
                showMenu_width_height(v);
                break;

            case R.id.height_menuBtnID:
                isWidthBtnClick = false; //Now here we clicked on the height menu button so isWidthBtnClick is set to false.
                showMenu_width_height(v);
                break;
        }
    }

    /**
     * Runs on the main thread after the loading dialog is shown. It decodes the undo file, turns
     * the source file upright, records its size as the "original" line for the sheet, scales the
     * image to the typed values and writes a new file.
     */
    private void resizeBitmap() {
        // After an undo the restored file, now the current one, is what the next resize starts from.
        if (undoImageFilePath == null) undoImageFilePath = currentImageFilePath;
        BitmapFactory.Options options = new BitmapFactory.Options();
        bitmap = BitmapFactory.decodeFile(undoImageFilePath, options);
        // Only the source needs EXIF rotation; files written by this screen are already upright.
        if (originalImageFile.equals(undoImageFilePath)) bitmap = ImageUtils.getInstant().rotationCheck(bitmap, imageInfo.getOrientation());
        // Run before scaling, so the sheet's original line describes the base file rather than the
        // result.
        setOriginalValue(undoImageFilePath);
        bitmap = ImageUtils.getInstant().getResizedBitmap(bitmap, Integer.parseInt(resizeWidthEditText.getText().toString()), Integer.parseInt(resizeHeightEditText.getText().toString()));
        isAlreadyResized = true;
        // A resize that was neither undone nor saved leaves a file that nothing else removes.
        if (currentPathForDelete != null) FileUtils.getInstant().deleteFileByPathId(this, currentPathForDelete);
        // Cleared before writing; setCurrentFile sets it again only if it can read the new file,
        // so a failed write leaves it null.
        currentImageFilePath = null;
        String resizedPath = ImageUtils.getInstant().saveImageResized(getApplicationContext(), bitmap, fileExt);
        setCurrentFile(resizedPath);
        // Each new result has to be saved on its own before the screen can close without the save
        // prompt.
        isSaved = false;
        showBottomSheetSaveOrUndo();
    }

    /**
     * Checks the typed width and height before resizing. Empty, zero, anything above 12000 and
     * text Integer.parseInt cannot read, such as 1.5, are rejected with a toast.
     */
    private void resizedFunc() {
        // The first fill of the fields happens before the watchers exist, so this stays false
        // until the user changes a value.
        if (!initImageChangeState) {
            Toast.makeText(this, getResources().getString(R.string.no_change), Toast.LENGTH_SHORT).show();
            return;
        }
        if (isResized) {
            return;
        }
        try {
            String widthText = String.valueOf(resizeWidthEditText.getText());
            String heightText = String.valueOf(resizeHeightEditText.getText());
            if (widthText.equals("") || heightText.equals("")) {
                Toast.makeText(this, getResources().getString(R.string.no_change), Toast.LENGTH_SHORT).show();
                return;
            }
            if (widthText.equals(".") || heightText.equals(".")) {
                Toast.makeText(this, getResources().getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
                return;
            }
            // Matches only the exact text "0"; other values go on to the 12000 limit check.
            if (widthText.equals("0") || heightText.equals("0")) {
                Toast.makeText(this, getResources().getString(R.string.greater_than_zero), Toast.LENGTH_SHORT).show();
                return;
            }
            else if (Integer.parseInt(widthText) > 12000 || Integer.parseInt(heightText) > 12000) {
                Toast.makeText(this, getResources().getString(R.string.less_than_12k), Toast.LENGTH_SHORT).show();
                return;
            }
            // Shows the dialog, then posts the work 150 ms later so the dialog can draw before the
            // decode and scale occupy the main thread.
            loadingDialog.startLoadingDialog();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        resizeBitmap();
                    } catch (OutOfMemoryError e) {
                        // This catch is needed because the runnable runs later, outside the outer
                        // try.
                        isAlreadyResized = false;
                        Toast.makeText(ChangeDimensionActivity.this, getResources().getString(R.string.out_of_memory), Toast.LENGTH_SHORT).show();
                    }
                    // Reached after both a normal resize and a caught out-of-memory error.
                    loadingDialog.dismissDialog();
                }
            }, 150L);
        } catch (OutOfMemoryError e) {
            isAlreadyResized = false;
            Toast.makeText(this, getResources().getString(R.string.out_of_memory), Toast.LENGTH_SHORT).show();
            return;
        } catch (NumberFormatException e) {
            Toast.makeText(this, getResources().getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
        }
    }

    private void setEditTextValueAndCalculate()
    {
        this.resizeWidthEditText.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the EditText still handle the touch normally.
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                Log.d("TAG'", "onTouch: ");
                // Marks a real touch, so later text changes reveal the resize button and clear
                // isResized; text set by setCurrentFile after resetting this flag does not.
                editTextTouched = true;
                resizeWidthEditText.setCursorVisible(true);
                return false;
            }
        });
        this.resizeHeightEditText.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                Log.d("TAG'", "onTouch: ");
                editTextTouched = true;
                resizeHeightEditText.setCursorVisible(true);
                return false;
            }
        });
        this.resizeWidthEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, typed or set in code, counts as a change for resizedFunc.
                isAlreadyResized = false;
                initImageChangeState = true;
                editTextListenerClickFunc();
                if (checkBox.isChecked()) {
                    try {
                        // Example on a 4032 x 3024 bitmap: typing 1080 sets the flag to 1 and
                        // writes 810 into height; the height watcher then sees 1, only decrements
                        // it back to 0 and does not write width again.
                        if (editTextFlag == 0) {
                            Log.d("TAG:10", "afterTextChanged: width ");
                            editTextFlag = 1;
                            keepAspectRatio(Integer.parseInt(s.toString()), "widthValue");
                            return;
                        }
                        // Reached when this field was filled by the other watcher's
                        // keepAspectRatio call; the decrement resets the flag for the next edit.
                        decrementEditTextFlag();
                    } catch (NumberFormatException numberFormatException) {
                    }
                }

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        this.resizeHeightEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                editTextListenerClickFunc();
                isAlreadyResized = false;
                initImageChangeState = true;
                // Same flag handshake as the width watcher, with height driving width.
                if (checkBox.isChecked()) {
                    try {
                        if (editTextFlag == 0) {
                            Log.d("TAG:10", "afterTextChanged: height ");
                            editTextFlag = 1;
                            keepAspectRatio(Integer.parseInt(s.toString()), "heightValue");
                            return;
                        }
                        decrementEditTextFlag();
                    } catch (NumberFormatException numberFormatException) {
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box throws away pending results: both generated files are deleted
                // and the fields return to the source size.
                if (isChecked) {
                    checkBox.setChecked(true);
                    editTextTouched = true;
                    editTextListenerClickFunc();
                    if (undoImageFilePath != null && !undoImageFilePath.equals(originalImageFile) ) {
                        File file = new File(undoImageFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        // Asks the media scanner to look at the path again so the gallery index
                        // notices the deleted file.
                        MediaScannerConnection.scanFile(ChangeDimensionActivity.this, new String[]{file.getAbsolutePath()}, null, null);
                    }
                    if (currentPathForDelete != null && !currentPathForDelete.equals(originalImageFile)) {
                        File file = new File(currentPathForDelete);
                        if (file.exists()) {
                            file.delete();
                        }
                        MediaScannerConnection.scanFile(ChangeDimensionActivity.this, new String[]{file.getAbsolutePath()}, null, null);
                    }
                    // After 150 ms the fields are refilled from the source; with the box checked,
                    // each setText runs the flag pair once and leaves it at 0.
                    // initImageChangeState is cleared afterwards because those watchers set it to
                    // true.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            setOriginalImageFile(sourcePath);
                            initImageChangeState = false;
                            undoImageFilePath = sourcePath;
                            currentImageFilePath = null;
                        }
                    }, 150);

                    return;
                }
                // Unchecking only stores the state; the fields keep their values.
                checkBox.setChecked(false);
            }
        });
    }

    /**
     * Works out undoDimension as "W X H , size" for the sheet's original line. EXIF rotation is
     * applied only when path is the source file, because resized copies are written upright,
     * with no EXIF orientation.
     */
    private void setOriginalValue(String path)
    {
        File file = new File(path);
        Bitmap originalBitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
        if (originalImageFile.equals(path)) {
            try {
                int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                Log.d("TAG:orien", "setImageByFilePath: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90.0f);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180.0f);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270.0f);
                }
                // For orientations other than 90, 180 or 270 the matrix is identity, so the copy
                // keeps the decoded size.
                originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String fileSize = FileUtils.getInstant().getFileSizeByPathId(file);
        String oldResolution = originalBitmap.getWidth() + " X " + originalBitmap.getHeight();
        // Example: a 4000 x 3000 source gives "4000 X 3000 , " followed by the text from
        // getFileSizeByPathId.
        undoDimension = oldResolution + " , " + fileSize;
    }

    /**
     * Reads the file just written so that the current line and both fields show its real size,
     * then marks a result as pending.
     */
    public void setCurrentFile(String path) {
        try {
            File currentFile = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream in = new FileInputStream(currentFile);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            editTextTouched = false;
            String fileSize = FileUtils.getInstant().getFileSizeByPathId(currentFile);

            // Undo deletes currentImageFilePath, cleanup and the next resize delete
            // currentPathForDelete, and Save forwards previewPath; all three start as the new
            // file.
            currentImageFilePath = path;
            currentPathForDelete = path;
            previewPath = path;


            String newResolution = bitmap.getWidth() + " X " + bitmap.getHeight();
            currentDimension=newResolution+" , "+fileSize;

            // Set before the fields are filled in. The watchers then see isResized already true,
            // and with editTextTouched false they leave it as it is.
            isResized = true;
            Glide.with(this).asBitmap().load(bitmap).into(resizeIv);

            // Each setText runs a watcher and sets initImageChangeState. With the box checked,
            // keepAspectRatio uses the field bitmap, which resizeBitmap left at this same size, so
            // height is recomputed to the same value.
            resizeWidthEditText.setText(String.valueOf(bitmap.getWidth()));
            resizeHeightEditText.setText(String.valueOf(bitmap.getHeight()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the file into the field bitmap without EXIF rotation and shows it; the size result
     * is not kept.
     */
    public void setImageByFilePath(String path) {
        try {
            File imgFile = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream in = new FileInputStream(imgFile);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            Glide.with(this).asBitmap().load(bitmap).into(resizeIv);
            FileUtils.getInstant().getFileSizeByPathId(imgFile);
            rotationValue = (int) resizeIv.getRotation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the file being restored by undo and refills the current line and both fields from it,
     * rotating only when the path is the source.
     */
    public void setImageByFilePath_Undo(String path) {

        File imgFile = new File(path);
        this.bitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
        if (originalImageFile.equals(path)) {
            try {
                int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                Log.d("TAG:orien", "setImageByFilePath: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90.0f);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180.0f);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270.0f);
                }
                this.bitmap = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Glide.with(this).asBitmap().load(this.bitmap).into(this.resizeIv);
        String fileSize = FileUtils.getInstant().getFileSizeByPathId(imgFile);
        currentDimension = this.bitmap.getWidth() + " X " + this.bitmap.getHeight() + " , " + fileSize;
        // These setText calls run the watchers, which set initImageChangeState; undoFunc clears it
        // again after this returns.
        this.resizeWidthEditText.setText(String.valueOf(this.bitmap.getWidth()));
        this.resizeHeightEditText.setText(String.valueOf(this.bitmap.getHeight()));
    }


    /**
     * Only called with the source path here, so EXIF rotation is always applied and the fields
     * show the upright size.
     */
    public void setOriginalImageFile(String path) {
        try {
            File imgFile = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream in = new FileInputStream(imgFile);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            try {
                int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                Log.d("TAG:orien", "setImageByFilePath: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90.0f);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180.0f);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270.0f);
                }
                bitmap= Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Glide.with(this).load(bitmap).into(resizeIv);

            FileUtils.getInstant().getFileSizeByPathId(imgFile);

            // Once the watchers are attached, as in the checkbox reset, these calls go through the
            // aspect-ratio handshake.
            resizeWidthEditText.setText(String.valueOf(bitmap.getWidth()));
            resizeHeightEditText.setText(String.valueOf(bitmap.getHeight()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does something only while a result is pending: deletes the resized file, shows the file it
     * came from, and makes that file the base for the next resize.
     */
    public void undoFunc() {
        if (undoImageFilePath!=null) {
            if (currentImageFilePath!=null) {
                File file = new File(currentImageFilePath);
                if (file.exists())
                {
                    file.delete();
                    MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
                }
            }

            // Must run before the flags below are reset, because its setText calls set
            // initImageChangeState to true.
            setImageByFilePath_Undo(undoImageFilePath);
            currentPathForDelete=null;
            // With undoImageFilePath now null, a second undo does nothing, and resizeBitmap takes
            // this restored file as its base.
            currentImageFilePath=undoImageFilePath;
            undoImageFilePath = null;
            isResized = false;
            initImageChangeState = false;
            isAlreadyResized=false;
        }
    }


    /**
     * Runs when the screen is left and on destroy. After a save it removes only a leftover base
     * file and sends the update broadcast; otherwise it deletes both generated files. Each
     * deletion skips the source path and files that no longer exist.
     */
    public void saveOrDeleteImageFileFunction() {
        if (this.isSaved) {
            if (undoImageFilePath != null && !undoImageFilePath.equals(originalImageFile)) {
                File undoFile = new File(undoImageFilePath);
                if (undoFile.exists()) {
                    undoFile.delete();
                    MediaScannerConnection.scanFile(this, new String[]{undoFile.getAbsolutePath()}, null, null);
                }
            }
            // Sends an implicit broadcast with this action so that receivers outside this class
            // can react to the saved file.
            Intent intent = new Intent();
            intent.setAction("com.imageresizer.ACTION_SOMETHING");
            sendBroadcast(intent);
            return;
        }
        if (undoImageFilePath != null && !undoImageFilePath.equals(originalImageFile)) {
            File undoFile2 = new File(undoImageFilePath);
            if (undoFile2.exists()) {
                Log.d("TAG:1", "saveOrDeleteImageFileFunction: ");
                undoFile2.delete();
                MediaScannerConnection.scanFile(this, new String[]{undoFile2.getAbsolutePath()}, null, null);
            }
        }

        // currentPathForDelete is null after an undo or a sheet save, so a kept file is not
        // removed here.
        if (currentPathForDelete != null && !currentPathForDelete.equals(originalImageFile)) {
            File currentFile = new File(currentPathForDelete);
            if (currentFile.exists()) {
                Log.d("TAG:1", "saveOrDeleteImageFileFunction: 1 ");
                currentFile.delete();
                MediaScannerConnection.scanFile(this, new String[]{currentFile.getAbsolutePath()}, null, null);
            }
        }
    }



    /**
     * Closes directly when nothing is pending or the result is already saved; otherwise asks
     * first.
     */
    public void onBackPressed() {
        if (this.isSaved || !this.isResized || !this.initImageChangeState) {
            super.onBackPressed();
            // Runs after super.onBackPressed starts finishing, so the deletions still happen in
            // this same call.
            saveOrDeleteImageFileFunction();
            return;
        }
        showSaveImageDialog();
    }

    /**
     * May run the cleanup a second time after a back press; the exists checks make the repeated
     * deletions skip.
     */
    public void onDestroy() {
        super.onDestroy();
        saveOrDeleteImageFileFunction();
    }

    /**
     * Post-decrement: returns the old value, which both callers ignore.
     */
    static int decrementEditTextFlag() {
        return editTextFlag--;
    }

    /**
     * Integer division truncates: on a 3000 x 2000 bitmap a width of 1001 gives height 1001 * 2000
     * / 3000 = 667.
     */
    public void keepAspectRatio(int value, String field) {
        if (field.equals("widthValue")) {
            resizeHeightEditText.setText(String.valueOf((value * bitmap.getHeight()) / bitmap.getWidth()));
        } else {
            resizeWidthEditText.setText(String.valueOf((value * bitmap.getWidth()) / bitmap.getHeight()));
        }
    }

    /**
     * Only after a real touch: shows the resize button and clears isResized so the next tap
     * resizes instead of reopening the sheet.
     */
    public void editTextListenerClickFunc() {
        if (editTextTouched) {
            resizeBtn.setVisibility(View.VISIBLE);
            isResized = false;
        }
    }


    private void showSaveImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.rtf_dialogTitle));
        builder.setMessage(getString(R.string.rtf_dialogText));
        builder.setCancelable(true);

        builder.setPositiveButton(
                getString(R.string.dialog_action_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Keeping the result here leaves the screen open; clearing
                        // undoImageFilePath means the saved-branch cleanup deletes nothing, and
                        // currentPathForDelete is not read in that branch.
                        if (!isSaved) {
                            isSaved = true;
                            isResized = false;
                            undoImageFilePath = null;
                            resizeBtn.setVisibility(View.GONE);
                            if (currentImageFilePath != null && !currentImageFilePath.equals(originalImageFile)) {
                                File file = new File(currentImageFilePath);
                                if (file.exists()) {

                                    Toast.makeText(ChangeDimensionActivity.this, getResources().getString(R.string.image_saved), Toast.LENGTH_SHORT).show();

                                }

                            }
                        }
                        dialog.cancel();
                    }
                });

        // Declining deletes the unsaved files, then closes the screen.
        builder.setNegativeButton(getString(R.string.dialog_action_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        saveOrDeleteImageFileFunction();
                        dialog.cancel();
                        finish();
                    }
                });
        builder.create().show();
    }

    /**
     * Built as a full-width dialog pinned to the bottom with a transparent background, showing the
     * base and result sizes with Undo and Save.
     */
    private void showBottomSheetSaveOrUndo() {
        AlertDialog.Builder bottomSheetDialog = new AlertDialog.Builder(this);
        View bottomSheetView = LayoutInflater.from(this).inflate(R.layout.resizer_bottom_sheet, null);
        final Button undoBtn = bottomSheetView.findViewById(R.id.resize_bottom_undo_buttonId);
        final Button saveBtn = bottomSheetView.findViewById(R.id.resize_bottom_save_buttonId);

        TextView originalSizeTv=bottomSheetView.findViewById(R.id.resize_bottom_originalSizeTextID);
        TextView currentSizeTv=bottomSheetView.findViewById(R.id.resize_bottom_currentSizeTextID);
        // Each line keeps the layout's own text until a resize has produced a value.
        if(undoDimension!=null){
            originalSizeTv.setText(undoDimension);
        }
        if(currentDimension!=null){
            currentSizeTv.setText(currentDimension);
        }

        bottomSheetDialog.setView(bottomSheetView);
        final AlertDialog dialog = bottomSheetDialog.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.setCancelable(true);
        dialog.show();
        // The window is sized, styled and placed after show.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomSheetDialogAnimation;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        undoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                undoFunc();
                dialog.dismiss();

            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing currentPathForDelete keeps the saved file from the cleanup that runs
                // when this screen is destroyed.
                if (!isSaved) {
                    isSaved = true;
                    isResized = false;
                    undoImageFilePath = null;
                    resizeBtn.setVisibility(View.GONE);
                    if (currentImageFilePath != null && !currentImageFilePath.equals(originalImageFile)) {
                        File file = new File(currentImageFilePath);
                        if (file.exists()) {
                            Toast.makeText(ChangeDimensionActivity.this, getResources().getString(R.string.image_saved), Toast.LENGTH_SHORT).show();

                            currentPathForDelete=null;
                            Intent intent = new Intent();
                            intent.setAction("com.imageresizer.ACTION_SOMETHING");
                            sendBroadcast(intent);


                        }
                    }
                }
                dialog.dismiss();

                // Whether or not anything was newly saved, the preview screen opens on the latest
                // resized file and this screen finishes.
                Intent intent = new Intent(ChangeDimensionActivity.this, PhotoPreviewActivity1.class);
                intent.putExtra("path", previewPath);
                startActivity(intent);
                finish();
            }

        });
        dialog.getWindow().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * The popup is anchored to the tapped button, and its items go to onMenuItemClick of this
     * activity.
     */
    private  void showMenu_width_height(View v){
        PopupMenu popupMenu=new PopupMenu(this,v);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.inflate(R.menu.width_height_menu);
        popupMenu.show();

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.wh_menu240:
                // setText runs the watcher, which with the box checked fills the other field in
                // ratio; the watcher runs before editTextTouched is set below, so the button is
                // revealed by the explicit call.
                if(isWidthBtnClick){
                    resizeWidthEditText.setText("240");
                }
                else {
                    resizeHeightEditText.setText("240");
                }
                editTextTouched = true;
                editTextListenerClickFunc();
                return true;
            case R.id.wh_menu360:
                if(isWidthBtnClick){
                    resizeWidthEditText.setText("360");
                }
                else {
                    resizeHeightEditText.setText("360");
                }
                editTextTouched = true;
                editTextListenerClickFunc();
                return true;
            case R.id.wh_menu480:
                if(isWidthBtnClick){
                    resizeWidthEditText.setText("480");
                }
                else {
                    resizeHeightEditText.setText("480");
                }
                editTextTouched = true;
                editTextListenerClickFunc();
                return true;

            case R.id.wh_menu720:
                if(isWidthBtnClick){
                    resizeWidthEditText.setText("720");
                }
                else {
                    resizeHeightEditText.setText("720");
                }
                editTextTouched = true;
                editTextListenerClickFunc();
                return true;
            case R.id.wh_menu1080:
                if(isWidthBtnClick){
                    resizeWidthEditText.setText("1080");
                }
                else {
                    resizeHeightEditText.setText("1080");
                }
                editTextTouched = true;
                editTextListenerClickFunc();
                return true;
            case R.id.wh_menu1440 :
                if(isWidthBtnClick){
                    resizeWidthEditText.setText("1440");
                }
                else {
                    resizeHeightEditText.setText("1440");
                }
                editTextTouched = true;
                editTextListenerClickFunc();
                return true;

            case R.id.wh_menu2160:
                if(isWidthBtnClick){
                    resizeWidthEditText.setText("2160");
                }
                else {
                    resizeHeightEditText.setText("2160");
                }
                editTextTouched = true;
                editTextListenerClickFunc();
                return true;
            // Returning false lets other handlers process items this switch does not know.
            default:
                return false;
        }
    }
}
