/*
 * Holds one bullet-screen entry: an avatar string and its message text.
 */
package com.obbevel.kdvideo.barrage;

/**
 * One bullet-screen line: who and what.
 */
public class BarrageModel {
    public String avatar;
    public String message;
}
