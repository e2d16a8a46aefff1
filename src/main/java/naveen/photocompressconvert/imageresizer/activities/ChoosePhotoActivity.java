/*
 * Shows the device's photos in a four-column grid loaded by ImageInfoLoader and lets the user pick
 * several of them for compression. The toolbar switches between a title view and a multi-select
 * bar. Selection state lives in SingleTonClass static fields (selectedListItem,
 * countSelectedItems, isSelectedMulItem), which the adapter also uses. multipleAction, the back
 * handler and the click handler read that count to update the bar. initializeView fills the static
 * view fields, so it must run before any of these. A receiver registered in onCreate rebuilds
 * views and reloads the grid when its action arrives, and onDestroy resets the selection state and
 * unregisters it.
 */
package naveen.photocompressconvert.imageresizer.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import naveen.photocompressconvert.imageresizer.AdAdmob;
import naveen.photocompressconvert.imageresizer.R;
import naveen.photocompressconvert.imageresizer.adapter.ChoosePhotoAdapter;
import naveen.photocompressconvert.imageresizer.loader.ImageInfoLoader;
import naveen.photocompressconvert.imageresizer.model.ImageInfo;
import naveen.photocompressconvert.imageresizer.utils.SingleTonClass;

public class ChoosePhotoActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * These views are static so the static multipleAction can reach them; they point at the views
     * of whichever instance last ran initializeView.
     */
    private static TextView actionTitle,multipleSelectCountText,selectPhotoEmptyText;
    private static Button multipleDoneBtn;
    private static ImageView backBtn,multiple_crossBtn;
    private RecyclerView sRecyclerView;
    /**
     * Static for the same reason, since multipleAction calls notifyDataSetChanged on it.
     */
    private static  ChoosePhotoAdapter adapter;
    /**
     * Public static handle to the most recently created instance, assigned in onCreate.
     */
    public static Activity choosePhotoActivity;
    private MyBroadcastRcvForReloadChoosePhtAct receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_photo);
        RelativeLayout relativeLayout = findViewById(R.id.banner);
        new AdAdmob(this).BannerAd(relativeLayout,this);
        // Set before the views and the loader start, so the handle exists once any callback can
        // run.
        choosePhotoActivity = this;
        initializeView();
        setAdapterMethod();
        receiver = new MyBroadcastRcvForReloadChoosePhtAct();
        IntentFilter filter = new IntentFilter(MyBroadcastRcvForReloadChoosePhtAct.ACTION);
        // Registered here and removed only in onDestroy, so reload broadcasts are handled for the
        // activity's whole lifetime, not just while it is visible.
        registerReceiver(receiver, filter);

    }

    public void initializeView()
    {
        backBtn = findViewById(R.id.selectItem_backButtonId);
        multiple_crossBtn = findViewById(R.id.multi_select_crossButtonId);
        sRecyclerView = findViewById(R.id.selectImg_RecyclerViewID);
        multipleSelectCountText = findViewById(R.id.multipleItemCountTextID);
        actionTitle = findViewById(R.id.selectItem_actionTitleID);
        multipleDoneBtn = findViewById(R.id.multiple_Compress_okBtnID);
        selectPhotoEmptyText = findViewById(R.id.selectPhotosEmptyTextID);

        multipleDoneBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        multiple_crossBtn.setOnClickListener(this);

        // In format-folder mode the title is "JPEG" or "PNG" when selectedFormat matches one of
        // them exactly, and "WEBP" for any other value.
        if(SingleTonClass.getInstance().isFormatFolder)
        {
            if(SingleTonClass.selectedFormat.equals("JPEG")) {
                actionTitle.setText(SingleTonClass.selectedFormat);
            }
            else if(SingleTonClass.selectedFormat.equals("PNG")) {
                actionTitle.setText(SingleTonClass.selectedFormat);
            }
            else {
                actionTitle.setText("WEBP");
            }
        }
        else {
            actionTitle.setText("Select Photo");
        }



    }

    public void setAdapterMethod() {
        // Looked up again because the receiver calls this method a second time, apart from
        // onCreate.
        sRecyclerView = findViewById(R.id.selectImg_RecyclerViewID);
        adapter = new ChoosePhotoAdapter(this);
        sRecyclerView.setAdapter(adapter);
        sRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        // The decoration sets no offsets, so cells keep only the spacing from their own layout.
        sRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            }
        });

        // Each call builds a new loader with the "allLoad" argument and a new adapter, replacing
        // what the grid showed before.
        ImageInfoLoader loader = new ImageInfoLoader(this, "allLoad");

        loader.loadFromPhoto(new ImageInfoLoader.ImageInfoLoaderListener() {
            @Override
            public void onComplete(ArrayList<ImageInfo> data) {

                // An empty result hides the grid and shows the empty-text view instead, and the
                // empty list is still passed on to the adapter.
                if(data.size()>0)
                {
                    selectPhotoEmptyText.setVisibility(View.GONE);
                    sRecyclerView.setVisibility(View.VISIBLE);
                }
                else {
                    sRecyclerView.setVisibility(View.GONE);
                    selectPhotoEmptyText.setVisibility(View.VISIBLE);
                }
                adapter.setData(data);
            }

            @Override
            public void onFailure(Exception e) {

            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Redraws every cell on return so selection marks match the current SingleTonClass state.
        if(SingleTonClass.selectedListItem.size()>=0)
        {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static selection fields outlive the activity, so they are reset here so that the
        // next opening starts with nothing selected.
        SingleTonClass.selectedListItem = new ArrayList<>();
        SingleTonClass.countSelectedItems = 0;
        SingleTonClass.getInstance().isSelectedMulItem = false;
        unregisterReceiver(receiver);
    }

    // Switches the toolbar between the normal title and the multi-select controls
    public static void multipleAction()
    {
        // With count 2, the multi-select bar is shown and the text reads "2 selected". With count
        // 5, the bar is left as it is and only the text changes to "5 selected".
        if(SingleTonClass.countSelectedItems>0)
        {
            if(SingleTonClass.countSelectedItems>=4) {

            }
            else {
                multipleSelectCountText.setVisibility(View.VISIBLE);
                multipleDoneBtn.setVisibility(View.VISIBLE);
                actionTitle.setVisibility(View.GONE);
                backBtn.setVisibility(View.INVISIBLE);
                multiple_crossBtn.setVisibility(View.VISIBLE);
            }
            multipleSelectCountText.setText(SingleTonClass.countSelectedItems + " selected");
        }
        else {
            // With count 0, the normal title bar comes back, the multi-select flag is cleared and
            // the grid is redrawn so cells drop their marks.
            multipleSelectCountText.setVisibility(View.GONE);
            actionTitle.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.VISIBLE);
            multiple_crossBtn.setVisibility(View.INVISIBLE);
            multipleDoneBtn.setVisibility(View.GONE);
            SingleTonClass.getInstance().isSelectedMulItem=false;
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Declared as an inner, non-static class so onReceive can call the enclosing activity's
     * instance methods.
     */
    public class MyBroadcastRcvForReloadChoosePhtAct extends BroadcastReceiver {

        public static final String ACTION = "com.imageresizer.ACTION_SOMETHING";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads every view and reloads the photo list with a fresh adapter.
            initializeView();
            setAdapterMethod();
        }
    }


    @Override
    public void onBackPressed() {
        // While items are selected, the first back press only clears the selection and restores
        // the title bar, and a second press leaves the activity.
        if(SingleTonClass.countSelectedItems>0){
            SingleTonClass.countSelectedItems = 0;
            SingleTonClass.selectedListItem = new ArrayList<>();
            multipleSelectCountText.setVisibility(View.GONE);
            multipleDoneBtn.setVisibility(View.GONE);
            actionTitle.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.VISIBLE);
            multiple_crossBtn.setVisibility(View.INVISIBLE);
            SingleTonClass.getInstance().isSelectedMulItem = false;
            adapter.notifyDataSetChanged();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.selectItem_backButtonId:
                // Calls the superclass directly, skipping the overridden onBackPressed, so the
                // toolbar back button leaves even when items are selected.
                super.onBackPressed();
                break;

            case R.id.multi_select_crossButtonId:
                // Does the same clearing as the back handler, except that the cross button is set
                // to GONE rather than INVISIBLE.
                if(SingleTonClass.countSelectedItems>0){
                    SingleTonClass.countSelectedItems = 0;
                    SingleTonClass.selectedListItem = new ArrayList<>();
                    multipleSelectCountText.setVisibility(View.GONE);
                    multipleDoneBtn.setVisibility(View.GONE);
                    actionTitle.setVisibility(View.VISIBLE);
                    backBtn.setVisibility(View.VISIBLE);
                    multiple_crossBtn.setVisibility(View.GONE);
                    SingleTonClass.getInstance().isSelectedMulItem = false;
                    adapter.notifyDataSetChanged();
                }
                break;

            case R.id.multiple_Compress_okBtnID:
                if(SingleTonClass.countSelectedItems>0) {
                    // The adapter starts the compression screen only when at least one item is
                    // selected.
                    adapter.compressActivityLaunch();
                }
                break;
        }
    }
}
