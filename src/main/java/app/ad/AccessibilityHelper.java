/*
 * Hides a view and all of its descendants from accessibility services; a null view is skipped.
 */
package app.ad;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Sets up a view for the reward screens' accessibility handling: like the main window, the view
 * and its children are kept out of the accessibility tree, so an accessibility service cannot
 * find and click them. Touches such a service injects are dropped by the views themselves
 * (BlockAcsView: device id 0).
 */
public class AccessibilityHelper {

    public static void enableAccessibility(View view) {
        if (view == null) return;
        // NO_HIDE_DESCENDANTS is set on the parent and covers its whole subtree, so children added
        // later are hidden too.
        ViewCompat.setImportantForAccessibility(view, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }
}
