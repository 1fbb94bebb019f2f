// Stand-in for XPopup's XPopupCallback (com.lxj.xpopup.interfaces), written from the callers.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {
    void onShow(BasePopupView popupView);

    void onDismiss(BasePopupView popupView);

    /** true: the back key is handled here. */
    boolean onBackPressed(BasePopupView popupView);
}
