/*
 * Holds an ID and a text, both set once by the constructor, with getters and no setters. toString
 * joins them as ID, colon, text, so ID 7 with "Ready" gives "7:Ready".
 */
package org.valletia.client.gtc;

public class Message {

    private long   messageID = 0;
    private String messageText = "";

    public Message(long msgID, String msgText) {
        messageID   = msgID;
        messageText = msgText;
    }

    public long getMessageID() {
        return messageID;
    }

    public String getMessageText() {
        return messageText;
    }

    @Override
    public String toString() {
        return new StringBuffer().append(this.getMessageID()).append(":").append(this.getMessageText()).toString();
    }

}
