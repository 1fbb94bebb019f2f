/*
 * Plain data for one entry of the withdraw page's top list.
 */
package com.obbevel.kdvideo.answer.model;

/**
 * One task of the withdraw page's top list.
 */
public class WithdrawTopModel {
    public String title;
    public String desc;
    public String button;
    public int progress;
    public long ttl;
}
