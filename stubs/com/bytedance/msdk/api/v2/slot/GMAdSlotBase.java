// Stand-in for GroMore (com.bytedance.msdk): the common part of the ad slots (extras, sound).
package com.bytedance.msdk.api.v2.slot;

import java.util.HashMap;
import java.util.Map;

abstract class GMAdSlotBase {
    protected final Map<String, Object> params = new HashMap<>();
    protected boolean muted;

    public Map<String, Object> getParams() { return params; }
    public boolean isMuted() { return muted; }
}
