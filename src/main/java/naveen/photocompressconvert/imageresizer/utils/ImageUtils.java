/*
 * Writes bitmaps and image files out as PNG, JPEG or WEBP and returns the written path. Each
 * writer maps a format name to the shared imageFormat and imageExtension fields, builds a
 * time-stamped path, compresses into it and asks MediaScannerConnection to index the file.
 * getCompressedBitmap takes the longest path: a bounds-only decode, a target capped at 1080x1920,
 * a sampled decode via calculateInSampleSize, a scaled redraw and an EXIF rotation. Other methods
 * rotate, scale or resize bitmaps in memory, and callers share one object through getInstant.
 */
package naveen.photocompressconvert.imageresizer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.util.Log;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Filled on the first getInstant call; being public it can be set or cleared directly, after
     * which getInstant creates a new object.
     */
    public static ImageUtils mInstant;
    /**
     * imageFormat and imageExtension are set by each writer just before compressing; a name the
     * switch does not match keeps the values from the previous call, and imageFormat is null
     * before any call.
     */
    private Bitmap.CompressFormat imageFormat;
    private String imageExtension = "";
    /**
     * Last bitmap decoded or rotated by imageFormatConverter, kept so a later call with a null
     * path can reuse it.
     */
    private Bitmap convertBitmap;

    public static ImageUtils getInstant() {
        if (mInstant == null) {
            mInstant = new ImageUtils();
        }
        return mInstant;
    }

    /**
     * qualityCount goes straight to Bitmap.compress, which ignores it for PNG; an IOException is
     * only logged, so the path is returned even when nothing was written.
     */
    public String compressImage(Context context, Bitmap bitmap, int qualityCount, String imageFormatCompress, int compressDegree) {

        String absolutePath = "";
        // Rotating first means the file carries the new orientation; at 90 or 270 degrees width
        // and height swap.
        Bitmap compressBitmap = rotationCheck(bitmap, compressDegree);
        switch (imageFormatCompress) {
            case "PNG":
                imageFormat = Bitmap.CompressFormat.PNG;
                imageExtension = ".png";
                break;
            case "JPEG":
                imageFormat = Bitmap.CompressFormat.JPEG;
                imageExtension = ".jpg";
                break;
            case "WEBP":
                imageFormat = Bitmap.CompressFormat.WEBP;
                imageExtension = ".webp";
                break;
            default:
                break;
        }

        absolutePath = getFileName(context, imageExtension);

        try {

            FileOutputStream out = new FileOutputStream(absolutePath);
            compressBitmap.compress(imageFormat, qualityCount, out);
            out.flush();
            out.close();
            MediaScannerConnection.scanFile(context, new String[]{absolutePath}, null, null);

        } catch (IOException e) {
            Log.d("TAG:", "compressImage: " + e);
        }

        return absolutePath;
    }


    /**
     * Scales first, then rotates, since each post call applies after the earlier ones; xscale -1
     * with yscale 1 mirrors the image left to right. Filtering is off, so scaled pixels are not
     * smoothed.
     */
    public Bitmap createNewBitmap(Bitmap original, float rotateAngle, float xscale, float yscale) {
        Matrix matrix = new Matrix();
        matrix.postScale(xscale, yscale);
        matrix.postRotate(rotateAngle);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, false);
    }

    /**
     * Picks a decode divisor from the bounds in options and the target. Example: bounds 3000x4000,
     * target 1080x1440 give 4000/1440 = 2 and 3000/1080 = 2, so 2; the loop compares 12,000,000 /
     * 4 = 3,000,000 with 1080*1440*2 = 3,110,400 and stops.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // The division is on ints, so each ratio is truncated before Math.round; taking the
            // smaller one means neither side is divided below its target before the loop runs.
            final int heightRatio = Math.round(height / reqHeight);
            final int widthRatio = Math.round(width / reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // Keep the decoded pixel count at most twice the requested one
        while ((height * width) / (inSampleSize * inSampleSize) > (reqWidth * reqHeight) * 2) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Decodes the file at a reduced size, draws it into a bitmap of at most 1080x1920, applies the
     * EXIF rotation and writes the result. A file that cannot be decoded, or a bitmap that does not
     * fit in memory, throws IOException.
     */
    public String getCompressedBitmap(Context context, String path, int qualityCount, String imageFormatCompress) throws IOException {

        String absolutePath = "";

        switch (imageFormatCompress) {
            case "PNG":
                imageFormat = Bitmap.CompressFormat.PNG;
                imageExtension = ".png";
                break;
            case "JPEG":
                imageFormat = Bitmap.CompressFormat.JPEG;
                imageExtension = ".jpg";
                break;
            case "WEBP":
                imageFormat = Bitmap.CompressFormat.WEBP;
                imageExtension = ".webp";
                break;
            default:
                break;
        }

        Bitmap bitmap = null;
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        // This pass fills only outWidth and outHeight and allocates no pixels, so bitmap is still
        // null afterwards.
        bmpFactoryOptions.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(path, bmpFactoryOptions);

        int requiredHeight = bmpFactoryOptions.outHeight;
        int requiredWidth = bmpFactoryOptions.outWidth;

        float ratio = (float) requiredWidth / requiredHeight;

        // Fit the image into 1080x1920, keeping its aspect ratio
        if ((requiredHeight > 1920) || (requiredWidth > 1080)) {
            // Narrower than 9:16 makes height the limit, so 1000x3000 becomes 640x1920; wider
            // makes width the limit, so 3000x4000 becomes 1080x1440. Only an exact float match
            // takes the last branch.
            if (ratio < (9.0f / 16.0f)) {
                requiredWidth = (int) ((1920.0f / requiredHeight) * requiredWidth);
                requiredHeight = 1920;
            } else if (ratio > (9.0f / 16.0f)) {
                requiredHeight = (int) ((1080.0f / requiredWidth) * requiredHeight);
                requiredWidth = 1080;
            } else {
                requiredHeight = 1920;
                requiredWidth = 1080;
            }
        }

        // Computed while the options still hold the original bounds, before the second decode
        // overwrites them.
        bmpFactoryOptions.inSampleSize = calculateInSampleSize(bmpFactoryOptions, requiredWidth, requiredHeight);
        bmpFactoryOptions.inJustDecodeBounds = false;
        bmpFactoryOptions.inDither = false;
        bmpFactoryOptions.inPurgeable = true;
        bmpFactoryOptions.inInputShareable = true;
        bmpFactoryOptions.inTempStorage = new byte[16 * 1024];
        try {
            // An OutOfMemoryError leaves bitmap null, which the check below turns into
            // IOException.
            bitmap = BitmapFactory.decodeFile(path, bmpFactoryOptions);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        if (bitmap == null) throw new IOException("Cannot decode " + path);
        Bitmap scaledBitmap;
        try {
            scaledBitmap = Bitmap.createBitmap(requiredWidth, requiredHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            scaledBitmap = null;
        }
        if (scaledBitmap == null) throw new IOException("No memory for " + requiredWidth + "x" + requiredHeight);

        // After the full decode outWidth and outHeight hold the sampled size, e.g. 1500x2000 for a
        // divisor of 2, so ratioX is 1080/1500 = 0.72.
        float ratioX = requiredWidth / (float) bmpFactoryOptions.outWidth;
        float ratioY = requiredHeight / (float) bmpFactoryOptions.outHeight;
        float middleX = requiredWidth / 2.0f;
        float middleY = requiredHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        // Scaling about the centre while drawing the bitmap centred keeps it aligned: its left
        // edge at 540 - 750 = -210 maps to 540 + (-210 - 540) * 0.72 = 0.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        ExifInterface exif;
        Matrix matrix = null;
        try {
            exif = new ExifInterface(path);

            // Only the three rotation values change the matrix; any other orientation leaves it as
            // identity, and a failure to read the EXIF data leaves matrix null.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
        } catch (IOException e) {
        }
        try {
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            // Rotation failed: save the unrotated image instead
            absolutePath = getFileName(context, imageExtension);
            FileOutputStream out = new FileOutputStream(absolutePath);
            scaledBitmap.compress(imageFormat, qualityCount, out);
            out.flush();
            out.close();
            MediaScannerConnection.scanFile(context, new String[]{absolutePath}, null, null);
            return absolutePath;
        }

        // Unlike compressImage, a failed write here throws IOException to the caller.
        absolutePath = getFileName(context, imageExtension);
        FileOutputStream out = new FileOutputStream(absolutePath);
        scaledBitmap.compress(imageFormat, qualityCount, out);
        out.flush();
        out.close();
        MediaScannerConnection.scanFile(context, new String[]{absolutePath}, null, null);

        return absolutePath;
    }

    /**
     * The name comes from the current millisecond, so calls within the same millisecond get the
     * same path and the later write replaces the file.
     */
    private String getFileName(Context context, String imageExtension) {
        String fileName = "FILENAME" + "_" + System.currentTimeMillis();
        String baseDirectory = FileUtils.getSharedStorageDirectory(context, fileName);
        return baseDirectory + "/" + fileName + imageExtension;
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept: 400x300 to 200x200 uses scales
     * 0.5 and 0.667.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {

        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        // Recycles the source, so callers must not use bm after this call; at its own size the
        // source itself may come back, and is kept.
        if (resizedBitmap != bm) bm.recycle();
        return resizedBitmap;
    }


    /**
     * The result is sized to the rotated bounds, so 400x300 at 90 degrees gives 300x400; unlike
     * getResizedBitmap the source is not recycled.
     */
    public Bitmap rotationCheck(Bitmap bitmap, float dgr) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(dgr);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        return bitmap;
    }


    /**
     * If imagePath is null, this reuses the bitmap left in convertBitmap by an earlier call. A file
     * that cannot be decoded gives "".
     */
    public String imageFormatConverter(Context context, String imagePath, String selectedFormat, int degree) throws IOException {

        BitmapFactory.Options options = new BitmapFactory.Options();

        if (imagePath != null) {
            try {
                convertBitmap = BitmapFactory.decodeFile(imagePath, options);
                if (convertBitmap == null) return "";
            } catch (Exception e) {
                return "";
            }
        }

        // The rotated bitmap replaces convertBitmap, so two null-path calls at 90 degrees leave it
        // turned 180 degrees from the decoded image.
        convertBitmap = getInstant().rotationCheck(convertBitmap, degree);

        // Any other name falls back to PNG, whereas the switch in the other writers keeps the
        // previous format.
        if (selectedFormat.equals("WEBP")) {
            imageFormat = Bitmap.CompressFormat.WEBP;
            imageExtension = ".webp";
        } else if (selectedFormat.equals("JPEG")) {
            imageFormat = Bitmap.CompressFormat.JPEG;
            imageExtension = ".jpg";
        } else {
            imageFormat = Bitmap.CompressFormat.PNG;
            imageExtension = ".png";
        }

        // The path is built here with '-' as separator rather than through getFileName, and
        // quality is fixed at 100.
        String fileName = "FILENAME" + "-" + System.currentTimeMillis();
        String baseDirectory = FileUtils.getSharedStorageDirectory(context, fileName);
        String absolutePath = baseDirectory + "/" + fileName + imageExtension;
        FileOutputStream out = new FileOutputStream(absolutePath);
        convertBitmap.compress(imageFormat, 100, out);
        out.flush();
        out.close();

        MediaScannerConnection.scanFile(context, new String[]{absolutePath}, null, null);


        return absolutePath;
    }

    /**
     * Writes at quality 100; only a successful write shows the toast and sets fileSaveComplete,
     * while an IOException is logged and the path is still returned.
     */
    public String saveImage(Context context, Bitmap imageToSave, String format) {
        FileOutputStream fos = null;
        switch (format) {
            case "PNG":
                imageFormat = Bitmap.CompressFormat.PNG;
                imageExtension = ".png";
                break;
            case "JPEG":
                imageFormat = Bitmap.CompressFormat.JPEG;
                imageExtension = ".jpg";
                break;
            case "WEBP":
                imageFormat = Bitmap.CompressFormat.WEBP;
                imageExtension = ".webp";
                break;
            default:
                break;
        }

        String absolutePath = getFileName(context, imageExtension);


        try {
            fos = new FileOutputStream(absolutePath);
            imageToSave.compress(imageFormat, 100, fos);
            fos.flush();
            fos.close();
            // Toast.makeText needs a thread with a Looper, so this method is meant for the main
            // thread.
            Toast.makeText(context, "Image Saved", Toast.LENGTH_SHORT).show();
            MediaScannerConnection.scanFile(context, new String[]{absolutePath}, null, null);
            SingleTonClass.getInstance().fileSaveComplete = true;

        } catch (IOException e) {
            Log.d("TAG:", "saveImage: " + e);
        }

        return absolutePath;
    }

    /**
     * Same steps as saveImage but without the toast, and an IOException is dropped without
     * logging.
     */
    public String saveImageResized(Context context, Bitmap imageToSave, String format) {

        FileOutputStream fos = null;
        switch (format) {
            case "PNG":
                imageFormat = Bitmap.CompressFormat.PNG;
                imageExtension = ".png";
                break;
            case "JPEG":
                imageFormat = Bitmap.CompressFormat.JPEG;
                imageExtension = ".jpg";
                break;
            case "WEBP":
                imageFormat = Bitmap.CompressFormat.WEBP;
                imageExtension = ".webp";
                break;
            default:

                break;
        }
        String absolutePath = getFileName(context, imageExtension);

        try {
            fos = new FileOutputStream(absolutePath);
            imageToSave.compress(imageFormat, 100, fos);
            fos.flush();
            fos.close();
            MediaScannerConnection.scanFile(context, new String[]{absolutePath}, null, null);
            SingleTonClass.getInstance().fileSaveComplete = true;

        } catch (IOException e) {
        }
        return absolutePath;
    }

    /**
     * Stretches the source onto a new ARGB_4444 bitmap, which uses 2 bytes per pixel at reduced
     * colour depth; the default Paint has no filter flag, so scaling is not smoothed.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);
        Matrix m = new Matrix();
        m.setScale((float) wantedWidth / bitmap.getWidth(), (float) wantedHeight / bitmap.getHeight());
        canvas.drawBitmap(bitmap, m, new Paint());

        return output;
    }
}
