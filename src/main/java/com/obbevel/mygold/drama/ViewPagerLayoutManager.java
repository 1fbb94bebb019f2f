/*
 * Turns a RecyclerView into a one-item-at-a-time pager using a PagerSnapHelper, and reports page
 * events through PageChangeListener. onAttachedToWindow hooks up the snap helper and the child
 * attach listener. The scroll overrides store the latest delta in scrollOffset, which the detach
 * callback reads to tell direction. onScrollStateChanged reports a settled page once scrolling
 * goes idle.
 */
package com.obbevel.mygold.drama;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ViewPagerLayoutManager extends LinearLayoutManager {

    public PagerSnapHelper snapHelper;

    public PageChangeListener listener;

    public interface PageChangeListener {
        void onPageSettled(int index, boolean isLastOne);

        void onPageSelected();

        void onPageDetach(boolean isNext, int index);
    }

    /**
     * Holds the last dx or dy passed to a scroll. Zero or positive counts as forward, negative as
     * backward.
     */
    public int scrollOffset;

    public RecyclerView.OnChildAttachStateChangeListener childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (listener == null) {
                return;
            }
            // A single attached child means one page fills the view, so onPageSelected fires only
            // in that state.
            if (getChildCount() == 1) {
                listener.onPageSelected();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if (view == null) {
                return;
            }
            // Zero counts as forward, so a detach before any scroll reports isNext true.
            if (scrollOffset >= 0) {
                if (listener != null) {
                    listener.onPageDetach(true , getPosition(view));
                }
            } else {
                if (listener != null) {
                    listener.onPageDetach(false , getPosition(view));
                }
            }
        }
    };


    public RecyclerView recyclerView;


    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
        // Created in the constructor so that onAttachedToWindow always has a snap helper to
        // attach.
        initSnapHelper();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
        recyclerView = view;
        // Removing before adding keeps a single registration if the manager is attached again.
        view.removeOnChildAttachStateChangeListener(childAttachListener);
        view.addOnChildAttachStateChangeListener(childAttachListener);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onScrollStateChanged(int state) {
        switch (state) {
            case RecyclerView.SCROLL_STATE_DRAGGING: {
                View view = snapHelper.findSnapView(this);
                if (view != null) {
                    int index = getPosition(view);
                }
                break;
            }
            case RecyclerView.SCROLL_STATE_SETTLING: {
                View view = snapHelper.findSnapView(this);
                if (view != null) {
                    int index = getPosition(view);
                }
                break;
            }
            case RecyclerView.SCROLL_STATE_IDLE: {
                View view = snapHelper.findSnapView(this);
                if (view != null) {
                    int index = getPosition(view);
                    //只有一个子View时才回调，即已停在某一页
                    if (listener != null && getChildCount() == 1) {
                        // isLastOne is true when index is the final adapter position; for example,
                        // index 9 with 10 items gives 9 + 1 == 10.
                        listener.onPageSettled(index, getItemCount() == index + 1);
                    }

                }
                break;
            }
            default:
                break;
        }
    }

    public final void initSnapHelper() {
        snapHelper = new PagerSnapHelper();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollOffset = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollOffset = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }


    /**
     * Can be null; every callback checks for null before calling it.
     */
    public void setListener(PageChangeListener listener) {
        this.listener = listener;
    }
}
