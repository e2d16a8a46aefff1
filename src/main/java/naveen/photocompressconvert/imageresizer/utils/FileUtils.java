/*
 * Helpers for the app's image files: resolving media store paths and content URIs, finding or
 * creating the app's picture folder, formatting byte counts, mapping file names to a format label,
 * deleting files and sharing one image. The static methods need only a Context; the others are
 * instance methods reached through the object that getInstant creates lazily. getContentPath feeds
 * getSharedStorageDirectory, and getImageContentUriFromFile feeds singleFileShare.
 */
package naveen.photocompressconvert.imageresizer.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.DecimalFormat;

import naveen.photocompressconvert.imageresizer.R;

public class FileUtils {

    public static FileUtils mInstant;

    /**
     * Returns null when the cursor is null or empty.
     */
    public static String getContentPath(Context context, Uri uri) {
        String path = null;
        String[] proj = {MediaStore.MediaColumns.DATA};
        // Asks only for the DATA column, which holds the absolute file path the media store keeps
        // for the row.
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            path = cursor.getString(columnIndex);
        }
        if (cursor != null) cursor.close();
        return path;
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static FileUtils getInstant() {
        if (mInstant == null) {
            mInstant = new FileUtils();
        }
        return mInstant;
    }

    public static String getSharedStorageDirectory(Context context, String name) {
        String saveFormat = "jpg";
        String absolutePath = "";
        // On Android 10 and later, the folder path is learned from the media store by inserting a
        // row under Pictures/folder_name; earlier versions build the path directly on external
        // storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            Uri mediaContentUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mediaContentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }

            // Insert a temporary entry to learn the real folder path, then remove it
            ContentValues cValues = new ContentValues();
            cValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            cValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + saveFormat);
            cValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + context.getString(R.string.folder_name));

            cValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "temp000000.jpg");
            Uri itemUri = resolver.insert(mediaContentUri, cValues);
            String content = getContentPath(context, itemUri);
            // Cuts the file name off the returned path, so .../Pictures/folder/temp000000.jpg
            // becomes .../Pictures/folder; deleting the row afterwards leaves no entry behind.
            absolutePath = content.substring(0, content.lastIndexOf("/"));
            resolver.delete(itemUri, null, null);
        } else {
            // Below Android 10, the folder sits at the root of external storage and is created
            // along with any missing parents.
            File dir = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.folder_name));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            absolutePath = dir.getAbsolutePath();
        }

        return absolutePath;
    }

    public void deleteFileByPathId(Context context, String file) {
        File fileDelete = new File(file);
        if (fileDelete.exists()) {
            fileDelete.delete();
        }
        // The scan runs even when the file did not exist, so the media index is brought up to date
        // for that path either way.
        MediaScannerConnection.scanFile(context, new String[]{fileDelete.getAbsolutePath()}, null, null);
    }

    /**
     * Divides in steps of 1024. Below 1024*1024 bytes the result is in Kb, so 1536 gives 1.50 Kb
     * and 500 gives 0.49 Kb. Below 1024^3 it is in Mb, so 5242880 gives 5.00 Mb, and below 1024^4
     * it is in Gb. Larger values give an empty string.
     */
    public String getByteToKb_MB(long filesize) {
        float kilobyte = 1024;
        float f;
        float value = filesize;
        float megabyte = kilobyte * kilobyte;
        DecimalFormat df = new DecimalFormat("0.00");
        if (value < megabyte) {
            f = value / kilobyte;
            return df.format(f) + " Kb";
        } else if (value < megabyte * kilobyte) {
            f = value / megabyte;
            return df.format(f) + " Mb";
        } else if (value < megabyte * megabyte) {
            f = value / (megabyte * kilobyte);
            return df.format(f) + " Gb";
        } else {
            return "";
        }
    }

    public String getDisplayNameFromFilePath(String filePath) {
        // Returns everything after the last slash; with no slash, lastIndexOf gives -1, so the
        // whole string comes back.
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    public String getFileExtension(String fileName) {
        File file = new File(fileName);
        // Takes the text after the last dot of the absolute path; with no dot the whole path is
        // kept, which matches no branch and gives WEBP.
        String extension = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1);
        // Only these spellings map to JPEG and PNG; any other extension, including mixed case such
        // as Png, is labelled WEBP.
        if (extension.equals("jpg") || extension.equals("JPG") || extension.equals("JPEG") || extension.equals("jpeg")) {
            return "JPEG";
        } else if (extension.equals("png") || extension.equals("PNG")) {
            return "PNG";
        } else
            return "WEBP";

    }

    /**
     * Uses the same Kb/Mb/Gb formatting as getByteToKb_MB on the file's length. File.length
     * returns 0 for a missing file, which gives 0.00 Kb.
     */
    public String getFileSizeByPathId(File file) {
        long filesize = file.length();
        float kilobyte = 1024;
        float f;
        float value = filesize;
        float megabyte = kilobyte * kilobyte;
        DecimalFormat df = new DecimalFormat("0.00");
        if (value < megabyte) {
            f = value / kilobyte;
            return df.format(f) + " Kb";
        } else if (value < megabyte * kilobyte) {
            f = value / megabyte;
            return df.format(f) + " Mb";
        } else if (value < megabyte * megabyte) {
            f = value / (megabyte * kilobyte);
            return df.format(f) + " Gb";
        } else {
            return "";
        }

    }

    public Uri getImageContentUriFromFile(Context context, File photoFile) {
        String filePath = photoFile.getAbsolutePath();
        // Looks up the row whose stored path equals the file's absolute path exactly.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Appends the row id to the images collection URI to form that item's content URI.
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            // With no matching row, an existing file is registered by inserting its path, and the
            // new row's URI is returned; a missing file gives null.
            if (photoFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    public void singleFileShare(Context context, String filePath) {
        File file = new File(filePath);
        // The media store URI, not a file path, goes into EXTRA_STREAM, and
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it.
        Uri uri = getImageContentUriFromFile(context, file);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TITLE, "TEXT");
        // The text carries a promotion line with the app's store page, built from its package
        // name.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Try this amazing Photo Resizer." + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Wrapping the intent in a chooser shows the app picker every time, titled with the
        // send_to string.
        context.startActivity(Intent.createChooser(sendIntent, context.getText(R.string.send_to)));
    }
}
