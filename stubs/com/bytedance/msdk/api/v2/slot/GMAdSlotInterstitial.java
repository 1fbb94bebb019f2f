// Stand-in for GroMore (com.bytedance.msdk) GMAdSlotInterstitial.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotInterstitial extends GMAdSlotBase { }
