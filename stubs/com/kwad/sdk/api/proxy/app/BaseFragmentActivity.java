// Stand-in for Kuaishou (com.kwad.sdk) BaseFragmentActivity: the SDK's own activities (never started here).
package com.kwad.sdk.api.proxy.app;

import androidx.fragment.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
    public static class EpisodeDetailActivity extends BaseFragmentActivity { }
}
