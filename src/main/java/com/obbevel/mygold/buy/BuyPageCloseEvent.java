/*
 * Event holding a single isVip flag, set in its constructor.
 */
package com.obbevel.mygold.buy;

import androidx.annotation.Keep;

@Keep
public class BuyPageCloseEvent {
    public boolean isVip;
    public BuyPageCloseEvent(boolean isVip) {
        this.isVip = isVip;
    }
}
