/*
 * Row of the invite income list; getItemType turns the record flag into the adapter view type, 1
 * for a friend entry and 0 for the row made with false.
 */
package com.obbevel.kdvideo.invite.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One invited friend and the reward for them (item type 1), or the trailing "invite more" row
 * (item type 0, made with false).
 */
public class IncomeBreakdownModel implements MultiItemEntity {
    public String inviteUserHeadUrl;
    public String inviteName;
    public String inviteTime;
    public String inviteReward;
    /**
     * Gson skips transient fields, so rows parsed from JSON keep the default true and count as
     * friend entries.
     */
    public transient boolean record = true;

    public IncomeBreakdownModel() {
    }

    public IncomeBreakdownModel(boolean record) {
        this.record = record;
    }

    @Override
    public int getItemType() {
        return record ? 1 : 0;
    }
}
