/*
 * Plain data for a lottery; optionList holds its cells as LuckyModel entries.
 */
package com.obbevel.kdvideo.answer.model;

import java.util.List;

/**
 * A lottery (wheel or nine-grid): its prizes, the centre button, what it needs and its reward ad.
 */
public class LotteryConfigModel {
    public boolean success;
    public String message;
    public String type;
    public String need;
    public String version;
    public String button;
    public String rewardAd;
    public List<LuckyModel> optionList;
}
