/*
 * Contract for loading an ImageRequest into its view, or blocking for a Bitmap.
 */
package app.imageloader;

import android.graphics.Bitmap;

import app.lib.core.media.image.model.ImageRequest;

public interface ImageLoader {

    void load(ImageRequest page);

    Bitmap loadBitmap(ImageRequest imageRequest);
}
