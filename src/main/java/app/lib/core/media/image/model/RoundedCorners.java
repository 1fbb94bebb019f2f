/*
 * Adds nothing to the library class: radius, margin and corner type pass through unchanged, and
 * CornerType is reached through this subclass.
 */
package app.lib.core.media.image.model;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Rounds the chosen corners (RoundedCorners.CornerType, inherited) for Glide; the work is done by
 * glide-transformations.
 */
public class RoundedCorners extends RoundedCornersTransformation {

    public RoundedCorners(int radius, int margin, CornerType cornerType) {
        super(radius, margin, cornerType);
    }
}
