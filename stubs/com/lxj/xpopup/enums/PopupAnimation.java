// Stand-in for XPopup's PopupAnimation (com.lxj.xpopup.enums), written from the callers.
package com.lxj.xpopup.enums;

/**
 * XPopup's enum has many more animations; only these two exist here.
 */
public enum PopupAnimation {
    NoAnimation,
    ScaleAlphaFromCenter
}
