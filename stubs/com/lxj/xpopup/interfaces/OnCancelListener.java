// Stand-in for XPopup's OnCancelListener (com.lxj.xpopup.interfaces), written from the callers.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
