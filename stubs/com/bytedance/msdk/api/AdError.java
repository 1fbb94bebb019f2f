// Stand-in for GroMore (com.bytedance.msdk) AdError: a code and a message.
package com.bytedance.msdk.api;

public class AdError {
    public final int code;
    public final String message;

    public AdError(int code, String message) { this.code = code; this.message = message; }

    @Override
    public String toString() { return "AdError{code=" + code + ", msg=" + message + "}"; }
}
