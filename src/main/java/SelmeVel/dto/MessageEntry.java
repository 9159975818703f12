/*
 * Mutable record of one message in a conversation, with its sender.
 */
package SelmeVel.dto;

public class MessageEntry {

    public int creationTime;
    public Friend sender;
    public long senderId;
    public String content;
    public long conversationId;
    public long messageId;

}
