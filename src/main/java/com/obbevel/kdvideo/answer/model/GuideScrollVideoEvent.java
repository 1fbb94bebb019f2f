package com.obbevel.kdvideo.answer.model;

/**
 * Event: show the guide that asks the user to scroll to the next video.
 */
public class GuideScrollVideoEvent {
}
