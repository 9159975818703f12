/*
 * Groups four callbacks for conversation requests: creating one, adding to one, fetching a full
 * conversation and fetching header summaries. Each reports a success flag and status message, and
 * all but the add result also carry the returned data.
 */
package SelmeVel.net.Listeners;

import SelmeVel.dto.Conversation;
import SelmeVel.dto.ConversationHeader;

/**
 * Public interface providing call back methods for chat and social network functionality.
 */
public interface GetConversationsListener
{
     public void createConversationResult(boolean success, Conversation createdConversation, String statusMessage);
     public void addToConversationResult(boolean success, String statusMessage);
     public void getConversationResult(boolean success, Conversation conversation, String statusMessage);
     public void getConversationHeadersResult(boolean success, ConversationHeader[] headers, String statusMessage);
}
