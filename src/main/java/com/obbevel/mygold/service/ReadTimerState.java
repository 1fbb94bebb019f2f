/*
 * Plain holder of the reading timer's state, with public fields and no logic; each field stays 0
 * or null until assigned.
 */
package com.obbevel.mygold.service;

/**
 * The reading timer's state as the server hands it out; it is sent back with the next report.
 */
public class ReadTimerState {
    public int status;
    public int ver;
    public int pos;
    public int cycle;
    public int amount;
    public int balance;
    public String note;
    public String message;
    public String redpackId;
    public int adMode;
    public String adCode;
}
