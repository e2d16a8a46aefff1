/*
 * Shows the app's saved photos in a four-column grid and lets the user select several to share or
 * delete. The selection lives in static fields of SingleTonClass. This activity drives the adapter
 * through multipleSavePhotosShareAndDelete with the commands "allSelect", "allUnSelect", "share"
 * and "delete", and itself only switches the toolbar between its normal and selection modes.
 * onCreate builds the views, loads the grid and registers two receivers on the same action.
 * onDestroy clears the shared selection and unregisters both receivers.
 */
package naveen.photocompressconvert.imageresizer.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import naveen.photocompressconvert.imageresizer.AdAdmob;
import naveen.photocompressconvert.imageresizer.R;
import naveen.photocompressconvert.imageresizer.adapter.SavedPhotosAdapter;
import naveen.photocompressconvert.imageresizer.loader.ImageInfoLoader;
import naveen.photocompressconvert.imageresizer.model.ImageInfo;
import naveen.photocompressconvert.imageresizer.utils.SingleTonClass;

public class SavedPhotosActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so all instances share it. initializeView overwrites it with the current activity's
     * view, and the receivers and the loader callback read it from there.
     */
    private static TextView emptyText;
    private TextView countText,actionTitle;
    /**
     * Static like emptyText. setAdapterMethod reassigns it each time it runs.
     */
    private static RecyclerView recyclerView;

    private ImageView backBtn,multiCrossBtn,allSelectBtn , mulShare , mulDelete;

    /**
     * Must stay in step with the drawable on allSelectBtn, because onClick chooses between
     * select-all and clear-all from this flag alone.
     */
    private boolean isAllSelected;

    /**
     * Registered in onCreate and unregistered in onDestroy. It listens to the same action string
     * as refreshReceiver.
     */
    private BroadcastSavedPhotos receiver;
    private MyBroadcastReceiverRefreshSavePhotoActivity refreshReceiver;


    private SavedPhotosAdapter adapter;

    // confirm delete method
    public void confirmDeleteDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getString(R.string.saved_selected_image_delete);
        // Uses the singular message only when exactly one item is selected; any other count uses
        // the plural text.
        if (SingleTonClass.countSelectedItems==1)
        {
             message = getString(R.string.saved_single_image_delete);
        }
        builder.setMessage(message);
        builder.setCancelable(true);

        // overriding yes button
        builder.setPositiveButton(getString(R.string.dialog_action_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Deletes only while something is still selected; with zero selected, Yes just
                // closes the dialog.
                if (SingleTonClass.countSelectedItems>0)
                {
                    adapter.multipleSavePhotosShareAndDelete("delete");
                    // Hides only share and delete; the count text, cross button and title are not
                    // reset here.
                    mulShare.setVisibility(View.GONE);
                    mulDelete.setVisibility(View.GONE);
                }
                dialog.cancel();

            }
        });

        // overriding no button
        builder.setNegativeButton(getString(R.string.dialog_action_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    /**
     * Runs again on resume and on refresh broadcasts, so the listeners are simply set again on the
     * same views.
     */
    public void initializeView()
    {
        backBtn = findViewById(R.id.save_backButtonId);
        multiCrossBtn = findViewById(R.id.save_photo_multi_crossButtonId);
        emptyText = findViewById(R.id.savePhotosEmptyTextID);
        countText = findViewById(R.id.savedImageSelectCountTextID);
        allSelectBtn = findViewById(R.id.save_photo_all_selectButtonId);
        actionTitle = findViewById(R.id.savedImageActionTitleID);
        mulShare = findViewById(R.id.save_multipleShareButtonId);
        mulDelete = findViewById(R.id.save_multipleDeleteButtonId);

        backBtn.setOnClickListener(this);
        multiCrossBtn.setOnClickListener(this);
        mulShare.setOnClickListener(this);
        mulDelete.setOnClickListener(this);
        allSelectBtn.setOnClickListener(this);

    }

    /**
     * Back first leaves selection mode: with items selected it clears them and restores the normal
     * toolbar, and only with nothing selected does the activity close.
     */
    @Override
    public void onBackPressed() {

        // when any photos are selected
        if (SingleTonClass.countSelectedItems>0)
        {
            allSelectBtn.setImageResource(R.drawable.all_unselect);
            adapter.multipleSavePhotosShareAndDelete("allUnSelect");
            multiCrossBtn.setVisibility(View.INVISIBLE);
            backBtn.setVisibility(View.VISIBLE);
            countText.setVisibility(View.GONE);
            allSelectBtn.setVisibility(View.GONE);
            actionTitle.setVisibility(View.VISIBLE);
            mulShare.setVisibility(View.GONE);
            mulDelete.setVisibility(View.GONE);
            isAllSelected = false;

        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        // Each toolbar button id maps to one case; any other id does nothing.
        switch (v.getId())
        {
            // customize actionbar back button
            case R.id.save_backButtonId:

                // Calls the superclass directly and skips the selection check in onBackPressed, so
                // the screen closes even while items are selected.
                super.onBackPressed();
                break;

            // customize actionbar multiple cross button
            case R.id.save_photo_multi_crossButtonId:
                // Clears the selection and restores the normal toolbar, the same steps back takes
                // when items are selected.
                allSelectBtn.setImageResource(R.drawable.all_unselect);
                adapter.multipleSavePhotosShareAndDelete("allUnSelect");
                multiCrossBtn.setVisibility(View.INVISIBLE);
                backBtn.setVisibility(View.VISIBLE);
                countText.setVisibility(View.GONE);
                allSelectBtn.setVisibility(View.GONE);
                actionTitle.setVisibility(View.VISIBLE);
                mulShare.setVisibility(View.GONE);
                mulDelete.setVisibility(View.GONE);
                isAllSelected = false;
                break;

            // customize actionbar select or unselect button
            case R.id.save_photo_all_selectButtonId:

                // select items
                Log.d("TAG:sss", "onClick: "+isAllSelected);
                // When false, the adapter selects everything and the icon turns to selected.
                // Otherwise this acts like the cross button: it clears the selection and leaves
                // selection mode entirely.
                if (isAllSelected==false)
                {
                    Log.d("TAG:sss", "onClick: 000"+isAllSelected);
                    adapter.multipleSavePhotosShareAndDelete("allSelect");
                    allSelectBtn.setImageResource(R.drawable.all_select);
                    isAllSelected = true;
                }
                // unSelect items
                else {
                    Log.d("TAG:sss", "onClick: 11"+isAllSelected);
                    allSelectBtn.setImageResource(R.drawable.all_unselect);
                    adapter.multipleSavePhotosShareAndDelete("allUnSelect");
                    multiCrossBtn.setVisibility(View.INVISIBLE);
                    backBtn.setVisibility(View.VISIBLE);
                    countText.setVisibility(View.GONE);
                    allSelectBtn.setVisibility(View.GONE);
                    actionTitle.setVisibility(View.VISIBLE);
                    mulShare.setVisibility(View.GONE);
                    mulDelete.setVisibility(View.GONE);
                    isAllSelected = false;
                }
                break;

            // customize actionbar share photo Button
            case R.id.save_multipleShareButtonId:

                // when some photos are selected
                if (SingleTonClass.countSelectedItems>0)
                {
                    // Shares only when at least one item is selected; with zero the tap is
                    // ignored.
                    adapter.multipleSavePhotosShareAndDelete("share");
                }
                break;

            // customize actionbar delete photo Button
            case R.id.save_multipleDeleteButtonId:

                // confirm delete dialog
                confirmDeleteDialog();

                break;

        }
    }

    /**
     * Views and adapter must exist before the receivers are registered, because a broadcast uses
     * emptyText, recyclerView and setAdapterMethod.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_photos);

        // banner ad
        AdAdmob admob = new AdAdmob(SavedPhotosActivity.this);
        RelativeLayout layout = findViewById(R.id.banner);
        admob.BannerAd(layout,SavedPhotosActivity.this);

        // fullscreen Ad
        admob.FullscreenAd(SavedPhotosActivity.this);

        initializeView();

        // set adapter
        setAdapterMethod();

        receiver = new BroadcastSavedPhotos();
        IntentFilter filter = new IntentFilter(BroadcastSavedPhotos.ACTION);
        registerReceiver(receiver, filter);

        refreshReceiver = new MyBroadcastReceiverRefreshSavePhotoActivity();
        // Both filters use BroadcastSavedPhotos.ACTION, so one broadcast both hides the grid and
        // reloads it.
        IntentFilter filterRefresh = new IntentFilter(BroadcastSavedPhotos.ACTION);
        registerReceiver(refreshReceiver, filterRefresh);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear selection and unregister receivers
        SingleTonClass.selectedListItem = new ArrayList<>();
        SingleTonClass.countSelectedItems = 0;
        unregisterReceiver(receiver);
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // load saved images
        if (SingleTonClass.isLoadSavedImages==true)
        {
            // Reloads whenever isLoadSavedImages is true. The flag is not cleared here, so every
            // resume reloads while it stays set.
            initializeView();

            // set adapter
            setAdapterMethod();
        }
    }

    // method for manage multiple select action
    public void saveImageMultipleAction()
    {

        // when some item selected
        if (SingleTonClass.countSelectedItems>0)
        {
            // 1,2,3 item selected
            if (SingleTonClass.countSelectedItems<4)
            {
                // Switches the toolbar into selection mode only for counts 1 to 3. At 4 or more
                // only the count text and icon below change, so visibility stays as earlier calls
                // left it.
                backBtn.setVisibility(View.INVISIBLE);
                multiCrossBtn.setVisibility(View.VISIBLE);
                actionTitle.setVisibility(View.GONE);
                countText.setVisibility(View.VISIBLE);
                allSelectBtn.setVisibility(View.VISIBLE);
                mulShare.setVisibility(View.VISIBLE);
                mulDelete.setVisibility(View.VISIBLE);
            }
            countText.setText(SingleTonClass.countSelectedItems + " selected");
            allSelectBtn.setImageResource(R.drawable.all_unselect);
            isAllSelected = false;
            Log.d("TAG:sss", "saveImageMultipleAction: dukse "+(SingleTonClass.getInstance().countItemsSavedImages+" -- "+SingleTonClass.countSelectedItems));
            // For example, 3 of 3 saved images selected shows "3 selected" and the selected icon,
            // with isAllSelected true. 2 of 3 keeps the unselected icon.
            if (SingleTonClass.getInstance().countItemsSavedImages==SingleTonClass.countSelectedItems)
            {
                Log.d("TAG:sss", "saveImageMultipleAction: dukse ");
                allSelectBtn.setImageResource(R.drawable.all_select);
                isAllSelected = true;
            }
        }
        // when no item selected
        else {
            // With nothing selected the toolbar returns to normal mode. Once no saved images
            // remain, the empty text replaces the grid.
            multiCrossBtn.setVisibility(View.INVISIBLE);
            backBtn.setVisibility(View.VISIBLE);
            countText.setVisibility(View.GONE);
            allSelectBtn.setVisibility(View.GONE);
            actionTitle.setVisibility(View.VISIBLE);
            mulShare.setVisibility(View.GONE);
            mulDelete.setVisibility(View.GONE);

            // when any images are not present
            if (SingleTonClass.getInstance().countItemsSavedImages==0)
            {
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only hides the grid and shows the empty text, acting on whichever views the static fields
     * last held.
     */
    public class BroadcastSavedPhotos extends BroadcastReceiver {

        /**
         * Holds the same string as the refresh receiver's ACTION; only this constant is used for
         * registering.
         */
        public static final String ACTION = "com.imageresizer.ACTION_SOMETHING";

        @Override
        public void onReceive(Context context, Intent intent) {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    public class MyBroadcastReceiverRefreshSavePhotoActivity extends BroadcastReceiver {

        public static final String ACTION = "com.imageresizer.ACTION_SOMETHING";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TAG:action", "get action in savePHotos: ");
            // Rebuilds the view references and reloads the saved photos with a fresh adapter.
            initializeView();
            setAdapterMethod();
        }
    }

    // set adapter method which , fetch data from data main and set the adapter
    public void setAdapterMethod()
    {
        // Each call builds a new adapter and layout manager, replacing the previous adapter along
        // with any state it held.
        recyclerView = findViewById(R.id.savedImage_RecyclerViewID);

        // set adapter
        adapter = new SavedPhotosAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        // Each call adds one more decoration to the same RecyclerView. None sets offsets, so
        // spacing is unchanged.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            }
        });


        //load all photo data from especific album
        ImageInfoLoader imageInfoLoader = new ImageInfoLoader(this, "specificFolder");
        // On completion the result size decides between grid and empty text, and the list then
        // goes to the adapter. On failure nothing changes, so the earlier visibility and data
        // remain.
        imageInfoLoader.loadFromPhoto(new ImageInfoLoader.ImageInfoLoaderListener() {
            @Override
            public void onComplete(ArrayList<ImageInfo> outPut) {
                Log.d("TAG:ss", "onComplete: "+outPut.size());
                if (outPut.size() > 0) {
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                else
                {
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
                adapter.setData(outPut);
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }
}
