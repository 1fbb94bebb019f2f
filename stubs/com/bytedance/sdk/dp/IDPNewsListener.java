// Stand-in for DP drama content (com.bytedance.sdk.dp) IDPNewsListener: the events of the news page (no-op defaults).
package com.bytedance.sdk.dp;

import java.util.List;
import java.util.Map;

public abstract class IDPNewsListener {
    public void onDPRefreshFinish() { }
    public void onDPRequestSuccess(List<Map<String, Object>> list) { }
    public void onDPNewsItemClick(Map<String, Object> map) { }
    public void onDPNewsDetailEnter(Map<String, Object> map) { }
    public void onDPNewsDetailExit(Map<String, Object> map) { }
    public void onDPVideoPlay(Map<String, Object> map) { }
    public void onDPVideoPause(Map<String, Object> map) { }
    public void onDPVideoContinue(Map<String, Object> map) { }
    public void onDPVideoOver(Map<String, Object> map) { }
}
