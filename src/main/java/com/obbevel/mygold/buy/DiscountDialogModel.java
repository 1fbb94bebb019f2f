/*
 * Holds the discount dialog data and converts its banner both ways between DramaBannerModel and
 * DramaItem. getDramaItemFromBanner yields items for loading, and translateModel writes the loaded
 * items back over dramas, so call them in that order.
 */
package com.obbevel.mygold.buy;

import androidx.annotation.Keep;

import com.obbevel.mygold.drama.DramaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The discount dialog: its texts, price buttons and a banner of dramas.
 */
@Keep
public class DiscountDialogModel {
    public int error;
    public String message;
    public boolean show;
    public String desc;
    public String descNum;
    public String explain;
    public String url;
    public String pay_method;
    public int default_package_id;
    public ArrayList<ButtonModel> buttons;
    public ArrayList<DramaBannerModel> dramas;

    /**
     * The banner's dramas as DramaItems (id and src, with what the banner already shows), for
     * DramaDetailLoader to fill in.
     */
    public List<DramaItem> getDramaItemFromBanner() {
        // Always returns a new list, empty when dramas is null; null banners are skipped, so the
        // result may be shorter than dramas.
        List<DramaItem> items = new ArrayList<>();
        if (dramas == null) {
            return items;
        }
        for (DramaBannerModel banner : dramas) {
            if (banner == null) {
                continue;
            }
            DramaItem item = new DramaItem();
            item.id = banner.id;
            item.src = banner.src;
            item.title = banner.title;
            // desc maps to introduce and image to coverImgUrl; translateModel maps them back the
            // same way, so a round trip keeps all five fields.
            item.introduce = banner.desc;
            item.coverImgUrl = banner.image;
            items.add(item);
        }
        return items;
    }

    /**
     * Rebuilds the banner from the loaded DramaItems; null keeps the banner as the server sent it.
     */
    public void translateModel(ArrayList<DramaItem> items) {
        if (items == null) {
            return;
        }
        // A fresh list replaces dramas, so an empty input empties the banner and null items drop
        // out.
        ArrayList<DramaBannerModel> banners = new ArrayList<>();
        for (DramaItem item : items) {
            if (item == null) {
                continue;
            }
            DramaBannerModel banner = new DramaBannerModel();
            banner.id = item.id;
            banner.src = item.src;
            banner.title = item.title;
            banner.desc = item.introduce;
            banner.image = item.coverImgUrl;
            banners.add(banner);
        }
        dramas = banners;
    }
}
