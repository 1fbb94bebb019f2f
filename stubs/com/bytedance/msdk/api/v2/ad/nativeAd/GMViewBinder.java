// Stand-in for GroMore (com.bytedance.msdk) GMViewBinder: the view ids of a native ad layout.
package com.bytedance.msdk.api.v2.ad.nativeAd;

public class GMViewBinder {
    public final int layoutId, titleId, descriptionTextId, callToActionId, iconImageId, logoLayoutId, mainImageId, mediaViewId, sourceId;

    private GMViewBinder(Builder b) {
        layoutId = b.layoutId; titleId = b.titleId; descriptionTextId = b.descriptionTextId; callToActionId = b.callToActionId;
        iconImageId = b.iconImageId; logoLayoutId = b.logoLayoutId; mainImageId = b.mainImageId; mediaViewId = b.mediaViewId; sourceId = b.sourceId;
    }

    public static class Builder {
        private final int layoutId;
        private int titleId, descriptionTextId, callToActionId, iconImageId, logoLayoutId, mainImageId, mediaViewId, sourceId;

        public Builder(int layoutId) { this.layoutId = layoutId; }

        public Builder titleId(int id) { titleId = id; return this; }
        public Builder descriptionTextId(int id) { descriptionTextId = id; return this; }
        public Builder callToActionId(int id) { callToActionId = id; return this; }
        public Builder iconImageId(int id) { iconImageId = id; return this; }
        public Builder logoLayoutId(int id) { logoLayoutId = id; return this; }
        public Builder mainImageId(int id) { mainImageId = id; return this; }
        public Builder mediaViewIdId(int id) { mediaViewId = id; return this; }
        public Builder sourceId(int id) { sourceId = id; return this; }
        public GMViewBinder build() { return new GMViewBinder(this); }
    }
}
