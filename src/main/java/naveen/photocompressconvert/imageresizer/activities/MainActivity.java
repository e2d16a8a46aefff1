/*
 * Home screen that sends each feature button to its screen once storage access is granted.
 * Compress, resize and rotate/flip write a mode string to SingleTonClass.intentHome and open
 * ChoosePhotoActivity; convert opens FormatFolderActivity and saved photos opens
 * SavedPhotosActivity. Each of these first calls checkStoragePermission and, if it fails, only
 * asks through requestStoragePermission, so the user taps again after granting. onCreate also asks
 * once at start, and onRequestPermissionsResult offers the app's settings page on a denial. A side
 * drawer offers rating and sharing.
 */
package naveen.photocompressconvert.imageresizer.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import naveen.photocompressconvert.imageresizer.AdAdmob;
import naveen.photocompressconvert.imageresizer.R;
import naveen.photocompressconvert.imageresizer.utils.SettingsUtils;
import naveen.photocompressconvert.imageresizer.utils.SingleTonClass;

@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code shared by requestStoragePermission and onRequestPermissionsResult; results with
     * any other code are ignored there.
     */
    private static final int STORAGE_PERMISSIONS_CODE = 101;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ImageView navOptionBtn, rotateFlipPhotosBtn, compressPhotosBtn, convertPhotoBtn, savePhotosBtn;
    private ImageView homePageRateImage,resizedPhotosBtn;
    public SavedPhotosActivity.BroadcastSavedPhotos receiver;
    private static final int RESULT_LOAD_IMAGE = 200;
    private static final int PICK_IMAGE_REQUEST = 100;
    private Uri imageUri;

    private void initializeView() {
        //DrawerLayout
        drawerLayout = findViewById(R.id.drawerLayoutID);
        navigationView=  findViewById(R.id.nvView);


        //Home Page:
        homePageRateImage= findViewById(R.id.homePageRateImageID);
        navOptionBtn= findViewById(R.id.homePageOptionBtnID);
        compressPhotosBtn= findViewById(R.id.compressPhotosBtnID);
        resizedPhotosBtn= findViewById(R.id.resizePhotoBtnID);
        rotateFlipPhotosBtn= findViewById(R.id.rotateFlipPhotosBtnID);
        convertPhotoBtn= findViewById(R.id.converterPhotosBtnID);
        savePhotosBtn= findViewById(R.id.savePhotosBtnID);




        navOptionBtn.setOnClickListener(this);
        compressPhotosBtn.setOnClickListener(this);
        resizedPhotosBtn.setOnClickListener(this);
        rotateFlipPhotosBtn.setOnClickListener(this);
        convertPhotoBtn.setOnClickListener(this);
        savePhotosBtn.setOnClickListener(this);
        homePageRateImage.setOnClickListener(this);



    }
    /**
     * Asks with STORAGE_PERMISSIONS_CODE for what checkStoragePermission tests: READ_MEDIA_IMAGES
     * on API 33+, where the legacy read/write pair is always denied, else that pair.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSIONS_CODE);
    }

    /**
     * Requires both legacy read and write grants, unlike checkStoragePermission, which tests read
     * only before API 33.
     */
    private boolean checkStoragePermission2(){
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only if access is already granted; callers then ask with
     * requestStoragePermission, the one request, since a second one at the same time is cancelled
     * with empty results.
     */
    public boolean checkStoragePermission() {
        boolean result=false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result = checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
            }
            else
            {
                result = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            }
        }
        //For android below 6
        else
            result=true;

        return result;
    }


    /**
     * Yes deletes every saved photo through SettingsUtils; No only cancels. The dialog is
     * cancelable, so back or an outside tap also closes it without deleting.
     */
    public void confirmDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_text_all_delete));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.dialog_action_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SettingsUtils.getInstant().deleteAllSavedPhotos(MainActivity.this);
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_action_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.homePageOptionBtnID:
                // Opens on Gravity.LEFT but closes on Gravity.START; in a left-to-right layout
                // both name the same edge.
                if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                } else drawerLayout.closeDrawer(Gravity.START);
                break;

            case R.id.compressPhotosBtnID:
                if (checkStoragePermission()) {
                    // The mode string is written before startActivity so it is already set when
                    // ChoosePhotoActivity starts.
                    SingleTonClass.getInstance().intentHome="compress";
                    startActivity(new Intent(MainActivity.this, ChoosePhotoActivity.class));
                } else {
                    requestStoragePermission();
                }
                break;

            case R.id.resizePhotoBtnID:
                //Check Permission first:
                if (checkStoragePermission()) {
                    SingleTonClass.getInstance().intentHome="resize";
                    startActivity(new Intent(MainActivity.this, ChoosePhotoActivity.class));
                } else {
                    requestStoragePermission();
                }
                break;

            case R.id.rotateFlipPhotosBtnID:
                if (checkStoragePermission()) {
                    SingleTonClass.getInstance().intentHome="rotFlipCrop";
                    startActivity(new Intent(MainActivity.this, ChoosePhotoActivity.class));
                } else {
                    requestStoragePermission();
                }
                break;
            case R.id.converterPhotosBtnID:
                if (checkStoragePermission()) {
                    // No intentHome is set here; FormatFolderActivity sets it to "convert" once a
                    // format is picked.
                    startActivity(new Intent(MainActivity.this, FormatFolderActivity.class));
                } else {
                    requestStoragePermission();
                }
                break;
            case R.id.savePhotosBtnID:
                if (checkStoragePermission()) {
                    Intent intent = new Intent(MainActivity.this, SavedPhotosActivity.class);
                    startActivity(intent);
                } else {
                    requestStoragePermission();
                }
                break;


            case R.id.homePageRateImageID:
                // Rating needs no storage access, so this case skips the permission check.
                SettingsUtils.getInstant().launchMarket(MainActivity.this);
                break;


            default:
                break;
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {

        //Status and navigation bar colors:
        Window window = getWindow();
        // Window bar flags and colors are set before super.onCreate and setContentView; the colors
        // come from the app's resources.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setNavigationBarColor(getResources().getColor(R.color.bottom_navigation_color));
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.home_page_status_bart_color));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        new AdAdmob(this).BannerAd(findViewById(R.id.banner), this);


        initializeView();


        // Asks at launch; a denial here makes onRequestPermissionsResult show the settings dialog
        // straight away.
        if (!checkStoragePermission()) {
            requestStoragePermission();
        }


        // Any exception during drawer setup is swallowed, leaving the drawer items without a
        // listener.
        try {
            // Raises the navigation view above the other children of the drawer so it receives
            // touches.
            navigationView.bringToFront();
            navigationView.setNavigationItemSelectedListener(item -> {
                // The drawer closes before the item's action runs; returning true marks the item
                // as selected, and items other than rate and share do nothing more.
                drawerLayout.closeDrawers();
                switch (item.getItemId()) {
                    case R.id.nav_RateID:
                        SettingsUtils.getInstant().launchMarket(MainActivity.this);
                        break;
                    case R.id.nav_shareAppID:
                        SettingsUtils.getInstant().shareApplication(MainActivity.this);
                        break;
                }
                return true;
            });

        } catch (Exception ignored) {
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSIONS_CODE) {
            // The last result is the second of the legacy pair, or the first of the one API 33+
            // permission. A grant does nothing more, and the user taps the feature again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
            } else {
                // Shown when the results are empty, as for a cancelled request, or when the first
                // or last entry is a denial. Ok opens this app's details page in system settings;
                // Cancel only dismisses.
                new AlertDialog.Builder(this)
                        .setTitle("Permission needed")
                        .setMessage("Please grant required permissions in SettingsActivity at first!")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A "package:" Uri naming this app is how
                                // ACTION_APPLICATION_DETAILS_SETTINGS knows which app's page to
                                // open.
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        }
    }
}
