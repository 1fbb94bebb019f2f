/*
 * EventBus message with an order's result; success and from decide which buy dialogs close, and
 * the dialog fields supply the follow-up text.
 */
package com.obbevel.mygold.buy;

import androidx.annotation.Keep;

@Keep
public class OrderStateEvent {
    public OrderStateEvent() {

    }

    public OrderStateEvent(boolean success, String from) {
        this.success = success;
        this.from = from;
    }

    public boolean success;
    public String from;
    public String dialogTitle;
    public String dialogDesc;
    public String dialogButton;
    public String dialogButtonAction;

}
