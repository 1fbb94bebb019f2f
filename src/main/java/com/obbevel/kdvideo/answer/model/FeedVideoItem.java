/*
 * Plain data for one feed entry, filled from the server, with clickAnswerItem as the only field
 * the app changes.
 */
package com.obbevel.kdvideo.answer.model;

import java.util.List;

/**
 * One video of the answer-video feed with its question and two answer options. clickAnswerItem
 * is local state: -1 until the user picks an answer.
 */
public class FeedVideoItem {
    public String vid;
    public String rid;
    public String key;
    public String type;
    public String video;
    public String img;
    public String question;
    public List<String> options;
    public int guideIdx;
    public int delayShowAnswer;
    public boolean showAdIcon;
    public boolean showFinger;
    /**
     * Starts at -1, so an item freshly read from the server counts as unanswered.
     */
    public int clickAnswerItem = -1;
}
