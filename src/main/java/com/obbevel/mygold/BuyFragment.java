/*
 * Hosts a GoodFeedMainView and forwards the fragment's lifecycle to it, so the feed starts,
 * resumes, pauses, stops and is destroyed with the fragment. Being hidden or shown through
 * fragment transactions is treated as stop and resume. Whenever the visible fragment resumes, the
 * status bar is switched back out of light mode and out of fullscreen. refresh is passed straight
 * on to the feed.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.ui.BaseFragment;

import app.util2.Refreshable;
import app.util2.StatusBarUtils;

public class BuyFragment extends BaseFragment implements Refreshable {
    public GoodFeedMainView feedView;
    /**
     * Skipped while hidden, so a hidden fragment does not overwrite the status bar set by
     * whichever fragment is showing.
     */
    public void restoreStatusBar() {
        if (isHidden()) {
            return;
        }
        StatusBarUtils.setLightMode(getActivity(), false);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_buy, container, false);
        feedView = root.findViewById(R.id.goodFeedMainView);
        return root;
    }

    @Override
    public void onDestroyView() {
        if (feedView != null)
            this.feedView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding stops the feed. Showing resumes it and restores the status bar, but onStart is
        // not replayed.
        if (hidden) {
            onStop();
        } else {
            onResume();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        if (this.feedView != null) {
            this.feedView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // feedView is null before onCreateView has run, and a hidden fragment leaves the feed
        // paused.
        if (feedView != null) {
            if (!this.isHidden()) {
                this.feedView.onResume();
            }
        }
        super.onResume();

        restoreStatusBar();
    }

    @Override
    public void onStart() {
        if (feedView != null) {
            if (!this.isHidden()) {
                this.feedView.onStart();
            }
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (this.feedView != null) {
            this.feedView.onStop();
        }
        super.onStop();
    }

    @Override
    public void refresh() {
        if (feedView != null) {
            feedView.refresh();
        }
    }
}
