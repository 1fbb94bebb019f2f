/*
 * Binds a layout with a ConstraintLayout root, a LoadImageView under img_status and a TextView
 * under tv_status. inflate creates a detached root, attaches it only when asked, and hands it to
 * bind. bind throws a NullPointerException naming the first id it cannot find.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

public final class ViewSeachStatusBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final LoadImageView imgStatus;

    /**
     * Holds the TextView found under R.id.tv_status; its field name drops the tv prefix.
     */
    @NonNull
    public final TextView status;

    public ViewSeachStatusBinding(@NonNull ConstraintLayout rootView,
            @NonNull LoadImageView imgStatus, @NonNull TextView tvStatus) {
        this.rootView = rootView;
        this.imgStatus = imgStatus;
        this.status = tvStatus;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewSeachStatusBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewSeachStatusBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout parameters here. The view is added below when attachToParent
        // is true, which then requires a non-null parent.
        View root = inflater.inflate(R.layout.view_seach_status, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewSeachStatusBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.img_status;
            LoadImageView imgStatus = rootView.findViewById(id);
            if (imgStatus == null) {
                break missingId;
            }

            id = R.id.tv_status;
            TextView tvStatus = rootView.findViewById(id);
            if (tvStatus == null) {
                break missingId;
            }

            // rootView must itself be a ConstraintLayout, so a root of another class throws a
            // ClassCastException here even when both children exist.
            return new ViewSeachStatusBinding((ConstraintLayout) rootView, imgStatus, tvStatus);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
