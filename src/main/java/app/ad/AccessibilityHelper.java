package app.ad;

import android.view.View;

/**
 * Keeps a view and its children reachable by accessibility services.
 */
public class AccessibilityHelper {

    public static void enableAccessibility(View view) {
        if (view == null) return;
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }
}
