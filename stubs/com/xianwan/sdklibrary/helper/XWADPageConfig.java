// Stand-in for the Xianwan task wall (com.xianwan) XWADPageConfig: the wall's settings for one user.
package com.xianwan.sdklibrary.helper;

public class XWADPageConfig {
    /**
     * Every setter ignores its value and build() returns an empty config; the real builder keeps
     * these settings for the wall.
     */
    public static class Builder {
        public Builder(String userId) { }

        public Builder pageType(int type) { return this; }
        public Builder actionBarBgColor(String color) { return this; }
        public Builder actionBarBackImageRes(int res) { return this; }
        public Builder setActionBarCloseImageRes(int res) { return this; }
        public Builder actionBarTitle(String title) { return this; }
        public Builder actionBarTitleColor(String color) { return this; }
        public Builder msaOAID(String oaid) { return this; }
        public Builder setNoBottomTab(boolean noTab) { return this; }
        public Builder setShowFloatMenu(boolean show) { return this; }
        public Builder advertID(String advertId) { return this; }
        public XWADPageConfig build() { return new XWADPageConfig(); }
    }
}
