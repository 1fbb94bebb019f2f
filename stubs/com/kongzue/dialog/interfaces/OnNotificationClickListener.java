// Stand-in for Kongzue DialogV3's OnNotificationClickListener (com.kongzue.dialog; notification click listener),
// written from the callers.
package com.kongzue.dialog.interfaces;

public interface OnNotificationClickListener {
    void onClick();
}
