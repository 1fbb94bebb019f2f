// Stand-in for the Xianwan task wall (com.xianwan) XWADPage: the wall opens nothing.
package com.xianwan.sdklibrary.helper;

public class XWADPage {
    public static void jumpToAD(XWADPageConfig config) { }
}
