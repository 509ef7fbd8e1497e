/*
 * Immutable message holding an int tag, a string tag and an Object payload, all set once in the
 * constructor; receivers must cast getMessageData to its real type.
 */
package com.obmemex.sdklibrary.event;

public class EventMessage {
    private int tag;
    private String messageTag;
    private Object messageData;

    public EventMessage(int tag, String messageTag, Object messageData) {
        this.tag = tag;
        this.messageTag = messageTag;
        this.messageData = messageData;
    }

    public int getTag() {
        return tag;
    }

    public String getMessageTag() {
        return messageTag;
    }

    public Object getMessageData() {
        return messageData;
    }
}
