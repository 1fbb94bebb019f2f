// Stand-in for the Xianwan task wall (com.xianwan) XWADPageConfig: the wall's settings for one user.
package com.xianwan.sdklibrary.helper;

public class XWADPageConfig {
    private final String userId;
    private String advertId;

    private XWADPageConfig(String userId) { this.userId = userId; }

    public static class Builder {
        private final XWADPageConfig config;

        public Builder(String userId) { config = new XWADPageConfig(userId); }

        public Builder pageType(int type) { return this; }
        public Builder actionBarBgColor(String color) { return this; }
        public Builder actionBarBackImageRes(int res) { return this; }
        public Builder setActionBarCloseImageRes(int res) { return this; }
        public Builder actionBarTitle(String title) { return this; }
        public Builder actionBarTitleColor(String color) { return this; }
        public Builder msaOAID(String oaid) { return this; }
        public Builder setNoBottomTab(boolean noTab) { return this; }
        public Builder setShowFloatMenu(boolean show) { return this; }
        public Builder advertID(String advertId) { config.advertId = advertId; return this; }
        public XWADPageConfig build() { return config; }
    }
}
