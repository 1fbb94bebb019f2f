package lib.base.app.view.image.option;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

/**
 * A custom bitmap transformation a LoadImageView applies to its image.
 */
public interface ImageTransform extends Transformation<Bitmap> {
}
