/*
 * Carries one banner drama and turns its identity into a string map for reporting.
 */
package com.obbevel.mygold.buy;

import androidx.annotation.Keep;

import java.util.HashMap;

/**
 * One drama of the discount dialog's banner. id and src name the drama whose details fill
 * title, desc and image.
 */
@Keep
public class DramaBannerModel {
    public String id;
    public String src;
    public String title;
    public String desc;
    public String image;

    /** Report values of this banner page. */
    public HashMap<String, String> getHashMap() {
        // Null fields become empty strings, so the map never holds null values; desc and image are
        // not reported.
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id == null ? "" : id);
        map.put("src", src == null ? "" : src);
        map.put("title", title == null ? "" : title);
        return map;
    }
}
