/*
 * Two public fields set once by the constructor and left writable; there is no no-argument
 * constructor.
 */
package com.obbevel.mygold.my;

/**
 * The state sent with a WeChat auth request; WeChat hands it back unchanged with the result.
 */
public class WxStateModel {
    public String page;
    public boolean bind;

    public WxStateModel(String page, boolean bind) {
        this.page = page;
        this.bind = bind;
    }
}
