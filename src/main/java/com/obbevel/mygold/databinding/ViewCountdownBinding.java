/*
 * Binds a five-view layout, three ShapeTextViews and two TextViews, to fields, either after
 * inflating it into a required parent or from an existing root. bind looks the ids up in order and
 * throws a NullPointerException naming the first missing one.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.view.baseView.ShapeTextView;

import java.util.Objects;

public final class ViewCountdownBinding implements ViewBinding {
    @NonNull
    public final View rootView;

    /**
     * hour, minute and second hold the views found under tv_time_hour, tv_time_minute and
     * tv_time_second. The constructor receives them under those id-based names.
     */
    @NonNull
    public final ShapeTextView hour;

    @NonNull
    public final ShapeTextView minute;

    @NonNull
    public final ShapeTextView second;

    @NonNull
    public final TextView tvTimeTag1;

    @NonNull
    public final TextView tvTimeTag2;

    /**
     * The three time views share one type and are positional, so they must be passed as hour,
     * minute, second; a swap compiles but binds the wrong view.
     */
    public ViewCountdownBinding(@NonNull View rootView, @NonNull ShapeTextView tvTimeHour,
            @NonNull ShapeTextView tvTimeMinute, @NonNull ShapeTextView tvTimeSecond,
            @NonNull TextView tvTimeTag1, @NonNull TextView tvTimeTag2) {
        this.rootView = rootView;
        this.hour = tvTimeHour;
        this.minute = tvTimeMinute;
        this.second = tvTimeSecond;
        this.tvTimeTag1 = tvTimeTag1;
        this.tvTimeTag2 = tvTimeTag2;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Adds the layout to parent and binds parent itself, so the binding's root is parent. Calling
     * it twice on one parent adds the content twice.
     */
    @NonNull
    public static ViewCountdownBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.view_countdown, parent);
        return bind(parent);
    }

    @NonNull
    public static ViewCountdownBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.tv_time_hour;
            ShapeTextView tvTimeHour = rootView.findViewById(id);
            if (tvTimeHour == null) {
                break missingId;
            }

            id = R.id.tv_time_minute;
            ShapeTextView tvTimeMinute = rootView.findViewById(id);
            if (tvTimeMinute == null) {
                break missingId;
            }

            id = R.id.tv_time_second;
            ShapeTextView tvTimeSecond = rootView.findViewById(id);
            if (tvTimeSecond == null) {
                break missingId;
            }

            id = R.id.tv_time_tag_1;
            TextView tvTimeTag1 = rootView.findViewById(id);
            if (tvTimeTag1 == null) {
                break missingId;
            }

            id = R.id.tv_time_tag_2;
            TextView tvTimeTag2 = rootView.findViewById(id);
            if (tvTimeTag2 == null) {
                break missingId;
            }

            return new ViewCountdownBinding(rootView, tvTimeHour, tvTimeMinute, tvTimeSecond,
                    tvTimeTag1, tvTimeTag2);
        }
        // Reached only after a break. For example, a missing tv_time_tag_2, the last lookup, still
        // yields a message naming it by resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
