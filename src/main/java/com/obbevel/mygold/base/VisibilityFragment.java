/*
 * Derives one visible flag from three inputs (resume state, hidden state and the pager's
 * user-visible hint) and turns changes of that flag into callbacks. Every lifecycle hook that can
 * change an input calls checkVisibility after super. checkVisibility recomputes the flag and fires
 * hooks only on a real change.
 */
package com.obbevel.mygold.base;

import androidx.fragment.app.Fragment;

/**
 * A fragment that knows when the user can see it: resumed, not hidden and (inside a pager) its
 * page selected. onVisible/onInvisible follow every change; onPageShow runs the first time the page
 * becomes visible and onPageReshow each later time.
 */
public class VisibilityFragment extends Fragment {
    /**
     * Last reported visibility. It starts false, so the first visible check always fires
     * onVisible.
     */
    private boolean visibleNow = false;
    private boolean shownOnce = false;

    @Override
    public void onResume() {
        super.onResume();
        checkVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        checkVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        checkVisibility();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkVisibility();
    }

    @SuppressWarnings("deprecation")
    private void checkVisibility() {
        boolean visible = isResumed() && !isHidden() && getUserVisibleHint();
        // Several hooks often fire for one change, such as onResume and then setUserVisibleHint,
        // so equal values return here and no hook fires twice. Example: resume, pause, resume
        // gives onVisible with onPageShow, then onInvisible, then onVisible with onPageReshow.
        if (visible == visibleNow) {
            return;
        }
        visibleNow = visible;
        if (visible) {
            onVisible();
            if (!shownOnce) {
                shownOnce = true;
                onPageShow();
            } else {
                onPageReshow();
            }
        } else {
            onInvisible();
        }
    }

    /**
     * The fragment has just become visible to the user.
     */
    public void onVisible() {
    }

    /**
     * The fragment is no longer visible to the user.
     */
    public void onInvisible() {
    }

    /**
     * The page is visible for the first time.
     */
    public void onPageShow() {
    }

    /**
     * The page is visible again after having been away.
     */
    public void onPageReshow() {
    }
}
