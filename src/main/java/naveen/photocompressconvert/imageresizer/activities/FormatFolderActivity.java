/*
 * Starting screen of the convert feature: three buttons pick a target format, JPEG, PNG or WEBP,
 * and write it with flags into the shared SingleTonClass before starting ChoosePhotoActivity. The
 * state is set before startActivity so it is in place when the next screen starts. Each format tap
 * also runs a storage permission check, but the navigation goes ahead without waiting for the
 * user's answer. onDestroy resets the format flag and string so later screens do not see a stale
 * choice.
 */
package naveen.photocompressconvert.imageresizer.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import naveen.photocompressconvert.imageresizer.AdAdmob;
import naveen.photocompressconvert.imageresizer.R;
import naveen.photocompressconvert.imageresizer.utils.SingleTonClass;

@SuppressWarnings("deprecation")
public class FormatFolderActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout jpgFolderBtn, pngFolderBtn, webpFolderBtn;
    private ImageView backBtn;

    private void initialize() {
        backBtn=findViewById(R.id.formatFolder_backButtonId);
        jpgFolderBtn=findViewById(R.id.jpgFolderBtnID);
        pngFolderBtn=findViewById(R.id.pngFolderBtnID);
        webpFolderBtn=findViewById(R.id.webpFolderBtnID);

        backBtn.setOnClickListener (this);
        jpgFolderBtn.setOnClickListener (this);
        pngFolderBtn.setOnClickListener (this);
        webpFolderBtn.setOnClickListener (this);

    }

    /**
     * Below API 30 this runs checkStoragePermission, which may show a request dialog; the call
     * returns at once and the tap goes on to start the next screen whatever the answer.
     */
    private void permissionFunc() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            checkStoragePermission();
        }
        else {
            Environment.isExternalStorageManager();
        }
    }

    /**
     * Requires both legacy read and write grants, unlike checkStoragePermission, which tests read
     * only on API 23 to 32.
     */
    private boolean checkStoragePermission2(){
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Returns true when access is granted now; otherwise starts a request and returns false. API
     * 33+ asks for READ_MEDIA_IMAGES with request code 1, API 23 to 32 for the read/write pair
     * with code 2000, and below API 23 permissions are granted at install time, so the result is
     * true.
     */
    public boolean checkStoragePermission() {

        boolean result=false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                    result=true;
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
                    result=false;
                }
            }
            else
            {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    result = true;
                else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2000);
                    result = false;
                }

            }
        }
        //For android below 6
        else
            result=true;

        return result;
    }


    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {

            case R.id.jpgFolderBtnID:
                permissionFunc();
                // isFormatFolder and intentHome "convert" mark the convert flow; selectedFormat is
                // a static field, while the other two are set on the singleton instance.
                SingleTonClass.getInstance().isFormatFolder=true;
                SingleTonClass.selectedFormat="JPEG";
                SingleTonClass.getInstance().intentHome="convert";
                startActivity(new Intent(this, ChoosePhotoActivity.class));

                break;

            case R.id.pngFolderBtnID:
                permissionFunc();
                SingleTonClass.getInstance().isFormatFolder=true;
                SingleTonClass.selectedFormat="PNG";
                SingleTonClass.getInstance().intentHome="convert";
                startActivity(new Intent(this, ChoosePhotoActivity.class));
                break;

            case R.id.webpFolderBtnID:
                permissionFunc();
                SingleTonClass.getInstance().isFormatFolder=true;
                SingleTonClass.selectedFormat="WEBP";
                SingleTonClass.getInstance().intentHome="convert";
                startActivity(new Intent(this, ChoosePhotoActivity.class));
                break;

            case R.id.formatFolder_backButtonId:
                super.onBackPressed();
                break;
        }

    }

    /**
     * The banner ad is loaded before initialize binds the buttons and their listeners.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formater_folder);
        new AdAdmob(this).BannerAd(findViewById(R.id.banner), this);
        initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared flag and format so a later flow that is not started from here does not
        // inherit this choice.
        SingleTonClass.getInstance().isFormatFolder=false;
        SingleTonClass.selectedFormat="";
    }
}
