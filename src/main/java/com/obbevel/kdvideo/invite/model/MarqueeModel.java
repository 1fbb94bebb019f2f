/*
 * Holds one marquee line of the invite page: an avatar and a message.
 */
package com.obbevel.kdvideo.invite.model;

/**
 * One line of the invite marquee: who and what they got.
 */
public class MarqueeModel {
    public String avatar;
    public String message;
}
