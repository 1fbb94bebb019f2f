/*
 * Answer of getRongliangDramas; unlike GetDramasRes in ReadTimerBackend, its history and all lists
 * hold DramaItem rather than DramaInfo.
 */
package com.obbevel.mygold.drama.rongliang;

import androidx.annotation.Keep;

import com.obbevel.mygold.drama.DramaItem;

import java.util.List;

/**
 * One page of the Rongliang drama list with its types and the user's history.
 */
@Keep
public class GetRongLiangDramaModel {
    public int rewardPd;
    public List<String> types;
    public List<DramaItem> history;
    public List<DramaItem> all;
}
