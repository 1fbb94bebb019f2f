/*
 * Binds activity_drama_search: a LinearLayout root with one required EditText. inflate inflates
 * without attaching, optionally adds the root to parent, and hands it to bind, which either
 * returns the binding or throws with the missing view's resource name.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obbevel.jinmiao.R;

/**
 * Binds activity_drama_search.
 */
public final class ActivityDramaSearchBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final EditText searchInput;

    public ActivityDramaSearchBinding(@NonNull LinearLayout rootView, @NonNull EditText searchInput) {
        this.rootView = rootView;
        this.searchInput = searchInput;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDramaSearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDramaSearchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so this returns the layout's root, which is what bind expects.
        View root = inflater.inflate(R.layout.activity_drama_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDramaSearchBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            // The view's id is searchTextView while the field that holds it is searchInput; the
            // lookup uses the id.
            id = R.id.searchTextView;
            EditText searchInput = rootView.findViewById(id);
            if (searchInput == null) {
                break missingId;
            }

            // Succeeds only when the root is a LinearLayout; other roots throw ClassCastException.
            return new ActivityDramaSearchBinding((LinearLayout) rootView, searchInput);
        }
        // The message carries the full resource name, not the bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
