/*
 * Answer of getRongliangDramasDetail, paged by its offset and limit; same shape as DramaFeedModel.
 */
package com.obbevel.mygold.drama.rongliang;

import androidx.annotation.Keep;

import com.obbevel.mygold.drama.DramaItem;

import java.util.List;

/**
 * One page of Rongliang drama episodes (or recommended dramas).
 */
@Keep
public class RongLiangDetailListModel {
    public int rewardPd;
    public List<DramaItem> items;
}
