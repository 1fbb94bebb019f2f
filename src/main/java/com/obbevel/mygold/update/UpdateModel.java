/*
 * Plain holder with public fields; it has no behaviour and checks nothing.
 */
package com.obbevel.mygold.update;

/**
 * Answer of the update check: whether (and how) to update, the APK link and what changed.
 */
public class UpdateModel {
    public int updateStatus;
    public String downloadUrl;
    public String modifyContent;
}
