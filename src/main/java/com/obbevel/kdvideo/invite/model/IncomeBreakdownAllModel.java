/*
 * Data holder for the invited-friend list; the JSON key list fills modelList, and completed maps
 * by field name.
 */
package com.obbevel.kdvideo.invite.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The invited friends with their rewards; completed when no more can be invited.
 */
public class IncomeBreakdownAllModel {
    public boolean completed;
    @SerializedName("list")
    public List<IncomeBreakdownModel> modelList;
}
