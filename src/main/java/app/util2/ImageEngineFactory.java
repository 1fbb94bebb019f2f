/*
 * Supplies one engine object that the picker calls for every image it shows. Every method hands
 * the url to Glide with the given context. They differ only in how the image is decoded and
 * cropped, and no method keeps state, so create returns the same instance every time.
 */
package app.util2;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * The image engine of the picture picker: thumbnails, folder covers, previews and GIFs are
 * loaded with Glide.
 */
public class ImageEngineFactory {

    private static final ImageEngine ENGINE = new ImageEngine() {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView,
                              SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
            if (callback != null) {
                // The callback brackets the start of the request with its loading calls.
                callback.onShowLoading();
            }
            Glide.with(context).load(url).into(imageView);
            if (callback != null) {
                callback.onHideLoading();
            }
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView,
                              SubsamplingScaleImageView longImageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadFolderImage(Context context, String url, ImageView imageView) {
            // asBitmap decodes a single frame, so an animated cover shows still, and centerCrop
            // fills the folder thumbnail.
            Glide.with(context).asBitmap().load(url).centerCrop().into(imageView);
        }

        @Override
        public void loadAsGifImage(Context context, String url, ImageView imageView) {
            // asGif expects GIF data; other formats fail to load into the view.
            Glide.with(context).asGif().load(url).into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            // centerCrop fills the grid cell by trimming the longer side rather than leaving
            // borders.
            Glide.with(context).load(url).centerCrop().into(imageView);
        }
    };

    public static ImageEngine create() {
        return ENGINE;
    }
}
