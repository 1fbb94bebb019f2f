/*
 * Plain pair of text fields, both null until set.
 */
package com.obbevel.mygold.buy;

import androidx.annotation.Keep;

/**
 * One date of the renew time line and what happens then.
 */
@Keep
public class RenewTimeNodeModel {
    public String date;
    public String desc;
}
