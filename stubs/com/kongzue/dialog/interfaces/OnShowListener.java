// Stand-in for Kongzue DialogV3's OnShowListener (com.kongzue.dialog; show listener), written from the callers.
package com.kongzue.dialog.interfaces;

import com.kongzue.dialog.util.BaseDialog;

public interface OnShowListener {
    void onShow(BaseDialog dialog);
}
