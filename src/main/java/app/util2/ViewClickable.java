/*
 * Lets a screen state, through viewClick, which of its views it listens to.
 */
package app.util2;

import android.view.View;

/**
 * A screen that is the click listener of its own views; viewClick registers it on them.
 */
public interface ViewClickable extends View.OnClickListener {
    void viewClick(View... views);
}
