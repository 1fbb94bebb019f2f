package com.obbevel.mygold.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Only holds the root view. Nothing here sets rootView, so a caller must assign it before getRoot
 * is used.
 */
public final class ViewVideoV2Binding implements ViewBinding {
  @NonNull
  public View rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
