/*
 * Plain data; showAd tells the caller to show an ad next.
 */
package com.obbevel.kdvideo.answer.model;

/**
 * Answer to a video-viewed report: whether to show an ad next.
 */
public class ViewVideoReportModel {
    public boolean showAd;
}
