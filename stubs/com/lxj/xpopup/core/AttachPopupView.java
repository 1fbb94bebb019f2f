// Stand-in for XPopup's AttachPopupView (com.lxj.xpopup.core), written from the callers: content without a shadowed
// background.
package com.lxj.xpopup.core;

import android.content.Context;

public class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
        hasShadowBg = false;
    }
}
