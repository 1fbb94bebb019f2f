/*
 * Plain data holder for the renew explanation; items lists the time line nodes, each a
 * RenewTimeNodeModel.
 */
package com.obbevel.mygold.buy;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * Auto-renew explanation of a price package: title, time line, tips and the agreement link.
 */
@Keep
public class RenewInstructionsModel {
    public String title;
    public String button;
    public String tips;
    public String agreement_url;
    public ArrayList<RenewTimeNodeModel> items;
}
