/*
 * Binds the views of one list-item layout (a StyledPlayerView plus several text labels, linear
 * containers and a Group) to typed final fields, so callers can reach them without repeated
 * lookups. inflate adds the layout's views directly into the given parent and then binds that
 * parent, so the parent itself becomes the root view. bind can also be called on a hierarchy that
 * is already built. It looks each id up once, in a fixed order, and stops at the first one it
 * cannot find.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.obbevel.jinmiao.R;

import java.util.Objects;

/**
 * bind builds an instance only after every lookup has succeeded, so a binding it returns never
 * holds a null field.
 */
public final class ItemRlRecommendVideoBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final LinearLayout addFollow;

  @NonNull
  public final Group bottomItems;

  @NonNull
  public final LinearLayout button;

  @NonNull
  public final TextView count;

  @NonNull
  public final LinearLayout countBox;

  @NonNull
  public final TextView countDesc;

  @NonNull
  public final TextView desc;

  @NonNull
  public final TextView desc2;

  @NonNull
  public final TextView dramaPos;

  @NonNull
  public final TextView title;

  @NonNull
  public final StyledPlayerView video;

  public ItemRlRecommendVideoBinding(@NonNull View rootView, @NonNull LinearLayout addFollow,
      @NonNull Group bottomItems, @NonNull LinearLayout button, @NonNull TextView count,
      @NonNull LinearLayout countBox, @NonNull TextView countDesc, @NonNull TextView desc,
      @NonNull TextView desc2, @NonNull TextView dramaPos, @NonNull TextView title,
      @NonNull StyledPlayerView video) {
    this.rootView = rootView;
    this.addFollow = addFollow;
    this.bottomItems = bottomItems;
    this.button = button;
    this.count = count;
    this.countBox = countBox;
    this.countDesc = countDesc;
    this.desc = desc;
    this.desc2 = desc2;
    this.dramaPos = dramaPos;
    this.title = title;
    this.video = video;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRlRecommendVideoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because the layout's views are attached to it and it becomes the
    // root. A null parent fails here with a NullPointerException whose message is parent.
    Objects.requireNonNull(parent, "parent");
    // With a non-null parent, the two-argument inflate attaches the layout's views to it. The
    // returned view is not kept, and the parent is bound instead.
    inflater.inflate(R.layout.item_rl_recommend_video, parent);
    return bind(parent);
  }

  @NonNull
  public static ItemRlRecommendVideoBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching. When any step breaks out of this block, id
    // therefore names the first view that was missing, in the order listed here.
    missingId: {
      id = R.id.addFollow;
      // If a view exists under this id but has another type, the cast throws ClassCastException
      // here instead of the missing-view error.
      LinearLayout addFollow = (LinearLayout) rootView.findViewById(id);
      if (addFollow == null) {
        break missingId;
      }

      id = R.id.bottom_items;
      Group bottomItems = (Group) rootView.findViewById(id);
      if (bottomItems == null) {
        break missingId;
      }

      id = R.id.button;
      LinearLayout button = (LinearLayout) rootView.findViewById(id);
      if (button == null) {
        break missingId;
      }

      id = R.id.count;
      TextView count = (TextView) rootView.findViewById(id);
      if (count == null) {
        break missingId;
      }

      id = R.id.count_box;
      LinearLayout countBox = (LinearLayout) rootView.findViewById(id);
      if (countBox == null) {
        break missingId;
      }

      id = R.id.count_desc;
      TextView countDesc = (TextView) rootView.findViewById(id);
      if (countDesc == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = (TextView) rootView.findViewById(id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.desc2;
      TextView desc2 = (TextView) rootView.findViewById(id);
      if (desc2 == null) {
        break missingId;
      }

      id = R.id.drama_pos;
      TextView dramaPos = (TextView) rootView.findViewById(id);
      if (dramaPos == null) {
        break missingId;
      }

      id = butterknife.R.id.title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.video;
      StyledPlayerView video = (StyledPlayerView) rootView.findViewById(id);
      if (video == null) {
        break missingId;
      }

      // This is reached only when all eleven lookups found their views.
      return new ItemRlRecommendVideoBinding(rootView, addFollow, bottomItems, button, count,
          countBox, countDesc, desc, desc2, dramaPos, title, video);
    }
    // getResourceName gives the full package:type/entry name, so a missing count view is reported
    // with a name ending in :id/count.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
