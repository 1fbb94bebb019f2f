/*
 * One dialog button: type 0 or 1 picks its slot, time drives the countdown, and action decides
 * what a click does.
 */
package com.obbevel.mygold.buy;

import androidx.annotation.Keep;

@Keep
public class ButtonModel {
    public String title;
    public String desc;
    public int type;
    public int time;
    public String action;
}
