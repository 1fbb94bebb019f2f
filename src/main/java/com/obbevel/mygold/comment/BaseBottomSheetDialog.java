/*
 * Sizes and opens the sheet each time the fragment starts: onStart takes the parent of the
 * fragment's view as the sheet, sets its layout height to getDialogHeight, then asks that parent's
 * BottomSheetBehavior to expand it. Subclasses change only the height.
 */
package com.obbevel.mygold.comment;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A sheet that slides up from the bottom and opens fully at the height its subclass asks for
 * (getDialogHeight; by default as high as its content).
 */
public class BaseBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Height of the opened sheet in px; ViewGroup.LayoutParams.WRAP_CONTENT fits the content.
     */
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onStart() {
        super.onStart();
        View content = getView();
        // Before onCreateView has produced a view, or while that view has no View parent, there is
        // no sheet to size.
        if (content == null || !(content.getParent() instanceof View)) {
            return;
        }
        View sheet = (View) content.getParent();
        int height = getDialogHeight();
        ViewGroup.LayoutParams params = sheet.getLayoutParams();
        if (params != null) {
            params.height = height;
            sheet.setLayoutParams(params);
        }
        try {
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
            // WRAP_CONTENT is negative, so only a real pixel height becomes the peek height, while
            // the sheet is expanded in both cases.
            if (height > 0) {
                behavior.setPeekHeight(height);
            }
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } catch (IllegalArgumentException e) {
            // The parent is not a bottom sheet: nothing to open.
        }
    }
}
