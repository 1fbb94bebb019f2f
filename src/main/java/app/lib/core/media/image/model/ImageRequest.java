/*
 * Holds every option of one image load in a mutable object that only its nested Builder writes;
 * the loader reads it through the getters. A Builder creates one request up front, each setter
 * writes into it, and build returns that same object. build applies the sample size, into sets the
 * target view and starts an asynchronous load, and asBitmap marks a bitmap load and blocks until
 * it ends. build divides the stored size each time it runs, so use only one of build, into or
 * asBitmap per Builder.
 */
package app.lib.core.media.image.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.io.File;

import app.imageloader.ImageLoader;
import app.imageloader.glide.GlideImageLoader;
import lib.base.app.view.image.option.ImageTransform;

/**
 * One image load: where from (url, resource, file, uri, model or drawable), into which view, and
 * how (placeholder, error image, corners, circle, transformation, size, fade). Made by Builder and
 * carried out by the app's ImageLoader (Glide).
 */
public class ImageRequest {
    /**
     * Shared by all requests; getLoader creates it on first use.
     */
    private static ImageLoader loader;

    private View view;
    private Context context;
    private Fragment fragment;
    private String url;
    private int resId;
    private File file;
    private Uri uri;
    private Object model;
    private Drawable drawable;
    private int placeholderId;
    private int errorId;
    private int radius;
    private RoundedCorners.CornerType cornerType;
    /**
     * Holds at most one transformation. centerCrop, transform and glideTransform all write here,
     * and the last two overwrite whatever is already set.
     */
    private Transformation<Bitmap> transformation;
    private boolean circle;
    private int borderColor;
    private int borderWidth;
    private int width;
    private int height;
    private boolean blur;
    private boolean crossFade;
    private boolean gif;
    /**
     * Set only by asBitmap, marking a synchronous bitmap load.
     */
    private boolean bitmap;
    private int loopCount;
    private Callback callback;

    /**
     * Told once when the load finishes.
     */
    public interface Callback {
        void onSuccess();

        void onFailed(String error);
    }

    /**
     * Synchronized so that two threads loading at once cannot each create a loader; asBitmap may
     * run off the main thread while into runs on it.
     */
    static synchronized ImageLoader getLoader() {
        if (loader == null) loader = new GlideImageLoader();
        return loader;
    }

    public View getView() {
        return view;
    }

    public Context getContext() {
        return context;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getUrl() {
        return url;
    }

    public int getResId() {
        return resId;
    }

    public File getFile() {
        return file;
    }

    public Uri getUri() {
        return uri;
    }

    public Object getModel() {
        return model;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getPlaceholderId() {
        return placeholderId;
    }

    public int getErrorId() {
        return errorId;
    }

    public int getRadius() {
        return radius;
    }

    public RoundedCorners.CornerType getCornerType() {
        return cornerType;
    }

    public Transformation<Bitmap> getTransformation() {
        return transformation;
    }

    public boolean isCircle() {
        return circle;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isBlur() {
        return blur;
    }

    public boolean isCrossFade() {
        return crossFade;
    }

    public boolean isGif() {
        return gif;
    }

    public boolean isBitmap() {
        return bitmap;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public Callback getCallback() {
        return callback;
    }

    public static class Builder {
        /**
         * The single request this Builder fills; setters change it in place rather than copying
         * it.
         */
        private final ImageRequest request = new ImageRequest();
        /**
         * Lives on the Builder, not on the request, so the loader never sees it, only the sizes
         * that build derives from it.
         */
        private int sampleSize;

        public Builder(Context context) {
            request.context = context;
        }

        /**
         * fragment.getContext() is null while the fragment is not attached; the fragment itself is
         * still stored.
         */
        public Builder(Fragment fragment) {
            request.fragment = fragment;
            request.context = fragment.getContext();
        }

        public Builder loadUrl(String url) {
            request.url = url;
            return this;
        }

        public Builder load(String url) {
            return loadUrl(url);
        }

        public Builder loadResource(int resId) {
            request.resId = resId;
            return this;
        }

        public Builder loadFile(File file) {
            request.file = file;
            return this;
        }

        public Builder loadUri(Uri uri) {
            request.uri = uri;
            return this;
        }

        public Builder loadDrawable(Drawable drawable) {
            request.drawable = drawable;
            return this;
        }

        /**
         * A bitmap goes into the generic model slot, since there is no separate bitmap source
         * field.
         */
        public Builder loadBitmap(Bitmap bitmap) {
            request.model = bitmap;
            return this;
        }

        public Builder circleCrop() {
            request.circle = true;
            return this;
        }

        public Builder roundAsCircle() {
            return circleCrop();
        }

        public Builder centerCrop() {
            // Only fills an empty slot, so centerCrop does not replace a transformation set
            // earlier by transform or glideTransform, while one set later replaces centerCrop.
            if (request.transformation == null) request.transformation = new CenterCrop();
            return this;
        }

        public Builder transform(ImageTransform transform) {
            // Replaces any transformation already set, including one from centerCrop.
            request.transformation = transform;
            return this;
        }

        public Builder glideTransform(Transformation<Bitmap> transformation) {
            request.transformation = transformation;
            return this;
        }

        /**
         * Overwrites the radius outright, unlike radiusX and radiusY, which can only raise it.
         */
        public Builder cornerRadius(int radius) {
            request.radius = radius;
            return this;
        }

        public Builder cornerType(RoundedCorners.CornerType cornerType) {
            request.cornerType = cornerType;
            return this;
        }

        /**
         * Corner radius in pixels, horizontal part; the loader rounds with one radius, so the
         * larger of the two parts is used.
         */
        public Builder radiusX(int radius) {
            request.radius = Math.max(request.radius, radius);
            return this;
        }

        public Builder radiusY(int radius) {
            // Example: radiusX(8) then radiusY(12) leaves 12. A later radiusY(4) still leaves 12;
            // only cornerRadius can lower it.
            request.radius = Math.max(request.radius, radius);
            return this;
        }

        /**
         * The size given to size() is the view's layout size; nothing else to do.
         */
        public Builder useLayoutSize() {
            return this;
        }

        /**
         * Loads at 1/sampleSize of the requested size.
         */
        public Builder sampleSize(int sampleSize) {
            this.sampleSize = sampleSize;
            return this;
        }

        /**
         * A 0 in either dimension stops build from scaling by sampleSize.
         */
        public Builder size(int width, int height) {
            request.width = width;
            request.height = height;
            return this;
        }

        public Builder placeholder(int resId) {
            request.placeholderId = resId;
            return this;
        }

        public Builder error(int resId) {
            request.errorId = resId;
            return this;
        }

        public Builder crossFade(boolean crossFade) {
            request.crossFade = crossFade;
            return this;
        }

        public ImageRequest build() {
            // Scaling needs a sample size above 1 and both sizes set. Integer division rounds
            // down, and the floor of 1 keeps a tiny size from reaching 0. Example: 300x50 with
            // sampleSize 4 gives 75x12, and 3x2 with 4 gives 1x1.
            if (sampleSize > 1 && request.width > 0 && request.height > 0) {
                request.width = Math.max(1, request.width / sampleSize);
                request.height = Math.max(1, request.height / sampleSize);
            }
            return request;
        }

        /**
         * Starts the load into the view and returns at once.
         */
        public void into(ImageView view) {
            request.view = view;
            // Falls back to the view's context only when neither a context nor a fragment was
            // given, so a Builder made from an unattached fragment keeps a null context.
            if (request.context == null && request.fragment == null && view != null) request.context = view.getContext();
            // build runs here, so calling build before into divides the size twice.
            getLoader().load(build());
        }

        /**
         * Loads the image as a bitmap and waits for it, so it must not run on the main thread.
         * Null when the load fails.
         */
        public Bitmap asBitmap() {
            // The flag is set before build, so the loader receives a request already marked as a
            // bitmap load.
            request.bitmap = true;
            return getLoader().loadBitmap(build());
        }
    }
}
