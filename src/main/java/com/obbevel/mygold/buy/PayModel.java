/*
 * Plain holder of a pay choice; its fields are public and unchecked.
 */
package com.obbevel.mygold.buy;

import androidx.annotation.Keep;

/**
 * What to pay: pay method, price package and the page it was chosen from. Also read from the
 * JSON value of a "buy" action.
 */
@Keep
public class PayModel {
    public String pay_mode;
    public int package_id;
    public String from;

    /**
     * Leaves pay_mode and from null and package_id 0 until the fields are set.
     */
    public PayModel() {
    }

    public PayModel(String pay_mode, int package_id, String from) {
        this.pay_mode = pay_mode;
        this.package_id = package_id;
        this.from = from;
    }
}
