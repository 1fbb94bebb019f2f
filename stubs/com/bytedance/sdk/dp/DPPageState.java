// Stand-in for DP drama content (com.bytedance.sdk.dp) DPPageState.
package com.bytedance.sdk.dp;

public enum DPPageState { ON_RESUME, ON_PAUSE, ON_STOP }
