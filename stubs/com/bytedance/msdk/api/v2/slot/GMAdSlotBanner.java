// Stand-in for GroMore (com.bytedance.msdk) GMAdSlotBanner.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotBanner extends GMAdSlotBase { }
