// Stand-in for Kongzue DialogV3's OnDismissListener (com.kongzue.dialog; dismiss listener), written from the
// callers.
package com.kongzue.dialog.interfaces;

public interface OnDismissListener {
    void onDismiss();
}
