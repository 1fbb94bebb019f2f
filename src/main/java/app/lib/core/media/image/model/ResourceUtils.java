/*
 * Answers in two steps: a cheap test of the top byte, then a lookup of the resource type name,
 * where an unknown id counts as false.
 */
package app.lib.core.media.image.model;

import android.content.res.Resources;

import com.obbevel.mygold.Application;

public class ResourceUtils {

    /**
     * True for an app colour resource id, the kind of placeholder that is drawn as a solid shape;
     * 0, drawable ids and plain colour values are not.
     */
    public static boolean isResourceId(int value) {
        if ((value >>> 24) != 0x7f) return false;
        try {
            return "color".equals(Application.get().getResources().getResourceTypeName(value));
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }
}
