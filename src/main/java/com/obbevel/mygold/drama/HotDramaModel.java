/*
 * Answer of getDramaLeaderboard; rankStyle is an int, the other header values are strings, and
 * @Keep preserves all field names through shrinking.
 */
package com.obbevel.mygold.drama;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The drama leaderboard: its header texts, style and the ranked dramas.
 */
@Keep
public class HotDramaModel {
    public String rankTitle;
    public String rankSubTitle;
    public String rankSubAction;
    public int rankStyle;
    public String listTitle;
    public List<DramaItem> list;
}
