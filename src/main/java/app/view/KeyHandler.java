/*
 * Lets a page claim key presses first; returning false leaves the key to the activity.
 */
package app.view;

import android.view.KeyEvent;

/**
 * A page that wants key presses before its activity handles them. Returns true when it has
 * used the key (for example a web page going back in its history).
 */
public interface KeyHandler {
    boolean onKeyDown(int keyCode, KeyEvent event);
}
