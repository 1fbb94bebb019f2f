/*
 * Shows the comments of the item named by key in a sheet two thirds of the screen high.
 * onCreateView builds a fresh CommentsView inside a FrameLayout that passes its measured size back
 * to it, onStart calls setRoomInfo only when this view has not loaded the current key, and
 * onDestroyView drops the view so later posted tasks and starts skip it.
 */
package com.obbevel.mygold.comment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obbevel.mygold.chat.CommentsView;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of one item (key) in a bottom sheet. The sheet is kept and shown again; when its
 * items have been cleared (another key) it loads the comments afresh.
 */
public class CommentDialog extends BaseBottomSheetDialog {
    public String key;
    public String title;
    public List<ChatsServiceBackend.Message> items = new ArrayList<>();

    private CommentsView commentsView;
    private String loadedKey;

    @Override
    public int getDialogHeight() {
        // On a 2400 px tall display this gives 2400 * 2 / 3 = 1600 px; multiplying before dividing
        // rounds only once.
        return getResources().getDisplayMetrics().heightPixels * 2 / 3;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // CommentsView needs the activity as its context.
        commentsView = new CommentsView(requireActivity());
        // A new view has shown nothing yet, so clearing loadedKey makes the next onStart load even
        // when key is unchanged.
        loadedKey = null;
        // As in ChatImagePreviewActivity and LongVideoView, the holder measures and then lets the
        // comments size their header spacer to it (posted, so not within the measure pass).
        FrameLayout holder = new FrameLayout(requireActivity()) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                super.onMeasure(widthSpec, heightSpec);
                int w = getMeasuredWidth();
                int h = getMeasuredHeight();
                // Zero sizes are skipped, and w and h are captured so the posted task uses the
                // size of this pass.
                if (w != 0 && h != 0) {
                    postDelayed(() -> {
                        if (commentsView != null) {
                            commentsView.computeContentHeight(w, h);
                        }
                    }, 0);
                }
            }
        };
        holder.addView(commentsView);
        return holder;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads when this view has loaded nothing, when items is empty, or when key differs from
        // the last loaded one; otherwise showing again keeps the current comments.
        if (commentsView != null && (loadedKey == null || items.isEmpty() || !loadedKey.equals(key))) {
            loadedKey = key;
            commentsView.setRoomInfo(key, title, "", null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        commentsView = null;
    }
}
