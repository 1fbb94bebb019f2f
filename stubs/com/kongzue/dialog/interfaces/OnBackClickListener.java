// Stand-in for Kongzue DialogV3's OnBackClickListener (com.kongzue.dialog; back-key listener), written from the
// callers.
package com.kongzue.dialog.interfaces;

public interface OnBackClickListener {
    /** true: the back key is handled here and the dialog stays. */
    boolean onBackClick();
}
