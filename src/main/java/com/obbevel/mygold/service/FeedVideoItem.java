/*
 * Item type shared by the feed calls, for example FeedsServiceBackend.getFeeds. All fields are
 * public and unchecked; most values, even stars, comment and duration, are strings, while like and
 * follow are ints and live is a boolean.
 */
package com.obbevel.mygold.service;

import java.util.List;

/**
 * One user video or post of the UGC feeds (video, or images when images is set).
 */
public class FeedVideoItem {
    public String key;
    public String rid;
    public String uid;
    public String author;
    public String avatar;
    public String title;
    public String tag;
    public String date;
    public String video;
    public String img;
    public String sImg;
    public String duration;
    public String stars;
    public String comment;
    public int like;
    public int follow;
    public boolean live;
    public String liveUrl;
    public List<UgcVideoServiceBackend.ImageItem> images;
}
