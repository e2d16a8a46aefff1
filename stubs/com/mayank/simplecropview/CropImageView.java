package com.mayank.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mayank.simplecropview.callback.CropCallback;
import com.mayank.simplecropview.callback.LoadCallback;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the simplecropview library's CropImageView, which no registry here serves: an
 * ImageView that loads an image from the content resolver turned upright by its EXIF orientation,
 * keeps a crop frame of the chosen mode in the image's pixels, draws its outline over the image,
 * and cuts that frame out.
 */
public class CropImageView extends ImageView {

    public enum CropMode {FIT_IMAGE, FREE, CIRCLE, SQUARE, RATIO_3_4, RATIO_4_3, RATIO_9_16, RATIO_16_9}

    private Uri sourceUri;
    private Bitmap image;
    private RectF frame;
    private CropMode mode = CropMode.FIT_IMAGE;
    private final Paint outline = new Paint();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(6);
        outline.setColor(Color.YELLOW);
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    public CropRequest crop(Uri uri) {
        return new CropRequest(uri);
    }

    /**
     * The frame becomes the largest centred rect of the mode's ratio inside the image.
     */
    public void setCropMode(CropMode mode) {
        float w = image.getWidth(), h = image.getHeight();
        float ratio;
        switch (mode) {
            case CIRCLE:
            case SQUARE:
                ratio = 1f;
                break;
            case RATIO_3_4:
                ratio = 3f / 4f;
                break;
            case RATIO_4_3:
                ratio = 4f / 3f;
                break;
            case RATIO_9_16:
                ratio = 9f / 16f;
                break;
            case RATIO_16_9:
                ratio = 16f / 9f;
                break;
            default:
                ratio = w / h;
                break;
        }
        float frameW = Math.min(w, h * ratio), frameH = frameW / ratio;
        frame = new RectF((w - frameW) / 2, (h - frameH) / 2, (w + frameW) / 2, (h + frameH) / 2);
        this.mode = mode;
        invalidate();
    }

    /** The frame's outline, mapped from the image's pixels to the view through the image matrix. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame == null) {
            return;
        }
        Matrix toView = new Matrix(getImageMatrix());
        toView.postTranslate(getPaddingLeft(), getPaddingTop());
        RectF shown = new RectF();
        toView.mapRect(shown, frame);
        if (mode == CropMode.CIRCLE) {
            canvas.drawOval(shown, outline);
        } else {
            canvas.drawRect(shown, outline);
        }
    }

    public RectF getActualCropRect() {
        return frame;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    /** The image at uri, turned upright by the EXIF orientation it carries. */
    private Bitmap read(Uri uri) throws IOException {
        Matrix upright = new Matrix();
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            upright.postRotate(orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
        }
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + uri);
            }
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), upright, true);
        }
    }

    public class LoadRequest {
        private final Uri uri;
        private RectF initialFrame;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        public LoadRequest initialFrameRect(RectF rect) {
            initialFrame = rect;
            return this;
        }

        /** The image is read whole at once, so there is no thumbnail to show first. */
        public LoadRequest useThumbnail(boolean useThumbnail) {
            return this;
        }

        /**
         * The image is read and the callback runs before this returns, on the calling thread,
         * where the library loads on a worker thread and posts the result.
         */
        public void execute(LoadCallback callback) {
            try {
                image = read(uri);
            } catch (Exception e) {
                callback.onError(e);
                return;
            }
            sourceUri = uri;
            setImageBitmap(image);
            frame = initialFrame != null ? initialFrame : new RectF(0, 0, image.getWidth(), image.getHeight());
            callback.onSuccess();
        }
    }

    public class CropRequest {
        private final Uri uri;

        CropRequest(Uri uri) {
            this.uri = uri;
        }

        public void execute(CropCallback callback) {
            try {
                Rect r = new Rect();
                frame.round(r);
                Bitmap cropped = Bitmap.createBitmap(read(uri), r.left, r.top, r.width(), r.height());
                post(() -> callback.onSuccess(cropped));
            } catch (Exception e) {
                post(() -> callback.onError(e));
            }
        }
    }
}
