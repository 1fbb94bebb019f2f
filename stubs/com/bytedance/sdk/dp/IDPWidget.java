// Stand-in for DP drama content (com.bytedance.sdk.dp) IDPWidget: a DP page as a Fragment.
package com.bytedance.sdk.dp;

import androidx.fragment.app.Fragment;

public interface IDPWidget {
    Fragment getFragment();
    int getCurrentDramaIndex();
    void setCurrentDramaIndex(int index);
    void refresh();
    void destroy();
}
