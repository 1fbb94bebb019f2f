// Stand-in for DP drama content (com.bytedance.sdk.dp) IDPVideoSingleCardListener: the events of a video card (no-op defaults).
package com.bytedance.sdk.dp;

import java.util.List;
import java.util.Map;

public abstract class IDPVideoSingleCardListener {
    public void onDPClick(Map<String, Object> map) { }
    public void onDPClientShow(Map<String, Object> map) { }
    public void onDPPageStateChanged(DPPageState state) { }
    public void onDPRequestStart(Map<String, Object> map) { }
    public void onDPRequestSuccess(List<Map<String, Object>> list) { }
    public void onDPRequestFail(int code, String msg, Map<String, Object> map) { }
    public void onDPVideoPlay(Map<String, Object> map) { }
    public void onDPVideoPause(Map<String, Object> map) { }
    public void onDPVideoContinue(Map<String, Object> map) { }
    public void onDPVideoOver(Map<String, Object> map) { }
    public void onDPVideoCompletion(Map<String, Object> map) { }
    public void onDPClickAvatar(Map<String, Object> map) { }
    public void onDPClickAuthorName(Map<String, Object> map) { }
    public void onDPClickComment(Map<String, Object> map) { }
    public void onDPClickLike(boolean isLike, Map<String, Object> map) { }
}
