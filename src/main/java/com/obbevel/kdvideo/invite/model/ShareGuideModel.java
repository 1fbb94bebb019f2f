/*
 * Data holder for the share guide, filled by field name: an enable flag plus the card's title,
 * button, red packet, action and corner texts.
 */
package com.obbevel.kdvideo.invite.model;

/**
 * The share guide of the invite page: a card and the red packet it promises.
 */
public class ShareGuideModel {
    public boolean enable;
    public String card_title;
    public String card_button;
    public String redpacket;
    public String action;
    public String button_text;
    public String corner_text;
}
