/*
 * Adds no behaviour; the constructor passes radius and sampling straight to the library class.
 */
package app.image.transform;

/**
 * Blur for Glide (radius, down-sampling factor); the work is done by glide-transformations.
 */
public class BlurTransformation extends jp.wasabeef.glide.transformations.BlurTransformation {

    public BlurTransformation(int radius, int sampling) {
        super(radius, sampling);
    }
}
