// Stand-in for X5 WebView (com.tencent.smtt) WebSettings: over android.webkit.WebSettings.
package com.tencent.smtt.sdk;

public class WebSettings {
    public static final int MIXED_CONTENT_COMPATIBILITY_MODE = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE;

    public enum LayoutAlgorithm { NORMAL, SINGLE_COLUMN, NARROW_COLUMNS }

    public enum PluginState { ON, ON_DEMAND, OFF }

    private final android.webkit.WebSettings s;

    WebSettings(android.webkit.WebSettings settings) { s = settings; }

    public void setJavaScriptEnabled(boolean b) { s.setJavaScriptEnabled(b); }
    public void setDomStorageEnabled(boolean b) { s.setDomStorageEnabled(b); }
    public void setAllowFileAccess(boolean b) { s.setAllowFileAccess(b); }
    public void setAppCacheEnabled(boolean b) { s.setAppCacheEnabled(b); }
    public void setAppCacheMaxSize(long size) { s.setAppCacheMaxSize(size); }
    public void setAppCachePath(String path) { s.setAppCachePath(path); }
    public void setDatabasePath(String path) { s.setDatabasePath(path); }
    public void setGeolocationEnabled(boolean b) { s.setGeolocationEnabled(b); }
    public void setGeolocationDatabasePath(String path) { s.setGeolocationDatabasePath(path); }
    public void setSavePassword(boolean b) { s.setSavePassword(b); }
    public void setSaveFormData(boolean b) { s.setSaveFormData(b); }
    public void setUseWideViewPort(boolean b) { s.setUseWideViewPort(b); }
    public void setLoadWithOverviewMode(boolean b) { s.setLoadWithOverviewMode(b); }
    public void setSupportZoom(boolean b) { s.setSupportZoom(b); }
    public void setBuiltInZoomControls(boolean b) { s.setBuiltInZoomControls(b); }
    public void setSupportMultipleWindows(boolean b) { s.setSupportMultipleWindows(b); }
    public void setMediaPlaybackRequiresUserGesture(boolean b) { s.setMediaPlaybackRequiresUserGesture(b); }
    public void setMixedContentMode(int mode) { s.setMixedContentMode(mode); }
    public void setLayoutAlgorithm(LayoutAlgorithm a) { s.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(a.name())); }
    public void setPluginState(PluginState p) { s.setPluginState(android.webkit.WebSettings.PluginState.valueOf(p.name())); }
}
