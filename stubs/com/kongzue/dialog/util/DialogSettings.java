// Stand-in for Kongzue DialogV3's DialogSettings (com.kongzue.dialog; settings), written from the callers.
package com.kongzue.dialog.util;

public class DialogSettings {
    public enum STYLE {
        STYLE_IOS
    }
}
