/*
 * Plain holder: one constructor sets all four public fields, which stay writable afterwards.
 * imageResourceId is an int resource id that only means something against the app's own resources.
 */
package com.obbevel.mygold.permission;

/**
 * A permission to ask for, with the title, text and image of the explanation shown first.
 */
public class RequestPermissionModel {
    public String permissionName;
    public String permissionTipsTitle;
    public String permissionTipsDesc;
    public int imageResourceId;

    public RequestPermissionModel(String permissionName, String permissionTipsTitle, String permissionTipsDesc, int imageResourceId) {
        this.permissionName = permissionName;
        this.permissionTipsTitle = permissionTipsTitle;
        this.permissionTipsDesc = permissionTipsDesc;
        this.imageResourceId = imageResourceId;
    }
}
