/*
 * Plain data holder. Prices are kept as text, while default_package_id and countdown are ints, so
 * only those two default to 0.
 */
package com.obbevel.mygold.buy;

import androidx.annotation.Keep;

/**
 * The retain dialog shown when leaving the buy page: prices, countdown and the package it sells.
 */
@Keep
public class RetainModel {
    public String title;
    public String button;
    public String oldPrice;
    public String newPrice;
    public String reductionPrice;
    public int default_package_id;
    public String pay_method;
    public int countdown;
    public String dialog_cancel_text;
    public String action;
}
