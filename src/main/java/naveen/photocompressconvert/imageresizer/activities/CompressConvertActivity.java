/*
 * Lets the user compress one or many images at a chosen quality, or convert them to another image
 * format. Which of the two it does depends on the shared SingleTonClass.intentHome value:
 * "compress" means compress, and any other value means convert. In single mode it shows a preview
 * and runs the work itself; in multi mode it hands the list to CompressConvertAdapter and waits
 * for the compressComplete callback. The action button opens a bottom dialog that writes
 * qualityValue or selectedFormat into the shared singleton, and compressOrConvertFunc then reads
 * them. Static flags in SingleTonClass, chiefly compressCompleted and isSaveToCompress, steer back
 * navigation and are reset in onDestroy.
 */
package naveen.photocompressconvert.imageresizer.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import naveen.photocompressconvert.imageresizer.AdAdmob;
import naveen.photocompressconvert.imageresizer.R;
import naveen.photocompressconvert.imageresizer.adapter.CompressConvertAdapter;
import naveen.photocompressconvert.imageresizer.model.ImageInfo;
import naveen.photocompressconvert.imageresizer.utils.FileUtils;
import naveen.photocompressconvert.imageresizer.utils.ImageUtils;
import naveen.photocompressconvert.imageresizer.utils.LoadingDialog;
import naveen.photocompressconvert.imageresizer.utils.SingleTonClass;

/**
 * Acts as its own click listener for the toolbar and bottom buttons, and as the adapter's
 * completion listener in multi mode.
 */
public class CompressConvertActivity extends AppCompatActivity implements View.OnClickListener, CompressConvertAdapter.OnCompressCompleteListener {
    /**
     * Set only in multi mode and null in single mode, so only the !isSingle branch of
     * compressOrConvertFunc may touch it.
     */
    private CompressConvertAdapter adapter;
    /**
     * Static so that the static compress_convertMultipleAction can finish the screen; it points at
     * whichever instance last ran onCreate.
     */
    private static Activity compressActivity;
    /**
     * Static, together with empty, because compress_convertMultipleAction changes their visibility
     * from a static context.
     */
    private static RecyclerView cRecyclerView;
    private TextView originalSizeTv, singleImageFileName, beforeTv, afterTv, compressConvertTitleText;
    private static TextView empty;
    /**
     * The single image being edited; filled only when isSingle is true, and read by every
     * single-mode path.
     */
    private ImageInfo imageInfo;
    private ImageView singleImageView, comConvertedShareBtn, comConvertedDeleteBtn, backBtn;
    private LinearLayout compressedBottomLinear;
    private RelativeLayout singleImageRel;
    private LoadingDialog loadingDialog;
    /**
     * isSingle comes from the launching intent. isSelectedFormat becomes true when a format tile
     * is tapped, and the No button clears it.
     */
    private boolean isSingle, isSelectedFormat;
    private ImageView compressButton;
    /**
     * fileExt is compared against "JPEG" and "PNG" to choose the compress path and the offered
     * target formats. formatImageStr1 and formatImageStr2 hold the two targets shown in the
     * dialog. editedPath holds the last result file and is null until a run stores one.
     */
    private String fileExt, formatImageStr1, formatImageStr2,editedPath;
    private RelativeLayout compress_conv_bottomRel;
    /**
     * The orientation taken from ImageInfo, passed on to compressImage and imageFormatConverter.
     */
    private int rotationValue;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress_convert);
        // Ads are set up after setContentView because the banner container is looked up in the
        // inflated layout.
        AdAdmob adAdmob = new AdAdmob(this);
        RelativeLayout mAdView = findViewById(R.id.banner);
        adAdmob.BannerAd( mAdView, this);
        adAdmob.FullscreenAd(this);

        // The extras must be present; a missing "isSingle" extra reads as false and selects multi
        // mode.
        Bundle bundle = getIntent().getExtras();
        compressActivity = CompressConvertActivity.this;
        // Views must be bound before either branch below touches them.
        initializeView();
        loadingDialog = new LoadingDialog(CompressConvertActivity.this);
        isSingle = bundle.getBoolean("isSingle");

        if (isSingle) {
            imageInfo = bundle.getParcelable("singleInfoComConvert");
            // The extension string returned here is later compared with "JPEG" and "PNG"
            // literally, so its exact form decides which branches run.
            fileExt = FileUtils.getInstant().getFileExtension(imageInfo.getFilePath());
            rotationValue = imageInfo.getOrientation();
            cRecyclerView.setVisibility(View.GONE);
            singleImageRel.setVisibility(View.VISIBLE);
            File file = new File(imageInfo.getFilePath());
            // Compress mode shows the file size, convert mode shows the current format; both set
            // the title and the button image to match.
            if (SingleTonClass.getInstance().intentHome.equals("compress")) {
                compressConvertTitleText.setText(getResources().getString(R.string.compressActionTitle));
                originalSizeTv.setText("Size" + "            " + ":" + " " + FileUtils.getInstant().getFileSizeByPathId(file));
                compressButton.setImageResource(R.drawable.compress_btn);
            } else {
                originalSizeTv.setText("Format" + "       " + ":" + " " + fileExt);
                compressConvertTitleText.setText(getResources().getString(R.string.convertActionTitle));
                compressButton.setImageResource(R.drawable.convert_btn);
            }

            // Loaded as a bitmap with Glide, so the preview does not block onCreate.
            Glide.with(this).asBitmap().load(imageInfo.getFilePath()).into(singleImageView);
            singleImageFileName.setText("File Name" + " : " + FileUtils.getInstant().getDisplayNameFromFilePath(imageInfo.getFilePath()));


        } else {
            singleImageRel.setVisibility(View.GONE);
            cRecyclerView.setVisibility(View.VISIBLE);
            ArrayList<ImageInfo> arrayList = bundle.getParcelableArrayList("compressInfo");
            // Only the first item's extension is used, so the whole batch gets the format choices
            // of item 0. An empty list would throw here.
            fileExt = FileUtils.getInstant().getFileExtension(arrayList.get(0).getFilePath());

            // A layout manager that catches exceptions thrown while laying out children and logs
            // them instead of letting the app crash.
            cRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    try {
                        super.onLayoutChildren(recycler, state);
                    } catch (Exception e) {
                        Log.e("TAG", "meet a IOOBE in RecyclerView");
                    }
                }
            });
            adapter = new CompressConvertAdapter(CompressConvertActivity.this, arrayList);
            // Registered so the adapter can call compressComplete when the batch finishes.
            adapter.setCompressCompleteListener(this);
            cRecyclerView.setAdapter(adapter);


            if (SingleTonClass.getInstance().intentHome.equals("compress")) {
                compressButton.setImageResource(R.drawable.compress_btn);
                compressConvertTitleText.setText(getResources().getString(R.string.compressActionTitle));
            } else {
                compressButton.setImageResource(R.drawable.convert_btn);
                compressConvertTitleText.setText(getResources().getString(R.string.convertActionTitle));
            }

        }
    }

    /**
     * Binds every view the activity uses and routes the four clickable ones to onClick.
     */
    private void initializeView() {
        singleImageRel = findViewById(R.id.singleImageRelID);
        compressedBottomLinear = findViewById(R.id.compressedShareDeleteLinearID);
        singleImageView = findViewById(R.id.singleCompressConvertImageViewID);
        comConvertedShareBtn = findViewById(R.id.compressedConvertedShareBtnID);
        comConvertedDeleteBtn = findViewById(R.id.compressedConvertedDeleteBtnID);
        originalSizeTv = findViewById(R.id.singleImageOriginalTextID);
        singleImageFileName = findViewById(R.id.singleImageFileNameTextID);

        beforeTv = findViewById(R.id.singleImageBeforeTextID);
        afterTv = findViewById(R.id.singleImageAfterTextID);

        empty = findViewById(R.id.compressConvertPhotosEmptyTextID);
        backBtn = findViewById(R.id.compress_convert_backBtn_Id);
        cRecyclerView = findViewById(R.id.compressRecycleViewID);
        compressButton = findViewById(R.id.compressButtonID);
        compress_conv_bottomRel = findViewById(R.id.compress_conv_bottomRelID);
        compressConvertTitleText = findViewById(R.id.compress_convert_actionTitleTextID);
        // The empty-state text starts hidden; only compress_convertMultipleAction shows it.
        empty.setVisibility(View.GONE);

        backBtn.setOnClickListener(this);
        compressButton.setOnClickListener(this);
        comConvertedShareBtn.setOnClickListener(this);
        comConvertedDeleteBtn.setOnClickListener(this);
    }

    /**
     * If nothing has completed yet, or the screen was opened from the image preview, it only marks
     * saved images for reload after a completed run. Otherwise it clears the shared selection; it
     * also finishes ChoosePhotoActivity for a format-folder convert, or calls multipleAction when
     * the source was not a format folder.
     */
    @Override
    public void onBackPressed() {
        if (!SingleTonClass.compressCompleted || SingleTonClass.intentFromImagePreview) {
            Log.d("TAG:back", "onBackPressed: 1");
            if (SingleTonClass.compressCompleted) {
                SingleTonClass.isLoadSavedImages = true;
            }
        } else {
            if (SingleTonClass.getInstance().isFormatFolder) {
                if (SingleTonClass.getInstance().intentHome.equals("convert")) {
                    ChoosePhotoActivity.choosePhotoActivity.finish();
                }
                SingleTonClass.countSelectedItems = 0;
                SingleTonClass.selectedListItem = new ArrayList<>();
            } else {
                SingleTonClass.countSelectedItems = 0;
                SingleTonClass.selectedListItem = new ArrayList<>();
                ChoosePhotoActivity.multipleAction();
            }
        }
        super.onBackPressed();
    }

    /**
     * Static entry point: hides the list, shows the empty text, and finishes the instance stored
     * in compressActivity.
     */
    public static void compress_convertMultipleAction() {
        cRecyclerView.setVisibility(View.GONE);
        empty.setVisibility(View.VISIBLE);
        compressActivity.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.compressButtonID:
                Log.d("TAG:ori", "onClick: "+singleImageView.getRotation());
                showBottomSheetDialogConvertCompress();
                break;


            case R.id.compressedConvertedShareBtnID:
                // editedPath stays null until a run produces a result, so tapping share before
                // that does nothing.
                if (editedPath!=null){
                    FileUtils.getInstant().singleFileShare(CompressConvertActivity.this, editedPath);
                }

                break;
            case R.id.compress_convert_backBtn_Id:
                // Mirrors onBackPressed, but in the else branch multipleAction is called in every
                // case, and ChoosePhotoActivity is finished only when both format folder and
                // convert mode hold.
                if (!SingleTonClass.compressCompleted || SingleTonClass.intentFromImagePreview) {
                    if (SingleTonClass.compressCompleted) {
                        SingleTonClass.isLoadSavedImages = true;
                    }
                } else {
                    if (SingleTonClass.getInstance().isFormatFolder && SingleTonClass.getInstance().intentHome.equals("convert")) {
                        ChoosePhotoActivity.choosePhotoActivity.finish();
                    }
                    SingleTonClass.selectedListItem = new ArrayList<>();
                    SingleTonClass.countSelectedItems = 0;
                    ChoosePhotoActivity.multipleAction();
                }
                // This calls the superclass method directly, so the override's navigation logic
                // does not run a second time.
                super.onBackPressed();
                break;

            case R.id.compressedConvertedDeleteBtnID:
                showBottomSheetDialogDelete();
                break;

        }
    }


    /**
     * Builds an AlertDialog from a custom layout and styles it as a bottom sheet. Compress mode
     * shows a quality seek bar, convert mode shows two format tiles, and Yes runs
     * compressOrConvertFunc.
     */
    private void showBottomSheetDialogConvertCompress() {
        final Dialog dialog;
        final AlertDialog.Builder builder = new AlertDialog.Builder(CompressConvertActivity.this);
        final View view = LayoutInflater.from(CompressConvertActivity.this).inflate(R.layout.compress_bottom_sheet, null);
        TextView titleText = view.findViewById(R.id.compress_con_bottom_sheet_title_Text_Id);
        Button yesBtn = view.findViewById(R.id.compress_bottom_yes_button_id);
        Button noBtn = view.findViewById(R.id.compress_bottom_no_button_id);
        LinearLayout linearLayout = view.findViewById(R.id.convert_bottom_sheet_linear_id);
        SeekBar seekBar = view.findViewById(R.id.compress_bottom_seekbarID);
        // MULTIPLY with white keeps the progress drawable's own colours, since multiplying by
        // white changes nothing.
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        TextView seekBarPercentText = view.findViewById(R.id.compress_bottom_seekbar_percent_TextID);
        LinearLayout formatViewLinear = view.findViewById(R.id.convertBottomViewID);
        ImageView formatImage1 = view.findViewById(R.id.convert_bottom_choose_formatImage_1_id);
        ImageView formatImage2 = view.findViewById(R.id.convert_bottom_choose_formatImage_2_id);

        if (SingleTonClass.getInstance().intentHome.equals("compress")) {
            //Compress
            titleText.setText("Compress Quality");
            yesBtn.setVisibility(View.VISIBLE);
            noBtn.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
            seekBar.setVisibility(View.VISIBLE);
            seekBarPercentText.setVisibility(View.VISIBLE);
            // The seek bar starts at the quality kept in the singleton, so the last chosen value
            // carries over between dialogs and screens.
            seekBarPercentText.setText(String.valueOf(SingleTonClass.getInstance().qualityValue) + "%");
            seekBar.setProgress(SingleTonClass.getInstance().qualityValue);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Each move writes straight into the singleton, so the value persists even if
                    // the dialog is then closed with No.
                    SingleTonClass.getInstance().qualityValue = i;
                    seekBarPercentText.setText(String.valueOf(SingleTonClass.getInstance().qualityValue) + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        } else {
            //Convertor
            titleText.setText("Select a Format");
            linearLayout.setVisibility(View.VISIBLE);
            formatViewLinear.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.GONE);
            seekBarPercentText.setVisibility(View.GONE);
            // Offers the two formats the file is not already in. For example, fileExt "PNG" gives
            // JPEG and WEBP. Any extension other than JPEG or PNG falls to JPEG and PNG.
            if (fileExt.equals("JPEG")) {
                formatImageStr1 = "PNG";
                formatImageStr2 = "WEBP";
                formatImage1.setImageResource(R.drawable.png_selector_img);
                formatImage2.setImageResource(R.drawable.webp_selector_img);
            } else if (fileExt.equals("PNG")) {
                formatImageStr1 = "JPEG";
                formatImageStr2 = "WEBP";
                formatImage1.setImageResource(R.drawable.jpg_selector_img);
                formatImage2.setImageResource(R.drawable.webp_selector_img);
            } else {
                formatImageStr1 = "JPEG";
                formatImageStr2 = "PNG";
                formatImage1.setImageResource(R.drawable.jpg_selector_img);
                formatImage2.setImageResource(R.drawable.png_selector_img);
            }
            formatImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The choice goes to the static selectedFormat, which imageFormatConverter
                    // receives. The tile row is then hidden and the Yes/No buttons shown.
                    SingleTonClass.selectedFormat = formatImageStr1;
                    isSelectedFormat = true;
                    // Full alpha on the chosen tile and 0.3 on the other marks the selection.
                    formatImage1.setAlpha(1f);
                    formatImage2.setAlpha(0.3f);
                    formatViewLinear.setVisibility(View.GONE);
                    yesBtn.setVisibility(View.VISIBLE);
                    noBtn.setVisibility(View.VISIBLE);

                }
            });
            formatImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SingleTonClass.selectedFormat = formatImageStr2;
                    isSelectedFormat = true;
                    formatImage2.setAlpha(1f);
                    formatImage1.setAlpha(0.3f);
                    formatViewLinear.setVisibility(View.GONE);
                    yesBtn.setVisibility(View.VISIBLE);
                    noBtn.setVisibility(View.VISIBLE);
                }
            });

        }


        builder.setView(view);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.setCancelable(true);
        dialog.show();
        // Full width, wrapped height, a transparent background and bottom gravity make the alert
        // look like a bottom sheet; the window is changed after show() here.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomSheetDialogAnimation;
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compress mode runs at once. Convert mode needs a format to have been tapped, and
                // otherwise shows a toast and keeps the dialog open.
                if (SingleTonClass.getInstance().intentHome.equals("compress")) {
                    compressOrConvertFunc();
                    dialog.dismiss();
                } else if (isSelectedFormat) {
                    dialog.dismiss();
                    compressOrConvertFunc();
                } else {
                    Toast.makeText(CompressConvertActivity.this, "Select Format", Toast.LENGTH_SHORT).show();
                }

            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag means the next convert dialog needs a fresh format choice.
                isSelectedFormat = false;
                dialog.dismiss();
            }
        });
    }


    /**
     * There are four paths. A single compress without isSaveToCompress picks the routine by
     * extension; a single compress with isSaveToCompress always uses getCompressedBitmap; a single
     * convert uses imageFormatConverter with selectedFormat; multi mode delegates to the adapter.
     */
    public void compressOrConvertFunc() {
        if (isSingle) {
            if (SingleTonClass.getInstance().intentHome.equals("compress")) {
                if (!SingleTonClass.getInstance().isSaveToCompress) {

                    // The work is posted 200 ms later on a main-thread Handler, which lets the
                    // loading dialog appear before the work runs on that same thread.
                    loadingDialog.startLoadingDialog();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decoding happens at once, before the delay, with default options. If the
                    // file cannot be decoded the result is null, and the non-PNG branch then
                    // leaves finalPath empty.
                    final Bitmap original = BitmapFactory.decodeFile(imageInfo.getFilePath(), options);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Starts empty, so a failure or a null bitmap reaches
                            // setSingleImageValue as "" and it returns early.
                            String finalPath="";
                            // PNG input is compressed from its path by getCompressedBitmap. Other
                            // formats go through compressImage with the decoded bitmap and the
                            // rotation.
                            if (fileExt.equals("PNG")) {
                                try {
                                    finalPath = ImageUtils.getInstant().getCompressedBitmap(CompressConvertActivity.this, imageInfo.getFilePath(), SingleTonClass.getInstance().qualityValue, fileExt);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {

                                if (original != null) {
                                    finalPath = ImageUtils.getInstant().compressImage(CompressConvertActivity.this, original, SingleTonClass.getInstance().qualityValue, fileExt, rotationValue);
                                }
                            }
                            editedPath=finalPath;
                            setSingleImageValue(finalPath);
                            loadingDialog.dismissDialog();
                        }
                    }, 200);

                } else {
                    loadingDialog.startLoadingDialog();
                    new Handler().postDelayed(() -> {
                        try {
                            // If an exception is thrown, editedPath and the view are left
                            // unchanged, but the loading dialog is still dismissed below.
                            editedPath=ImageUtils.getInstant().getCompressedBitmap(CompressConvertActivity.this, imageInfo.getFilePath(), SingleTonClass.getInstance().qualityValue, fileExt);
                            setSingleImageValue(editedPath);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // dismiss the progress dialog
                        loadingDialog.dismissDialog();


                    }, 200);
                }
                // Called right after the work is posted; its own 200 ms post is queued behind the
                // work on the same looper, so the broadcast goes out after the work.
                RefreshChoosePhotoActivity();

            } else {
                loadingDialog.startLoadingDialog();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stays null on an IOException; setSingleImageValue then returns early and
                        // editedPath becomes null, which makes share do nothing.
                        String finalPath=null;
                        try {
                            finalPath=ImageUtils.getInstant().imageFormatConverter(CompressConvertActivity.this, imageInfo.getFilePath(), SingleTonClass.selectedFormat,rotationValue);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        editedPath=finalPath;
                        setSingleImageValue(finalPath);
                        loadingDialog.dismissDialog();
                        // In convert mode the refresh is sent from inside the runnable, after the
                        // result is shown.
                        RefreshChoosePhotoActivity();
                    }
                }, 200);

            }
        } else {
            // The adapter does the batch work and reports back through compressComplete; once
            // compressCompleted is set, further taps do nothing.
            if (!SingleTonClass.compressCompleted) {
                adapter.compressButtonClicked();
            }
        }
    }

    /**
     * Updates the single-image view with the result at resultPath. A failed run gives null or ""
     * and shows nothing, so the screen stays ready for another try.
     */
    public void setSingleImageValue(String resultPath) {
        if (resultPath == null || resultPath.equals("")) return;
        File file = new File(imageInfo.getFilePath());
        File resultFile = new File(resultPath);


        // Compress mode compares sizes and shows the result image; convert mode shows format and
        // size on both lines and keeps the original preview.
        if (SingleTonClass.getInstance().intentHome.equals("compress")) {
            String originalSize = FileUtils.getInstant().getFileSizeByPathId(file);
            String resultSize = FileUtils.getInstant().getFileSizeByPathId(resultFile);
            Glide.with(CompressConvertActivity.this).asBitmap().load(resultPath).into(singleImageView);

            beforeTv.setText("Before" + "         " + ": " + " " + originalSize);
            afterTv.setText("After" + "            " + ": " + " " + resultSize);

        } else {
            String originalSize = FileUtils.getInstant().getFileSizeByPathId(file);
            String resultSize = FileUtils.getInstant().getFileSizeByPathId(resultFile);
            String originalFormat = FileUtils.getInstant().getFileExtension(imageInfo.getFilePath());
            String resultFormat = FileUtils.getInstant().getFileExtension(resultPath);
            beforeTv.setText("Before" + "         " + ": " + " " + originalFormat + " ,  " + originalSize);
            afterTv.setText("After" + "            " + ": " + " " + resultFormat + " ,  " + resultSize);
        }
        singleImageFileName.setText("FIlE NAME  :  " + FileUtils.getInstant().getDisplayNameFromFilePath(resultPath));
        // Switches to the result layout: the info line, action button and title are hidden, and
        // the before/after texts and the share/delete row are shown.
        originalSizeTv.setVisibility(View.GONE);

        beforeTv.setVisibility(View.VISIBLE);
        afterTv.setVisibility(View.VISIBLE);
        compressButton.setVisibility(View.GONE);
        compressConvertTitleText.setVisibility(View.GONE);
        compressedBottomLinear.setVisibility(View.VISIBLE);
        // From here on, back navigation takes the completed path and multi-mode taps are ignored;
        // onDestroy resets the flag.
        SingleTonClass.compressCompleted = true;

        Toast.makeText(CompressConvertActivity.this,getResources().getString(R.string.image_saved), Toast.LENGTH_SHORT).show();

    }

    /**
     * Sends the com.imageresizer.ACTION_SOMETHING broadcast after a 200 ms delay on the main
     * thread.
     */
    public void RefreshChoosePhotoActivity() {
        new Handler().postDelayed(new Runnable() {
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
     * Asks for confirmation before deleting the result file. On Yes it deletes editedPath, updates
     * the shared state, and always finishes this activity.
     */
    private void showBottomSheetDialogDelete() {
        final Dialog dialog;
        final AlertDialog.Builder builder = new AlertDialog.Builder(CompressConvertActivity.this);
        final View view = LayoutInflater.from(CompressConvertActivity.this).inflate(R.layout.delete_bottom_sheet, null);
        builder.setView(view);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomSheetDialogAnimation;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();

        ImageView yesBtn = view.findViewById(R.id.bottom_deleteYesBtnID);
        ImageView noBtn = view.findViewById(R.id.bottom_deleteNoBtnID);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete row becomes visible only through setSingleImageValue with a non-empty
                // path, and every caller stores that same path in editedPath first, so this
                // deletes the displayed result.
                FileUtils.getInstant().deleteFileByPathId(CompressConvertActivity.this, editedPath);
                // Outside a format folder the list is refreshed by broadcast; inside one the
                // selection is cleared, and for convert mode ChoosePhotoActivity is finished.
                if (!SingleTonClass.getInstance().isFormatFolder) {
                    RefreshChoosePhotoActivity();
                } else {
                    if (SingleTonClass.getInstance().intentHome.equals("convert")) {
                        ChoosePhotoActivity.choosePhotoActivity.finish();
                    }
                    SingleTonClass.countSelectedItems = 0;
                    SingleTonClass.selectedListItem = new ArrayList<>();
                }
                dialog.dismiss();
                finish();

            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Adapter callback after a multi-image run: it hides the bottom action bar and the title, then
     * sends the refresh broadcast.
     */
    @Override
    public void compressComplete() {
        compress_conv_bottomRel.setVisibility(View.GONE);
        compressConvertTitleText.setVisibility(View.GONE);
        RefreshChoosePhotoActivity();
    }

    /**
     * The flags are static, so they are reset here; otherwise the next launch would start in the
     * completed state or keep the save-to-compress mode.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SingleTonClass.compressCompleted = false;
        SingleTonClass.getInstance().isSaveToCompress = false;
    }
}
