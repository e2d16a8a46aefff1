/*
 * Keeps image rows in an in-memory SQLite table: insert makes an empty file from the relative path
 * and display name when no data path is given, a query or delete of a uri ending in a row id acts
 * on that row alone, and openFile opens the file whose path that row stores.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for Android's media store (content://media), which belongs to the device and which
 * Robolectric lacks: an SQLite table of the images under external storage. A query of a
 * collection first brings the table in line with the disk, as the media scanner does. The start
 * and the tests register it for the authority "media"; the app's manifest does not declare it.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "images";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The table lives in memory, so its rows last only as long as this provider instance,
        // unlike the device's media store, which keeps them across runs.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Media.DISPLAY_NAME + " TEXT, " + Media.SIZE + " INTEGER, " + Media.DATA + " TEXT, "
                + Media.DATE_MODIFIED + " INTEGER, " + Media.HEIGHT + " INTEGER, " + Media.WIDTH + " INTEGER, "
                + Media.ORIENTATION + " INTEGER, " + Media.MIME_TYPE + " TEXT, " + Media.RELATIVE_PATH + " TEXT)");
        return true;
    }

    /** The row id of a uri that names one row, else null. */
    private static String rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? last : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        if (!values.containsKey(Media.DATA)) {
            File dir = new File(Environment.getExternalStorageDirectory(), values.getAsString(Media.RELATIVE_PATH));
            File file = new File(dir, values.getAsString(Media.DISPLAY_NAME));
            try {
                dir.mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
            values.put(Media.DATA, file.getAbsolutePath());
        }
        if (!values.containsKey(Media.DISPLAY_NAME)) {
            values.put(Media.DISPLAY_NAME, new File(values.getAsString(Media.DATA)).getName());
        }
        long id = db.insert(TABLE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String id = rowId(uri);
        if (id != null) {
            selection = Media._ID + "=?";
            selectionArgs = new String[]{id};
        } else {
            scan();
        }
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Adds or refreshes a row for each image file under external storage and drops rows whose file is gone. */
    private void scan() {
        db.beginTransaction();
        try {
            scan(Environment.getExternalStorageDirectory());
            try (Cursor c = db.query(TABLE, new String[]{Media._ID, Media.DATA}, null, null, null, null, null)) {
                while (c.moveToNext()) {
                    if (!new File(c.getString(1)).exists()) {
                        db.delete(TABLE, Media._ID + "=?", new String[]{c.getString(0)});
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else if (file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|webp)")) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
                int orientation = 0;
                try {
                    switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            orientation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            orientation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            orientation = 270;
                            break;
                    }
                } catch (IOException ignored) {
                }
                ContentValues values = new ContentValues();
                values.put(Media.DISPLAY_NAME, file.getName());
                values.put(Media.SIZE, file.length());
                values.put(Media.DATE_MODIFIED, file.lastModified() / 1000);
                values.put(Media.WIDTH, Math.max(bounds.outWidth, 0));
                values.put(Media.HEIGHT, Math.max(bounds.outHeight, 0));
                values.put(Media.ORIENTATION, orientation);
                String[] path = {file.getAbsolutePath()};
                if (db.update(TABLE, values, Media.DATA + "=?", path) == 0) {
                    values.put(Media.DATA, path[0]);
                    db.insert(TABLE, null, values);
                }
            }
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (rowId(uri) == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try (Cursor c = query(uri, new String[]{Media.DATA}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String id = rowId(uri);
        if (id != null) {
            selection = Media._ID + "=?";
            selectionArgs = new String[]{id};
        }
        try (Cursor c = db.query(TABLE, new String[]{Media.DATA}, selection, selectionArgs, null, null, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        return db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports zero rows, unlike the platform media store, which writes the
        // given values to the matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
