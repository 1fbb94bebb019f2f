/*
 * Answer of getDramaFeedList; @Keep keeps its field names through code shrinking.
 */
package com.obbevel.mygold.drama;

import androidx.annotation.Keep;

import java.util.List;

/**
 * One page of the drama feed.
 */
@Keep
public class DramaFeedModel {
    public int rewardPd;
    public List<DramaItem> items;
}
