/*
 * Builds a conversation, with its members and messages, from a text reply whose keys all start
 * with a prefix given by the caller. parseConversation reads the conversation id, then passes the
 * same object to the member parser and then to the message parser. Each parser restarts its cursor
 * search from the start of the text. Members already in the app's friend list are reused as those
 * objects; the others are built from the reply. A failure in any step makes the final result null.
 */
package SelmeVel.dto;

import SelmeVel.TourismRadioMIDlit;
import SelmeVel.util.Properties;

import java.util.Vector;

public class Conversation {

	public long id;
	public Friend[] members = new Friend[0];
	public Vector messages = new Vector();

	public static Conversation parseConversation(String prefix,String list) {
		Conversation conv = new Conversation();
		try { 
			
			// The id is read only inside this member loop, so with a member count of zero it keeps
			// its default of 0. With several members, the same key is found again on each pass.
			int count = Integer.parseInt(Properties.getProperty(list,prefix+".Members._count"));
			conv.members = new Friend[count];
			int pointsStart = 0;
			for(int i=0;i<count;i++) { 
				conv.members[i] = new Friend();
			
				int firstnewline = -1;
				String ss = "";
				String loc = "";

				int tempIdx = -1;

				ss = prefix+".ConversationId: ";
				tempIdx = list.indexOf(ss,pointsStart);
				if(tempIdx>-1) { 
					pointsStart = tempIdx;
					firstnewline = list.indexOf('\r',pointsStart);
					loc = list.substring(pointsStart+ss.length(),firstnewline);
					conv.id = Long.parseLong(loc);
				}
			}
		} catch(Exception ex) { 
			ex.printStackTrace();
			return null;
		}

		// If the member step returns null, the message step fails on the null conversation and
		// also yields null.
		conv = parseConversationMembers(prefix,list,conv);
		conv = parseConversationMessages(prefix,list,conv);
		return conv;
	}

	private static Conversation parseConversationMembers(String prefix, String list, Conversation conv) {
		try { 
			
			int count = Integer.parseInt(Properties.getProperty(list,prefix+".Members._count"));
			// Replaces the array built in parseConversation, so each slot ends up holding either a
			// looked-up friend or a freshly parsed one.
			conv.members = new Friend[count];
			int pointsStart = 0;
			for(int i=0;i<count;i++) { 
				Friend newfriend = new Friend();
				int firstnewline = -1;
				String ss = "";
				String loc = "";
				int tempIdx = -1;
				ss = prefix+".Members."+i+".UserId: ";
				tempIdx = list.indexOf(ss,pointsStart);
				if(tempIdx>-1) { 
					pointsStart = tempIdx;
					firstnewline = list.indexOf('\r',pointsStart);
					loc = list.substring(pointsStart+ss.length(),firstnewline);
					newfriend.userid = (int)Integer.parseInt(loc);
				}
				// A known friend replaces the parsed one outright. Its image id and name then come
				// from the existing list, and the cursor does not move past those keys.
				Friend oldfriend = TourismRadioMIDlit.instance.getFriendById(newfriend.userid);
				if(oldfriend==null) { 
					System.out.println("Conversation: couldn't find "+newfriend.userid+" in old friend list");
					ss = prefix+".Members."+i+".User.ImageId: ";
					tempIdx = list.indexOf(ss,pointsStart);
					if(tempIdx>-1) { 
						pointsStart = tempIdx;
						firstnewline = list.indexOf('\r',pointsStart);
						loc = list.substring(pointsStart+ss.length(),firstnewline);
						newfriend.imageId = (int)Integer.parseInt(loc);
					}
					ss = prefix+".Members."+i+".User.FullName: ";
					tempIdx = list.indexOf(ss,pointsStart);
					if(tempIdx>-1) { 
						pointsStart = tempIdx;
						firstnewline = list.indexOf('\r',pointsStart);
						loc = list.substring(pointsStart+ss.length(),firstnewline);
						newfriend.fullname = loc;
					}
					conv.members[i] = newfriend;
				} else { 
					System.out.println("Conversation: found "+newfriend.userid+" in old friend list");
					conv.members[i] = oldfriend;
				}
			}
			return conv;
		} catch(Exception ex) { 
			ex.printStackTrace();
			return null;

		}
	}

	private static Conversation parseConversationMessages(String prefix, String list,Conversation conv) {

		try { 
			int count = Integer.parseInt(Properties.getProperty(list,prefix+".Messages._count"));
			int pointsStart = 0;
			// Each message is appended even when some of its keys are missing, keeping the default
			// field values. Messages are added to the vector the conversation already holds.
			for(int i=0;i<count;i++) { 
				MessageEntry me = new MessageEntry();
				int firstnewline = -1;
				String ss = "";
				String loc = "";
				int tempIdx = -1;
				ss = prefix+".Messages."+i+".ConversationMessageId: ";
				tempIdx = list.indexOf(ss,pointsStart);
				if(tempIdx>-1) { 
					pointsStart = tempIdx;
					firstnewline = list.indexOf('\r',pointsStart);
					loc = list.substring(pointsStart+ss.length(),firstnewline);
					me.messageId = Long.parseLong(loc);
				}
				ss = prefix+".Messages."+i+".ConversationId: ";
				tempIdx = list.indexOf(ss,pointsStart);
				if(tempIdx>-1) { 
					pointsStart = tempIdx;
					firstnewline = list.indexOf('\r',pointsStart);
					loc = list.substring(pointsStart+ss.length(),firstnewline);
					me.conversationId = Long.parseLong(loc);
				}
				ss = prefix+".Messages."+i+".UserId: ";
				tempIdx = list.indexOf(ss,pointsStart);
				if(tempIdx>-1) { 
					pointsStart = tempIdx;
					firstnewline = list.indexOf('\r',pointsStart);
					loc = list.substring(pointsStart+ss.length(),firstnewline);
					me.senderId = Long.parseLong(loc);
				}
				ss = prefix+".Messages."+i+".CreatedOn: ";
				tempIdx = list.indexOf(ss,pointsStart);
				if(tempIdx>-1) { 
					pointsStart = tempIdx;
					firstnewline = list.indexOf('\r',pointsStart);
					loc = list.substring(pointsStart+ss.length(),firstnewline);
					me.creationTime = (int)Integer.parseInt(loc);
				}
				ss = prefix+".Messages."+i+".Content: ";
				tempIdx = list.indexOf(ss,pointsStart);
				if(tempIdx>-1) { 
					pointsStart = tempIdx;
					firstnewline = list.indexOf('\r',pointsStart);
					loc = list.substring(pointsStart+ss.length(),firstnewline);
					me.content = loc;
				}
				conv.messages.addElement(me);
			}
			return conv;
		} catch(Exception ex) { 
			ex.printStackTrace();
			return null;

		}
	}
}
