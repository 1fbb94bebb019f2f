// Stand-in for DP drama content (com.bytedance.sdk.dp) IDPDramaListener: the events of a drama detail page (no-op defaults).
package com.bytedance.sdk.dp;

import java.util.List;
import java.util.Map;

public abstract class IDPDramaListener {
    public interface Callback {
        void onDramaRewardArrived();
    }

    public boolean isNeedBlock(DPDrama drama, int index, Map<String, Object> map) { return false; }
    public void showAdIfNeeded(DPDrama drama, Callback callback, Map<String, Object> map) { }
    public void onDPPageChange(int index, Map<String, Object> map) { }
    public void onDramaSwitch(Map<String, Object> map) { }
    public void onDPRequestStart(Map<String, Object> map) { }
    public void onDPRequestSuccess(List<Map<String, Object>> list) { }
    public void onDPRequestFail(int code, String msg, Map<String, Object> map) { }
    public void onDPVideoPlay(Map<String, Object> map) { }
    public void onDPVideoPause(Map<String, Object> map) { }
    public void onDPVideoContinue(Map<String, Object> map) { }
    public void onDPVideoOver(Map<String, Object> map) { }
    public void onDPVideoCompletion(Map<String, Object> map) { }
    public void onDPClose() { }
}
