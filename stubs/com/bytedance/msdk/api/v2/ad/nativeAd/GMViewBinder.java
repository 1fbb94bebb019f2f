// Stand-in for GroMore (com.bytedance.msdk) GMViewBinder: the view ids of a native ad layout.
package com.bytedance.msdk.api.v2.ad.nativeAd;

public class GMViewBinder {
    public int mediaViewId;

    public static class Builder {
        private final GMViewBinder binder = new GMViewBinder();

        public Builder(int layoutId) { }

        /**
         * Only the media view id is kept here, while GroMore's builder also keeps these ids and
         * the layout id.
         */
        public Builder titleId(int id) { return this; }
        public Builder descriptionTextId(int id) { return this; }
        public Builder callToActionId(int id) { return this; }
        public Builder iconImageId(int id) { return this; }
        public Builder logoLayoutId(int id) { return this; }
        public Builder mainImageId(int id) { return this; }
        public Builder mediaViewIdId(int id) { binder.mediaViewId = id; return this; }
        public Builder sourceId(int id) { return this; }
        public GMViewBinder build() { return binder; }
    }
}
