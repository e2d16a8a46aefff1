/*
 * Loads image rows from the device media store on a background thread and hands them as ImageInfo
 * objects to a listener on the main thread. loadFromPhoto wraps the current folder filter in a
 * PhotoLoadRunnable and queues it on the inherited single-thread executor, so loads run one at a
 * time in call order. The runnable queries the media store, filters rows by the global format
 * settings in SingleTonClass, and posts either the list or a failure through a main-looper
 * Handler.
 */
package naveen.photocompressconvert.imageresizer.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;

import naveen.photocompressconvert.imageresizer.model.ImageInfo;
import naveen.photocompressconvert.imageresizer.utils.FileUtils;
import naveen.photocompressconvert.imageresizer.utils.SingleTonClass;

public class ImageInfoLoader extends SingleThreadExecutor {
    private final Context mContext;
    public static String folderToLoad;

    public ImageInfoLoader(Context context, String folder) {
        mContext = context;
        // Static, so the latest constructed loader sets it; loadFromPhoto hands it to the runnable
        // at once, so a loader queued earlier keeps its own filter.
        ImageInfoLoader.folderToLoad = folder;
    }

    /**
     * Both callbacks are posted to the main thread; when the listener is null, no callback is
     * made.
     */
    public interface ImageInfoLoaderListener {
        void onComplete(ArrayList<ImageInfo> folderImageList);

        void onFailure(Exception e);
    }

    /**
     * The folder filter goes to the runnable as its category, which the query reads.
     */
    public void loadFromPhoto(ImageInfoLoaderListener lis) {
        execute(new PhotoLoadRunnable(lis, mContext, folderToLoad));
    }

    /**
     * A static nested class keeps no reference to the loader that queued it, so everything it
     * needs comes in through the constructor.
     */
    public static class PhotoLoadRunnable implements Runnable {
        private final Context context;
        private final String category;
        private final ImageInfoLoaderListener listener;
        /**
         * Bound to the main looper at construction, so callbacks posted from the worker thread run
         * on the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        /**
         * category is the folder filter captured when the load was queued.
         */
        public PhotoLoadRunnable(ImageInfoLoaderListener lis, Context context, String category) {
            this.listener = lis;
            this.context = context;
            this.category = category;
        }

        @Override
        public void run() {
            final String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.ORIENTATION};
            Cursor cursor;
            // Only the exact value allLoad loads every image; any other category loads just the
            // paths containing /Image resizer/. The category must be non-null, because equals is
            // called on it.
            if (category.equals("allLoad")) {
                // Sorting by _ID descending puts the rows added to the media store most recently
                // first.
                cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media._ID + " DESC ");
            } else {
                cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + " like ? ", new String[]{"%/Image resizer/%"}, MediaStore.Images.Media._ID + " DESC ");
            }
            // A null cursor ends the load: the listener gets a NullPointerException on the main
            // thread, and onComplete never runs.
            if (cursor == null) {
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(new NullPointerException());
                        }
                    });
                }
                return;
            }
            // Every column is in the projection, so these OrThrow lookups find them; each index is
            // fetched once and reused for every row.
            final int id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            final int title = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            final int size = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
            final int path = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            final int modifiedDate = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
            final int height = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
            final int width = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
            final int orientation = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
            // The row count is an upper bound for the capacity; the filtering below can leave the
            // list shorter.
            final ArrayList<ImageInfo> images = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                ImageInfo model = new ImageInfo();
                model.setId(cursor.getLong(id));
                model.setDisplayName(cursor.getString(title));
                model.setW(cursor.getInt(width));
                model.setH(cursor.getInt(height));
                model.setFilePath(cursor.getString(path));
                model.setSize(cursor.getInt(size));
                model.setOrientation(cursor.getInt(orientation));
                // With the global format flag on, a row is kept only when its extension label
                // matches selectedFormat: JPEG, PNG, and any other selected value is treated as
                // WebP.
                if (SingleTonClass.getInstance().isFormatFolder) {
                    String ext = FileUtils.getInstant().getFileExtension(model.getDisplayName());
                    Log.d("TAG:for", "run: " + SingleTonClass.selectedFormat);
                    if (SingleTonClass.selectedFormat.equals("JPEG")) {
                        if (ext.equals("jpg") || ext.equals("JPG") || ext.equals("JPEG")) {
                            // A row is dropped only when width and byte size are both zero; for
                            // example, width 0 with size 2048 is still kept.
                            if (model.getW() == 0 && model.getSize() == 0) {
                            } else {
                                images.add(model);
                            }
                        }
                    } else if (SingleTonClass.selectedFormat.equals("PNG")) {
                        if (ext.equals("png") || ext.equals("PNG")) {
                            if (model.getW() == 0 && model.getSize() == 0) {
                            } else {
                                images.add(model);
                            }
                        }
                    } else {
                        if (ext.equals("webp") || ext.equals("WEBP")) {
                            if (model.getW() == 0 && model.getSize() == 0) {
                            } else {
                                images.add(model);
                            }
                        }
                    }
                } else {
                    Log.d("TAG:id", "id : " + model.getId());
                    Log.d("TAG:id", "id : " + model.getDisplayName());
                    Log.d("TAG:id", "id : " + model.getW());
                    Log.d("TAG:id", "id : " + model.getSize());
                    if (model.getW() == 0 && model.getSize() == 0) {
                    } else {
                        images.add(model);
                    }
                }
            }
            // The cursor is closed before the list is posted, and the worker never touches the
            // list again, so the main thread receives it complete.
            cursor.close();
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(images);
                    }
                });
            }
        }
    }
}
