/*
 * Plain event value: icon is an int, while the other fields are strings that stay null unless set.
 */
package com.obbevel.mygold.chat;

/**
 * A new chat message event for one room: the room, the text shown in the chat list and the time
 * (milliseconds, as text).
 */
public class ChatMessage {
    public String roomType;
    public String roomId;
    public String title;
    public String desc;
    public int icon;
    public String microtime;
}
