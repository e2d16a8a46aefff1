/*
 * Binds image thumbnails into a picker grid and decides what a tap does from
 * SingleTonClass.getInstance().intentHome. In resize, compress/convert and rotate-flip-crop modes,
 * a tap opens that mode's editing screen with the tapped ImageInfo. In compress or convert mode a
 * long press starts multi-selection. After that, taps toggle items in the shared
 * SingleTonClass.selectedListItem list, capped at ten, and ChoosePhotoActivity.multipleAction
 * refreshes that screen's toolbar. compressActivityLaunch then sends the whole selection at once,
 * and the shown list changes only through setData.
 */
package naveen.photocompressconvert.imageresizer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import naveen.photocompressconvert.imageresizer.R;
import naveen.photocompressconvert.imageresizer.activities.ChangeDimensionActivity;
import naveen.photocompressconvert.imageresizer.activities.ChoosePhotoActivity;
import naveen.photocompressconvert.imageresizer.activities.CompressConvertActivity;
import naveen.photocompressconvert.imageresizer.activities.RotateFlipCropActivity;
import naveen.photocompressconvert.imageresizer.model.ImageInfo;
import naveen.photocompressconvert.imageresizer.utils.LoadingDialog;
import naveen.photocompressconvert.imageresizer.utils.SingleTonClass;

public class ChoosePhotoAdapter extends RecyclerView.Adapter<ChoosePhotoAdapter.ItemViewHolder> {

    private ArrayList<ImageInfo> data;
    private final Context context;

    /**
     * Starts with an empty list, so getItemCount returns 0 until setData is called.
     */
    public ChoosePhotoAdapter(Context context) {
        this(context, new ArrayList<ImageInfo>());
    }

    public ChoosePhotoAdapter(Context context, ArrayList<ImageInfo> data) {
        this.context = context;
        this.data = data;
    }


    // compress action launch in multiple action
    public void compressActivityLaunch()
    {
        Intent intent = new Intent(context, CompressConvertActivity.class);
        // Passes isSingle false with the whole shared selection under compressInfo, the
        // counterpart of the single-item extras a plain tap sends.
        intent.putExtra("isSingle", false);
        intent.putParcelableArrayListExtra("compressInfo", SingleTonClass.selectedListItem);
        context.startActivity(intent);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position)
    {
        // Loads from the file path into the recycled ImageView, replacing whatever the holder
        // showed before.
        Glide.with(context).asBitmap().load(data.get(position).getFilePath()).into(holder.imageView);
        final ImageInfo info = data.get(position);

        holder.position = position;

        // when any photo is selected in select and unselect
        int select = View.GONE;
        // The mark is set on every bind, shown or hidden, because a recycled holder may still
        // carry an earlier item's mark. It is shown only in selection mode and when the list
        // contains this item, which relies on ImageInfo.equals.
        if (SingleTonClass.countSelectedItems>0)
        {
            if (SingleTonClass.selectedListItem.size()>0)
            {
                if (SingleTonClass.selectedListItem.contains(info))
                {
                    select = View.VISIBLE;
                }
            }
        }
        holder.selectedMarkView.setVisibility(select);

            // listen on click on item
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Routes by intentHome. Any value other than resize, compress, convert or
                    // rotFlipCrop makes the tap do nothing.
                    if (SingleTonClass.getInstance().intentHome.equals("resize"))
                    {
                        Intent intent = new Intent(context, ChangeDimensionActivity.class);
                        intent.putExtra("resizeInfo", info);
                        context.startActivity(intent);
                    }
                    else if (SingleTonClass.getInstance().intentHome.equals("compress") || SingleTonClass.getInstance().intentHome.equals("convert"))
                    {
                        // when multiple select item starts
                        if (SingleTonClass.countSelectedItems>0)
                        {
                            // select
                            if (!SingleTonClass.selectedListItem.contains(info))
                            {
                                // select max 10 items
                                Log.d("TAG:10", "onClick: "+SingleTonClass.countSelectedItems);
                                // A size above 9 means ten are already chosen, so the eleventh
                                // pick shows a warning instead. The context must be an Activity
                                // for this cast.
                                if (SingleTonClass.selectedListItem.size()>9)
                                {
                                    final LoadingDialog loadingDialog = new LoadingDialog((Activity)context);
                                    loadingDialog.maxSelectWarningDialog();

                                    // dismiss dialog after 2 sec
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The warning closes itself after 2000 ms through a
                                            // Handler on the thread that handled the click.
                                            loadingDialog.dismissDialog();
                                        }
                                    },2000);
                                    // Returns before multipleAction because the selection did not
                                    // change.
                                    return;
                                }
                                else
                                {
                                    // select item
                                    SingleTonClass.selectedListItem.add(info);
                                    SingleTonClass.countSelectedItems++;

                                    // show selected mark
                                    holder.selectedMarkView.setVisibility(View.VISIBLE);
                                }
                            }
                            // unselect item
                            else {
                                // if any item is unselected
                                SingleTonClass.selectedListItem.remove(info);
                                // Deselecting the last item brings the count to 0 and ends
                                // selection mode, so the next tap opens the editor instead of
                                // selecting.
                                SingleTonClass.countSelectedItems--;

                                // unselect mark
                                holder.selectedMarkView.setVisibility(View.GONE);
                            }

                            // call method to show ui works here
                            if (context instanceof ChoosePhotoActivity)
                            {
                                // Only a ChoosePhotoActivity host gets the toolbar refresh; any
                                // other context sees just the mark change.
                                ChoosePhotoActivity.multipleAction();
                            }
                        }
                        else
                        {
                            // Outside selection mode a tap sends only this item, with isSingle
                            // true.
                            Intent intent = new Intent(context, CompressConvertActivity.class);
                            intent.putExtra("isSingle", true);
                            intent.putExtra("singleInfoComConvert", info);
                            context.startActivity(intent);
                        }
                    }
                    else if (SingleTonClass.getInstance().intentHome.equals("rotFlipCrop"))
                    {
                        Intent intent = new Intent(context, RotateFlipCropActivity.class);
                        intent.putExtra("rotFlipCropInfo", info);
                        context.startActivity(intent);
                    }
                }
            });


            // listen on longClick on items
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                // Acts only in compress or convert mode, and only adds, never removes, stopping at
                // ten like a tap. Returning true consumes the event in every case, so no click
                // follows the long press.
                @Override
                public boolean onLongClick(View v) {
                    // adding intent from compress ot conv
                    if (SingleTonClass.getInstance().intentHome.equals("compress") || SingleTonClass.getInstance().intentHome.equals("convert"))
                    {
                        // Selects up to ten, as a tap does.
                        if (!SingleTonClass.selectedListItem.contains(info) && SingleTonClass.selectedListItem.size() < 10)
                        {
                            // select item
                            SingleTonClass.selectedListItem.add(info);
                            SingleTonClass.countSelectedItems++;
                            // show mark
                            holder.selectedMarkView.setVisibility(View.VISIBLE);

                            // Sets the shared isSelectedMulItem flag; nothing in this adapter
                            // clears it.
                            SingleTonClass.getInstance().isSelectedMulItem = true;

                            // call a method from activity
                            if (context instanceof ChoosePhotoActivity)
                            {
                                ChoosePhotoActivity.multipleAction();
                            }
                        }
                    }
                    return true;
                }
            });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the row without attaching it, since RecyclerView attaches it itself.
        return new ItemViewHolder(layoutInflater.inflate(R.layout.choose_photo_row, parent, false));
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        int imageResource;
        /**
         * Records the bound position; the click handlers use the captured info instead.
         */
        int position;
        ImageView selectedMarkView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.select_row_imageID);
            selectedMarkView = itemView.findViewById(R.id.isSelectedImageID);
        }

        public void setImage(int id) {
            imageView.setImageResource(id);
            imageResource = id;
        }

    }

    public void setData(ArrayList<ImageInfo> data) {
        // Keeps the given list reference rather than a copy, then rebinds every row, so selection
        // marks are recomputed from the shared list.
        this.data = data;
        notifyDataSetChanged();
    }
}
