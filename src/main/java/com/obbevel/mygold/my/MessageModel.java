/*
 * A single public string field with no logic or checks.
 */
package com.obbevel.mygold.my;

/**
 * One message of the user's message list.
 */
public class MessageModel {
    public String message;
}
