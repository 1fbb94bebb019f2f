// Stand-in for GroMore (com.bytedance.msdk) GMAdConstant.
package com.bytedance.msdk.api.v2;

public class GMAdConstant {
    public enum AdIsReadyStatus { AD_IS_READY, AD_IS_NOT_READY }
}
