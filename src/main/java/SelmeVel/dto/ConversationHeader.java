/*
 * Holds the summary of one conversation and parses a capped list of them from
 * "<prefix>.<i>.<Field>" lines. It uses a forward-only cursor, so fields must arrive in the order
 * read here. Recipients are declared, but parseMessage leaves them null. getSender resolves the
 * sender by id through the app's friend list rather than from the parsed name.
 */
package SelmeVel.dto;

import SelmeVel.TourismRadioMIDlit;
import SelmeVel.util.Properties;

import com.fentarel.ui.UIConstants;

public class ConversationHeader {
	public long id = 0;
	public String subject = "";
	public long senderId = 0;
	public String senderName = "";
	public int creationTime = 0;
	public Recipient[] recipients = null;
	public String content = "";
	public boolean isRead = false;
	
	/**
	 * This is an inner, non-static class, so each instance needs an enclosing ConversationHeader.
	 */
	public class Recipient { 
		public long userId = 0;
		public long imageId = 0;
		public String recipientName = "";
	}

	public static ConversationHeader[] parseMessage(String prefix,String list) {
		try { 
			System.out.println("ConversationHeader: looking for: "+prefix+"._count");
			int tempcount = Integer.parseInt(Properties.getProperty(list,prefix+"._count"));
			// Reads at most UIConstants.messagesCount headers. If the reply reports 30 and the cap
			// is 20, only indexes 0 to 19 are parsed and the rest are ignored.
			int count = tempcount > UIConstants.messagesCount ? UIConstants.messagesCount : tempcount;

			ConversationHeader[] conversations = new ConversationHeader[count];
			System.out.println("Conversation: found "+count+" conversations");
			int pointsStart = 0;
			for(int i=0;i<count;i++) { 
				conversations[i] = new ConversationHeader();
				int firstnewline = -1;
				String ss = "";
				String loc = "";
				int tempIdx = -1;
				ss = prefix+"."+i+".ConversationId: ";
				tempIdx = list.indexOf(ss,pointsStart);
				if(tempIdx>-1) { 
					pointsStart = tempIdx;
					firstnewline = list.indexOf('\r',pointsStart);
					loc = list.substring(pointsStart+ss.length(),firstnewline);
					conversations[i].id = Long.parseLong(loc);
				}
				ss = prefix+"."+i+".CreatedOn: ";
				tempIdx = list.indexOf(ss,pointsStart);
				if(tempIdx>-1) { 
					pointsStart = tempIdx;
					firstnewline = list.indexOf('\r',pointsStart);
					loc = list.substring(pointsStart+ss.length(),firstnewline);
					conversations[i].creationTime = (int)Integer.parseInt(loc);
				}
				ss = prefix+"."+i+".Subject: ";
				tempIdx = list.indexOf(ss,pointsStart);
				if(tempIdx>-1) { 
					pointsStart = tempIdx;
					firstnewline = list.indexOf('\r',pointsStart);
					loc = list.substring(pointsStart+ss.length(),firstnewline);
					conversations[i].subject = loc;
				}
				
				ss = prefix+"."+i+".Sender.UserId: ";
				tempIdx = list.indexOf(ss,pointsStart);
				if(tempIdx>-1) { 
					pointsStart = tempIdx;
					firstnewline = list.indexOf('\r',pointsStart);
					loc = list.substring(pointsStart+ss.length(),firstnewline);
					conversations[i].senderId = Long.parseLong(loc);
				}

				ss = prefix+"."+i+".Sender.ImageId: ";
				tempIdx = list.indexOf(ss,pointsStart);
				if(tempIdx>-1) { 
					pointsStart = tempIdx;
					firstnewline = list.indexOf('\r',pointsStart);
					loc = list.substring(pointsStart+ss.length(),firstnewline);
				}

				ss = prefix+"."+i+".Sender.FullName: ";
				tempIdx = list.indexOf(ss,pointsStart);
				if(tempIdx>-1) { 
					pointsStart = tempIdx;
					firstnewline = list.indexOf('\r',pointsStart);
					loc = list.substring(pointsStart+ss.length(),firstnewline);
					conversations[i].senderName = loc;
				}
				
				ss = prefix+"."+i+".IsRead: ";
				tempIdx = list.indexOf(ss,pointsStart);
				if(tempIdx>-1) { 
					pointsStart = tempIdx;
					firstnewline = list.indexOf('\r',pointsStart);
					loc = list.substring(pointsStart+ss.length(),firstnewline);
					// Only the first character is checked, so "true" gives true and "false" gives
					// false. An empty value throws in charAt, and the whole list becomes null.
					conversations[i].isRead = loc.charAt(0) == 't' ? true : false;
				}

				System.out.println("Conversation: processed conversation "+i);
			}
			return conversations;
		} catch(Exception ex) { 
			ex.printStackTrace();
		}
		// Reached only after an exception; no partial array is returned.
		return null;
	}
	public Friend getSender() {
		// Looks the sender up by senderId; the senderName parsed above is not used here.
		return TourismRadioMIDlit.instance.getFriendById(senderId);
	}

}
