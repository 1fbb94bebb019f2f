/*
 * One lottery cell, usable directly by a multi-type adapter, which chooses the cell's layout from
 * itemType.
 */
package com.obbevel.kdvideo.answer.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One cell of the nine-grid lottery: item type 0 is a prize (title, icon or cash amount), type 1
 * the centre button.
 */
public class LuckyModel implements MultiItemEntity {
    public String title;
    public String icon;
    public String amount;
    public int itemType;
    public boolean isSelected;

    public LuckyModel() {
    }

    public LuckyModel(String title, String icon, String amount, int itemType) {
        this.title = title;
        this.icon = icon;
        this.amount = amount;
        this.itemType = itemType;
    }

    /**
     * The adapter calls this to pick a layout, so itemType must be 0 or 1 as described.
     */
    @Override
    public int getItemType() {
        return itemType;
    }
}
