/*
 * Static factories, each returning a new ImageRequest.Builder; with is another name for
 * fromContext.
 */
package lib.base.app.view.image;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.lib.core.media.image.model.ImageRequest;

/**
 * Entry for image loads: a request builder tied to a fragment's or a context's lifecycle.
 */
public class ImageLoader {

    public static ImageRequest.Builder fromFragment(Fragment fragment) {
        // Every call creates a new builder; nothing is cached here.
        return new ImageRequest.Builder(fragment);
    }

    public static ImageRequest.Builder fromContext(Context context) {
        return new ImageRequest.Builder(context);
    }

    public static ImageRequest.Builder with(Context context) {
        return fromContext(context);
    }
}
