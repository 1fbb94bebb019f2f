// Stand-in for the Xianwan task wall (com.xianwan) XWPageFragment: the wall as a tab, an empty Fragment.
package com.xianwan.sdklibrary.page;

import androidx.fragment.app.Fragment;
import com.xianwan.sdklibrary.helper.XWADPageConfig;

public class XWPageFragment extends Fragment {
    public static XWPageFragment newInstance(XWADPageConfig config) { return new XWPageFragment(); }
}
