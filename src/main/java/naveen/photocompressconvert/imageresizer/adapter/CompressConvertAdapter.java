/*
 * Lists the images picked for compressing or converting, runs the chosen operation over them on a
 * background thread, and shows a full-screen progress dialog. compressButtonClicked opens the
 * dialog through progressDialogBox, which posts the updatePerValue poll to the main Handler. It
 * then starts a thread that adds one result entry per image to pathArrayList and advances
 * processedIndex. The poll compares the result count with the list size; when they match it sets
 * the shared completion flags, rebinds every row, closes the dialog and calls the listener. Rows
 * then read their result by adapter position, so pathArrayList must stay in the same order as the
 * selected list.
 */
package naveen.photocompressconvert.imageresizer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import naveen.photocompressconvert.imageresizer.R;
import naveen.photocompressconvert.imageresizer.activities.ChoosePhotoActivity;
import naveen.photocompressconvert.imageresizer.activities.CompressConvertActivity;
import naveen.photocompressconvert.imageresizer.model.ImageInfo;
import naveen.photocompressconvert.imageresizer.utils.FileUtils;
import naveen.photocompressconvert.imageresizer.utils.ImageUtils;
import naveen.photocompressconvert.imageresizer.utils.SingleTonClass;

public class CompressConvertAdapter extends RecyclerView.Adapter<CompressConvertAdapter.ItemViewHolder> {
    private Context context;
    /**
     * The constructor stores the caller's list itself, so removals made by a row's cross button
     * also change the caller's list.
     */
    private ArrayList<ImageInfo> selectedItemList;
    /**
     * Each image on the compress thread is decoded into this field, which the next image
     * overwrites; only the non-PNG branch reads it.
     */
    private Bitmap bitmap;
    // Filled by the worker thread and read by the poll and the rows on the main thread.
    private List<String> pathArrayList = Collections.synchronizedList(new ArrayList<>());
    private ProgressBar progressBar;
    private TextView progressTextView, progressTextViewPer;
    private ImageView dialogCancelBtn;
    private AlertDialog alertDialog;
    private OnCompressCompleteListener mCallback;
    public Handler handlerProgress = new Handler();
    /**
     * Main-thread poll that repaints the dialog and detects the end of a run. It reposts itself
     * before doing anything else, so it repeats every 20 ms until removeCallbacks cancels that
     * pending post. Example: 3 results out of 8 items gives 3 * 100 / 8 = 37 by integer division,
     * shown as "3/8" and "37%".
     */
    public Runnable updatePerValue = new Runnable() {
        @Override
        public void run() {
            handlerProgress.postDelayed(this, 20);
            progressBar.setMax(selectedItemList.size());
            progressBar.setProgress(pathArrayList.size());
            int calculatePercent = pathArrayList.size() * 100 / selectedItemList.size();
            progressTextView.setText(pathArrayList.size() + "/" + selectedItemList.size());
            progressTextViewPer.setText(calculatePercent + "%");

            if (selectedItemList.size() != 0) {
                // Finishing depends on one result entry per selected item; a failed image adds
                // an empty one.
                if (selectedItemList.size() == pathArrayList.size()) {
                    // compressCompleted switches onBindViewHolder to the result layout, and
                    // notifyDataSetChanged rebinds every row so the new layout shows; in convert
                    // mode isLoadSavedImages is raised as well.
                    if (SingleTonClass.getInstance().intentHome.equals("convert")) {
                        SingleTonClass.isLoadSavedImages = true;
                    }
                    SingleTonClass.compressCompleted = true;
                    notifyDataSetChanged();
                    progressTextView.setText("Completed");
                    progressTextViewPer.setText("100%");
                    // The repost at the top of this run is already queued, so it is removed here;
                    // without this line the poll would keep running after completion.
                    handlerProgress.removeCallbacks(updatePerValue);
                    progressTextView.setTextSize(16);
                    progressTextViewPer.setTextSize(16);
                    // The dialog could not be cancelled while the run was going; it becomes
                    // cancellable only now.
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setCancelable(true);

                    // Dismissal and the toast wait one second so that "Completed" and "100%" stay
                    // visible; the listener below is called at once, before that delay ends.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialogCancelBtn.setVisibility(View.VISIBLE);
                            alertDialog.dismiss();
                            Toast.makeText(context, context.getResources().getString(R.string.image_saved), Toast.LENGTH_SHORT).show();
                        }
                    }, 1000);

                    // mCallback is called with no null check, so setCompressCompleteListener must
                    // be called before a run can finish.
                    mCallback.compressComplete();
                }
            }
        }
    };

    /**
     * Only stores references; no work starts until compressButtonClicked.
     */
    public CompressConvertAdapter(Context context, ArrayList<ImageInfo> selectedItemList) {
        this.context = context;
        this.selectedItemList = selectedItemList;
    }

    /**
     * Processes every item from processedIndex onward on a worker thread, so the progress poll
     * posted to the main Handler updates the dialog while it runs.
     */
    public void compressButtonClicked() {
        // With an empty list nothing happens: no dialog and no poll.
        if (selectedItemList.size() > 0) {
            Log.e("hiiiii", "" + selectedItemList.size());
            // intentHome selects the mode: "compress" compresses each image, and any other value
            // converts to SingleTonClass.selectedFormat.
            if (SingleTonClass.getInstance().intentHome.equals("compress")) {

                progressDialogBox();
                new Thread(() -> { for (; processedIndex < selectedItemList.size(); ) {
                    Log.e("ipos", "" + processedIndex);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decoded at full size with default options for every item, PNG included.
                    bitmap = BitmapFactory.decodeFile(selectedItemList.get(processedIndex).getFilePath(), options);
                    String ext = FileUtils.getInstant().getFileExtension(selectedItemList.get(processedIndex).getDisplayName());
                    // Starts empty so that a failed PNG compression or an undecodable file still
                    // adds one entry, which keeps the count for the poll and the row positions
                    // aligned.
                    String pathDestination = "";
                    // PNG files are compressed from their path through getCompressedBitmap; the
                    // match is against the upper-case "PNG" that getFileExtension returns for the
                    // display name.
                    if (ext.equals("PNG")) {
                        try {
                            pathDestination = ImageUtils.getInstant().getCompressedBitmap(context, selectedItemList.get(processedIndex).getFilePath(), SingleTonClass.getInstance().qualityValue, ext);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {

                        if (bitmap != null) {
                            pathDestination = ImageUtils.getInstant().compressImage(context, bitmap, SingleTonClass.getInstance().qualityValue, ext, selectedItemList.get(processedIndex).getOrientation());
                        }
                    }
                    // One entry per item, added before the index moves on; the poll on the main
                    // thread counts these entries.
                    pathArrayList.add(pathDestination);
                    processedIndex++;

                }}).start();
            } else {
                if (SingleTonClass.selectedFormat != null) {
                    progressDialogBox();

                    new Thread(() -> { for (; processedIndex < selectedItemList.size(); ) {
                        // Here the extension is taken from the file path, not the display name;
                        // when it already equals the target format, the "noConvert" marker is
                        // stored instead of a new file.
                        if (SingleTonClass.selectedFormat.equals(FileUtils.getInstant().getFileExtension(selectedItemList.get(processedIndex).getFilePath()))) {
                            pathArrayList.add("noConvert");
                        } else {

                            try {
                                pathArrayList.add(ImageUtils.getInstant().imageFormatConverter(context, selectedItemList.get(processedIndex).getFilePath(), SingleTonClass.selectedFormat, selectedItemList.get(processedIndex).getOrientation()));
                            } catch (IOException e) {
                                e.printStackTrace();
                                // An empty string marks the failed image, as in compress, so each
                                // row keeps its own result and the poll still completes.
                                pathArrayList.add("");
                            }
                        }
                        processedIndex++;
                    }}).start();
                } else {
                    // With no target format there is no dialog and no thread, and no entries are
                    // added.
                    Toast.makeText(context, "You haven't  selected any format", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Position of the next item to process; only the worker threads advance it. Both it and
     * pathArrayList keep their values from one call of compressButtonClicked to the next.
     */
    int processedIndex = 0;

    @Override
    public int getItemCount() {
        return selectedItemList.size();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final ImageInfo imageInfo = selectedItemList.get(position);

        Glide.with(context)
                .asBitmap()
                .load(imageInfo.getFilePath())

                .into(holder.iconView);

        holder.titleText.setText(imageInfo.getDisplayName());
        // A stored size of 0 means the size is unknown, so it is read from the file on disk;
        // otherwise the stored byte count is formatted.
        holder.fileSizeText.setText(imageInfo.getSize() == 0 ? FileUtils.getInstant().getFileSizeByPathId(new File(imageInfo.getFilePath())) : FileUtils.getInstant().getByteToKb_MB(imageInfo.getSize()));

        if (SingleTonClass.compressCompleted) {
            holder.crossButtonLayout.setVisibility(View.GONE);
            holder.beforeText.setVisibility(View.VISIBLE);
            holder.afterText.setVisibility(View.VISIBLE);
            holder.shareLayout.setVisibility(View.VISIBLE);
            if (SingleTonClass.getInstance().intentHome.equals("compress")) {
                holder.beforeText.setText("Before : " + (imageInfo.getSize() == 0 ? FileUtils.getInstant().getFileSizeByPathId(new File(imageInfo.getFilePath())) : FileUtils.getInstant().getByteToKb_MB(imageInfo.getSize())));
                // Results are indexed by adapter position, which matches the item's index because
                // the worker appends in list order.
                if (pathArrayList.size() > 0) {

                    String fileSizeCompressed = FileUtils.getInstant().getFileSizeByPathId(new File(pathArrayList.get(holder.getAdapterPosition())));
                    holder.fileSizeText.setVisibility(View.GONE);
                    holder.afterText.setText("After    :  " + fileSizeCompressed);
                }
            } else {
                //selectedFormat convert

                holder.beforeText.setText("Original : " + FileUtils.getInstant().getFileExtension(imageInfo.getFilePath()));
                if (pathArrayList.size() > 0) {
                    // "noConvert" marks an item that was already in the target format, so there is
                    // no output file to measure.
                    if (pathArrayList.get(holder.getAdapterPosition()).equals("noConvert")) {
                        holder.afterText.setText("Current:  null..");

                    } else {
                        holder.fileSizeText.setText(FileUtils.getInstant().getFileSizeByPathId(new File(pathArrayList.get(holder.getAdapterPosition()))));
                        holder.afterText.setText("Current : " + FileUtils.getInstant().getFileExtension(pathArrayList.get(holder.getAdapterPosition())));

                    }
                }
            }
        } else {
            holder.shareLayout.setVisibility(View.GONE);
            holder.crossButtonLayout.setVisibility(View.VISIBLE);
            holder.beforeText.setVisibility(View.GONE);
            holder.afterText.setVisibility(View.GONE);

        }


        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Removes the item from this list and from the shared selection at the same position, and
        // lowers the shared count. When no selected items remain, the convert screen is told to
        // update; the choose screen is told in every case.
        holder.crossButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItemList.remove(holder.getAdapterPosition());
                SingleTonClass.selectedListItem.remove(holder.getAdapterPosition());
                notifyItemRemoved(holder.getAdapterPosition());
                SingleTonClass.countSelectedItems--;
                if (SingleTonClass.countSelectedItems <= 0) {
                    CompressConvertActivity.compress_convertMultipleAction();
                }
                ChoosePhotoActivity.multipleAction();
            }
        });
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the output path for this row; the share button is only visible once
                // compressCompleted is set.
                FileUtils.getInstant().singleFileShare(context, pathArrayList.get(holder.getAdapterPosition()));
            }
        });

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed only for layout parameters; attachToRoot is false because
        // RecyclerView attaches the row itself.
        View v = ((LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.compress_row, viewGroup, false);
        return new ItemViewHolder(v);
    }

    /**
     * Looks up each row view once, so binding does not repeat findViewById.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleText, fileSizeText, beforeText, afterText;
        int imageResId;
        RelativeLayout crossButtonLayout, shareLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.compress_row_iconID);
            crossButtonLayout = itemView.findViewById(R.id.compress_row_cross_btnID);
            shareLayout = itemView.findViewById(R.id.compress_row_shareID);
            titleText = itemView.findViewById(R.id.compress_row_title);
            fileSizeText = itemView.findViewById(R.id.compress_row_fileSize_TextID);
            beforeText = itemView.findViewById(R.id.compress_beforeTextID);
            afterText = itemView.findViewById(R.id.compress_afterTextID);

        }

        public void setImage(int resId) {
            iconView.setImageResource(resId);
            imageResId = resId;
        }

    }

    /**
     * Builds the dialog that the poll writes into. The poll is posted first, but it runs on the
     * Handler's looper only after this method returns (when both use the main thread), so the
     * progress views below are set before its first run.
     */
    public void progressDialogBox() {
        handlerProgress.post(updatePerValue);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.multiple_progress_dialog, null);
        progressTextView = dialogView.findViewById(R.id.progress_text);
        progressTextViewPer = dialogView.findViewById(R.id.progress_text_percent);
        progressBar = dialogView.findViewById(R.id.progress_bar);
        dialogCancelBtn = dialogView.findViewById(R.id.dialogCrossBtnID);
        alertDialogBuilder.setView(dialogView);
        alertDialog = alertDialogBuilder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancellable by touch or back until the poll marks the run complete.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Closing the dialog does not stop the worker thread or the poll.
        dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();


            }
        });

    }

    /*Call back listener to get compress complete*/
    public interface OnCompressCompleteListener {
        /**
         * Called on the main thread by the poll, once all selected items have results.
         */
        void compressComplete();
    }

    public void setCompressCompleteListener(OnCompressCompleteListener eventListener) {
        mCallback = eventListener;
    }


}
