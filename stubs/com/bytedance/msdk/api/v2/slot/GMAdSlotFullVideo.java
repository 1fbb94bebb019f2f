// Stand-in for GroMore (com.bytedance.msdk) GMAdSlotFullVideo.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotFullVideo extends GMAdSlotBase { }
