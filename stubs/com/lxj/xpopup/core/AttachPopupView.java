// Stand-in for XPopup's AttachPopupView (com.lxj.xpopup.core), written from the callers: content without a shadowed
// background, shown below its anchor (atView) when it has one.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
        hasShadowBg = false;
    }

    @Override
    protected int getContentGravity() {
        return atView != null ? Gravity.TOP | Gravity.START : super.getContentGravity();
    }

    /**
     * Always puts the content's top-left corner just under the anchor's left edge, with no flip
     * above the anchor and no offsets, unlike XPopup's attach popups.
     */
    @Override
    public BasePopupView show() {
        super.show();
        View content = getPopupImplView();
        if (atView != null && content != null && content.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            int[] location = new int[2];
            atView.getLocationOnScreen(location);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
            lp.leftMargin = location[0];
            lp.topMargin = location[1] + atView.getHeight();
            content.setLayoutParams(lp);
        }
        return this;
    }
}
