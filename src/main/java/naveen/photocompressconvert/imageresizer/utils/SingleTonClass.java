/*
 * Holds app-wide state shared between screens in one lazily created object: instance fields are
 * reached through getInstance, while static fields belong to the class and are read and written
 * directly. Defaults are qualityValue 40, intentHome a single space, and every boolean false.
 */
package naveen.photocompressconvert.imageresizer.utils;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;

import naveen.photocompressconvert.imageresizer.model.ImageInfo;

public class SingleTonClass {

    private static SingleTonClass instance;
    public String intentHome = " ";
    public Uri cropTempFile = null;
    /**
     * Set to true by ImageUtils.saveImage and saveImageResized after a successful write; nothing
     * here resets it.
     */
    public boolean fileSaveComplete = false;
    public boolean openAdLoadedOrFail = false;
    public boolean isShowedInterstitialAd = false;
    public boolean isSaveToCompress = false;
    public boolean isSelectedMulItem = false;
    public boolean isFormatFolder = false;
    public static ArrayList<ImageInfo> selectedListItem = new ArrayList<>();
    public static int countSelectedItems = 0;
    public static boolean compressCompleted = false;
    public static boolean intentFromImagePreview = false;
    public static boolean isLoadSavedImages = false;
    public static String selectedFormat = "";
    public int countItemsSavedImages;
    public static Bitmap cropBitmap = null;
    public int qualityValue = 40;


    public static SingleTonClass getInstance() {
        if (instance == null) {
            instance = new SingleTonClass();
        }
        return instance;
    }

    public int stateCheckerOfRotate = 0;
    public int rotateLinearWidth;
    public int rotateLinearHeight;

    private SingleTonClass() {
    }


}
