// Stand-in for Kongzue DialogV3's OnMenuItemClickListener (com.kongzue.dialog; menu listener), written from the
// callers.
package com.kongzue.dialog.interfaces;

public interface OnMenuItemClickListener {
    void onClick(String text, int index);
}
