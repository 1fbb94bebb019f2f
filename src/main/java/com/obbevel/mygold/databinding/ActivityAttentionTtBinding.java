/*
 * Gives typed access to the views of activity_attention_tt: a root LinearLayout holding the top
 * bar, the back button and the title. Both inflate overloads end in bind, which looks each
 * required view up by id in a fixed order and either returns a binding with all four set or throws
 * naming the first id it could not find.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obbevel.jinmiao.R;

/**
 * Binds activity_attention_tt.
 */
public final class ActivityAttentionTtBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LinearLayout topBar;

    @NonNull
    public final Button imgBack;

    @NonNull
    public final TextView tvTitle;

    /**
     * Takes the views as given without checks; bind is the path that makes sure none is missing.
     */
    public ActivityAttentionTtBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout topBar, @NonNull Button imgBack, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.topBar = topBar;
        this.imgBack = imgBack;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAttentionTtBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAttentionTtBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the layout's own root, which bind needs; attaching
        // is done separately by addView.
        View root = inflater.inflate(R.layout.activity_attention_tt, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAttentionTtBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.top_bar;
            LinearLayout topBar = rootView.findViewById(id);
            if (topBar == null) {
                break missingId;
            }

            id = R.id.img_back;
            Button imgBack = rootView.findViewById(id);
            if (imgBack == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a LinearLayout; any other root type fails here
            // with ClassCastException.
            return new ActivityAttentionTtBinding((LinearLayout) rootView, topBar, imgBack, tvTitle);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
