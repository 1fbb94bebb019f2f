/*
 * Event carrying a deep-link action, posted by DepthLinkActivity when the link's path is "buy".
 */
package com.obbevel.mygold.buy;

import androidx.annotation.Keep;

@Keep
public class BuyEvent {
    public BuyEvent(String action) {
        this.action = action;
    }

    public String action;
}
