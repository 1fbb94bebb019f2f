// Stand-in for Kuaishou (com.kwad.sdk) KSTubeParam: settings of a tube page (the free episodes count).
package com.kwad.sdk.api.tube;

public class KSTubeParam {
    private int freeEpisodeCount;

    public static KSTubeParam obtain() { return new KSTubeParam(); }

    public int freeEpisodeCount() { return freeEpisodeCount; }

    public KSTubeParam setFreeEpisodeCount(int count) { freeEpisodeCount = count; return this; }
    /**
     * This setter and the ones below ignore their values here, where the SDK applies them to its
     * page.
     */
    public KSTubeParam setUnlockEpisodeCount(int count) { return this; }
    public KSTubeParam setDisableUnLockTipDialog(boolean disable) { return this; }
    public KSTubeParam setShowTitleBar(boolean show) { return this; }
    public KSTubeParam setHideDetailTitleBar(boolean hide) { return this; }
    public KSTubeParam setHideDetailBottomTitle(boolean hide) { return this; }
    public KSTubeParam setHideDetailBottomDesc(boolean hide) { return this; }
    public KSTubeParam setDisableShowTubePanelEntry(boolean disable) { return this; }
    public KSTubeParam setDetailPageMode(int mode) { return this; }
}
