// Stand-in for GroMore (com.bytedance.msdk) GMAdSlotGDTOption: GDT video options (defaults).
package com.bytedance.msdk.api.v2.slot.paltform;

public class GMAdSlotGDTOption {
    /**
     * Fixed values here, while GroMore's option returns what its builder set.
     */
    public int getGDTAutoPlayPolicy() { return 0; }
    public boolean isGDTAutoPlayMuted() { return true; }
    public boolean isGDTDetailPageMuted() { return false; }
    public boolean isGDTEnableDetailPage() { return true; }
    public boolean isGDTEnableUserControl() { return false; }

    public static class Builder {
        public GMAdSlotGDTOption build() { return new GMAdSlotGDTOption(); }
    }
}
