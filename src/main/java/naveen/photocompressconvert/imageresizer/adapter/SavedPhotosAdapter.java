/*
 * Shows saved photos in a grid, where a tap opens a preview and a long press starts multi-select,
 * and runs the bulk share, delete, select-all and clear actions. Selection state lives in
 * SingleTonClass.selectedListItem and countSelectedItems, which other screens also use; a count
 * above zero makes taps toggle selection instead of opening PhotoPreviewActivity. After changing
 * the selection, the adapter calls the host SavedPhotosActivity's saveImageMultipleAction so the
 * screen can refresh. multipleSavePhotosShareAndDelete is the single entry point for the menu
 * actions.
 */
package naveen.photocompressconvert.imageresizer.adapter;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import naveen.photocompressconvert.imageresizer.R;
import naveen.photocompressconvert.imageresizer.activities.PhotoPreviewActivity;
import naveen.photocompressconvert.imageresizer.activities.SavedPhotosActivity;
import naveen.photocompressconvert.imageresizer.model.ImageInfo;
import naveen.photocompressconvert.imageresizer.utils.SingleTonClass;

/*RecyclerView Adapter class*/
public class SavedPhotosAdapter extends RecyclerView.Adapter<SavedPhotosAdapter.ItemViewHolder> {
    /*Create global variables*/
    private Context context;
    /**
     * When true, every row shows the tick whatever the selection list holds; deleteMultiplePhotos
     * resets it to false.
     */
    private boolean isAllItemSelected;
    private ArrayList<ImageInfo> data;
    /**
     * The constructor casts the context, so it must be an Activity or a ClassCastException is
     * thrown.
     */
    Activity activity;

    /*Constructor method*/
    public SavedPhotosAdapter(Context context) {
        // Starts with an empty list until setData supplies photos.
        this(context, new ArrayList<ImageInfo>());
    }

    public SavedPhotosAdapter(Context context, ArrayList<ImageInfo> data) {
        this.context = context;
        this.activity = (Activity) context;
        this.data = data;
    }

    /*ViewHolder class*/
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, selectedImageView;
        /**
         * The position recorded at bind time; a tap uses it to choose which item to preview.
         */
        int imageResId, position;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.select_row_imageID);
            selectedImageView = itemView.findViewById(R.id.isSelectedImageID);
        }

        public void setImage(int resId) {
            imageView.setImageResource(resId);
            imageResId = resId;
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final ImageInfo info = data.get(position);
        ImageView imageView = holder.imageView;
        holder.position = position;

       /*Check if imageInfo is contained in selectedListItem or countSelectedItems<=0*/
        if (isAllItemSelected || SingleTonClass.countSelectedItems > 0
                && SingleTonClass.selectedListItem.contains(info)) {
            holder.selectedImageView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedImageView.setVisibility(View.GONE);
        }

        /*load image in row image view*/
        Glide.with(context)
                .asBitmap()
                .load(info.getFilePath())
                .into(imageView);

        /*Single click on row*/
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /*Check if countSelectedItems>0 or not*/
                if (SingleTonClass.countSelectedItems > 0) {


                    if (!SingleTonClass.selectedListItem.contains(info)) {
                        SingleTonClass.selectedListItem.add(info);
                        SingleTonClass.countSelectedItems++;
                        holder.selectedImageView.setVisibility(View.VISIBLE);
                    } else {
                        SingleTonClass.selectedListItem.remove(info);
                        SingleTonClass.countSelectedItems--;
                        holder.selectedImageView.setVisibility(View.GONE);
                    }

                    // Only a SavedPhotosActivity host is told about the change; other hosts get no
                    // callback.
                    if (context instanceof SavedPhotosActivity) {
                        ((SavedPhotosActivity) context).saveImageMultipleAction();

                    }
                } else {

                /*View full screen image in other activity*/
                    Intent fsIntent = new Intent(context, PhotoPreviewActivity.class);
                    // The ImageInfo is put into the Intent whole, so it has to be a type that
                    // putExtra accepts.
                    fsIntent.putExtra("singleImgInfo", data.get(holder.position));
                    context.startActivity(fsIntent);

                }
                return;
            }
        });

        /*LongClick on row*/
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press only starts selection when nothing is selected; returning true
                // consumes it either way, so no click follows.
                if (SingleTonClass.countSelectedItems == 0) {
                    SingleTonClass.selectedListItem.add(info);
                    SingleTonClass.countSelectedItems++;
                    holder.selectedImageView.setVisibility(View.VISIBLE);

                    if (context instanceof SavedPhotosActivity) {
                        ((SavedPhotosActivity) context).saveImageMultipleAction();

                    }
                }
                return true;

            }
        });
    }

    /*create ViewHolder for recycler view item*/
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = ((LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.choose_photo_row, viewGroup, false);

        return new ItemViewHolder(v);
    }

    /*Set data to RecyclerView Adapter*/
    public void setData(ArrayList<ImageInfo> data) {
        // Replaces the list reference, rebinds every row and records the new count for other
        // screens.
        this.data = data;
        notifyDataSetChanged();

        SingleTonClass.getInstance().countItemsSavedImages = data.size();


    }

    /*Share the selected photos*/
    private void multipleShareFileMethod() {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> imageUris = new ArrayList<>();
        for (int i = 0; i < SingleTonClass.selectedListItem.size(); i++) {

            // Builds each URI from the MediaStore id: id 42 becomes the external images content
            // URI with "/42" appended.
            Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    SingleTonClass.selectedListItem.get(i).getId());
            imageUris.add(contentUri);
        }
        shareIntent.putExtra(Intent.EXTRA_TITLE, "TEXT");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Try this amazing Photo Resizer." + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        shareIntent.setType("image/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        context.startActivity(Intent.createChooser(shareIntent, context.getText(R.string.send_to)));


    }

    private void deleteMultiplePhotos() {
        // The size is read once before the loop; the selection list is not changed inside the
        // loop. Items no longer in data are skipped.
        int size = SingleTonClass.selectedListItem.size();
        for (int i = 0; i < size; i++) {
            if (data.contains(SingleTonClass.selectedListItem.get(i))) {
                final File fdelete = new File(SingleTonClass.selectedListItem.get(i).getFilePath());
                data.remove(SingleTonClass.selectedListItem.get(i));
                SingleTonClass.getInstance().countItemsSavedImages = data.size();
                if (fdelete.exists()) {

                    fdelete.delete();
                }

                // The scan of the deleted path updates the media store for that file; the
                // completion callback does nothing.
                MediaScannerConnection.scanFile(context, new String[]{fdelete.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            }
        }
        // The selection is cleared after all deletions, and then the rows and the host are
        // refreshed.
        SingleTonClass.countSelectedItems = 0;
        SingleTonClass.selectedListItem = new ArrayList<>();
        isAllItemSelected = false;
        notifyDataSetChanged();

        if (context instanceof SavedPhotosActivity) {
            ((SavedPhotosActivity) context).saveImageMultipleAction();

        }


    }

    private void allItemSelect() {
        // A shallow copy, so later removals from the selection do not change the grid's own list.
        SingleTonClass.selectedListItem = (ArrayList<ImageInfo>) data.clone();
        SingleTonClass.countSelectedItems = data.size();
        SingleTonClass.getInstance().countItemsSavedImages = data.size();
        if (context instanceof SavedPhotosActivity) {
            ((SavedPhotosActivity) context).saveImageMultipleAction();

        }
        notifyDataSetChanged();
    }

    private void allItemDisSelect() {
        SingleTonClass.countSelectedItems = 0;
        SingleTonClass.selectedListItem = new ArrayList<>();
        SingleTonClass.countSelectedItems = 0;
        notifyDataSetChanged();
    }

    /*Multiple menu click event*/
    public void multipleSavePhotosShareAndDelete(String action) {

        // Any action other than the three named ones falls through to share.
        if (action == null) return;

        // Exact, case-sensitive matches on "delete", "allSelect" and "allUnSelect".
        if (action.equals("delete"))
            deleteMultiplePhotos();
        else if (action.equals("allSelect"))
            allItemSelect();
        else if (action.equals("allUnSelect"))
            allItemDisSelect();
        else
            multipleShareFileMethod();

    }


}
