/*
 * Binds activity_message: a LinearLayout root with a title bar, back and close buttons, and a
 * RecyclerView. inflate inflates without attaching, adds the root to parent only when asked, and
 * passes it to bind. bind checks the four required views one at a time and stops at the first
 * missing one, so the exception names only that id even when several are absent.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obbevel.jinmiao.R;

/**
 * Binds activity_message.
 */
public final class ActivityMessageBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LinearLayout titleBar;

    @NonNull
    public final Button back;

    @NonNull
    public final Button close;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Stores the views unchecked; use bind to get a binding whose views were found in the layout.
     */
    public ActivityMessageBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout titleBar, @NonNull Button back, @NonNull Button close, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.titleBar = titleBar;
        this.back = back;
        this.close = close;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMessageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMessageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attach false the call returns the inflated root rather than parent, so bind sees
        // the right view.
        View root = inflater.inflate(R.layout.activity_message, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMessageBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.title_bar;
            LinearLayout titleBar = rootView.findViewById(id);
            if (titleBar == null) {
                break missingId;
            }

            id = R.id.back;
            Button back = rootView.findViewById(id);
            if (back == null) {
                break missingId;
            }

            id = R.id.close;
            Button close = rootView.findViewById(id);
            if (close == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            // All four lookups succeeded; the root is cast to LinearLayout, which throws
            // ClassCastException for another root type.
            return new ActivityMessageBinding((LinearLayout) rootView, titleBar, back, close, recyclerView);
        }
        // id holds the last id assigned, which is the one whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
