/*
 * Both constructors pass their arguments unchanged to the library class; this type adds no fields
 * or drawing of its own.
 */
package app.image.transform;

import jp.wasabeef.glide.transformations.CropCircleWithBorderTransformation;

/**
 * Circle crop for Glide, optionally with a border; the work is done by glide-transformations.
 */
public class CircleCrop extends CropCircleWithBorderTransformation {

    /**
     * Plain circle: a zero-width border in a transparent colour draws nothing.
     */
    public CircleCrop() {
        super(0, 0);
    }

    public CircleCrop(int borderWidth, int borderColor) {
        super(borderWidth, borderColor);
    }
}
