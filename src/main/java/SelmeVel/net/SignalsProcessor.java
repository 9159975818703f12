/*
 * Parses a server response made of dotted "key: value" properties and hands each signal's data to
 * the FentarelCanvas given to the constructor. processSignals reads the signal count and
 * dispatches each signal by its Name: a status signal becomes a Friend update, a notifications
 * signal becomes an array of Notification objects added to the canvas, and a conversations signal
 * is parsed by ConversationHeader and replaces the canvas's conversation headers.
 * processNotifications and processConversationHeaders are public and take any key prefix, so they
 * can also be called directly. Notification handling also uses the static FentarelCanvas.instance
 * to re-enable user interaction, whether parsing succeeds or fails.
 */
package SelmeVel.net;

import SelmeVel.dto.ConversationHeader;
import SelmeVel.dto.Friend;
import SelmeVel.dto.Notification;
import SelmeVel.util.Properties;

import com.fentarel.ui.FentarelCanvas;

import javax.microedition.location.Coordinates;

/**
 * Routes each signal in a server response to FentarelCanvas by its Name. Notification fields are
 * read as "key: value" lines ending in '\r'.
 */
public class SignalsProcessor {
	/**
	 * Receives every parsed result; it stays null unless the constructor is given a canvas.
	 */
	FentarelCanvas fentarelCanvas=null;
	public SignalsProcessor(FentarelCanvas canvas){
		fentarelCanvas=canvas;
	}
	
	
	/**
	 * Signals are handled in index order from 0 to count-1, so a count of "3" processes signals 0,
	 * 1 and 2. A missing or non-numeric count makes Integer.parseInt throw NumberFormatException,
	 * which is not caught here.
	 */
	public void processSignals(String response) {
		System.out.println("SignalsProcessor: about to process response");
		
		String signalCount=Properties.getProperty(response, "Signals._count");
		int signalCountInt=Integer.parseInt(signalCount);
		
		System.out.println("SignalsProcessor: Got "+signalCountInt+" signals");
		
		for (int i=0; i<signalCountInt;i++){
			processSignal(i, response);
		}
	}
	
	/**
	 * The name is compared case-insensitively, so "Status" and "STATUS" both reach
	 * processStatusChanged. Any other name is skipped without an error.
	 */
	private void processSignal(int signal, String response) {
		String name=Properties.getProperty(response, "Signals."+signal+".Name");
		System.out.println("!!!!!!!!!!!!"+"name"+name);
		// A signal with no name is ignored rather than treated as an error.
		if (name==null||name.length()==0)
			return;
		
		if (name.equalsIgnoreCase("status")){
			System.out.println("!!!!!!!!!!!!"+"______________________________"+"name"+name);
			processStatusChanged(signal, response);
		}
		else if (name.equalsIgnoreCase("notifications")){
			processSignalNotifications(signal, response);
		}
		else if (name.equalsIgnoreCase("conversations"))
			
		{
			processSignalConversations(signal,response);
		}
		
	}

	/**
	 * Builds a Friend from the Signals.N.Data fields. UserId and ImageId must parse as integers,
	 * and any parse failure propagates to the caller.
	 */
	private void processStatusChanged(int signal, String response) {
		System.out.println("SignalsProcessor: processing status change");
		
		String userid=Properties.getProperty(response, "Signals."+signal+".Data.UserId");
		int userIdInt=Integer.parseInt(userid);
		
		
		String status=Properties.getProperty(response, "Signals."+signal+".Data.Status");
		
		String fullname=Properties.getProperty(response, "Signals."+signal+".Data.FullName");
		
		String locationString=Properties.getProperty(response, "Signals."+signal+".Data.CurrentLocation");
	
		// position is sent as "lat,lon"
		String loc=Properties.getProperty(response, "Signals."+signal+".Data.CurrentPosition");
		
		String imageIdString=Properties.getProperty(response, "Signals."+signal+".Data.ImageId");
		int imageId=Integer.parseInt(imageIdString);

		// Stays null when CurrentPosition is missing or empty, so the Friend then carries no
		// coordinates.
		Coordinates position=null;
		if (loc!=null&&loc.length()>0){
			// The value is split at its first comma: "52.37,4.89" gives latitude 52.37 and
			// longitude 4.89, with altitude fixed at 0. A value with no comma makes substring
			// throw.
			double lat=Double.parseDouble(loc.substring(0,loc.indexOf(',')));
			double lon=Double.parseDouble(loc.substring(loc.indexOf(',')+1));
			position=new Coordinates(lat, lon, (float) 0.0);
		}
		
		Friend friend=new Friend(); 
		friend.userid=userIdInt;
		friend.status=status;
		friend.fullname=fullname;
		friend.locationString=locationString;
		friend.position=position;
		friend.imageId=imageId;
		// The canvas receives a fresh Friend object on every status signal.
		fentarelCanvas.updateFriend(friend);
	}

	private void processSignalNotifications(int signal, String response) {
		System.out.println("SignalsProcessor: processing notifications");
		// Notification keys for signal N sit under "Signals.N.Data", for example
		// "Signals.2.Data.0.Type".
		String prefix="Signals."+signal+".Data";
		processNotifications(prefix,response);
		
	}

	private void processSignalConversations(int signal, String response){
		System.out.println("SignalsProcessor: processing conversations");
		String prefix="Signals."+signal+".Data";
		processConversationHeaders(prefix,response);
	}
	/**
	 * Parsing is left entirely to ConversationHeader.parseMessage. The result replaces the
	 * canvas's current headers instead of being merged with them.
	 */
	public void processConversationHeaders(String prefix,String response) {
		ConversationHeader[]conversations=ConversationHeader.parseMessage(prefix, response);
		fentarelCanvas.replaceConversationHeaders(conversations);
		
		
	}

	/**
	 * Reads at most 20 notifications under the prefix. Each field is located by searching the raw
	 * text for its full "key: " marker, and its value runs up to the next '\r'. A missing or
	 * non-numeric count throws before the try block is reached.
	 */
	public void processNotifications(String prefix,String response) {
		System.out.println("SignalsProcessor: about to process notifications");
		String notificationsCount=Properties.getProperty(response, prefix+"._count");
	
		int notificationsCountInt=Integer.parseInt(notificationsCount);
		
		// at most 20 notifications are processed
		notificationsCountInt=(notificationsCountInt>20)? 20:notificationsCountInt;
		
		// search position in the response, moves forward with each field found
		int pointsStart=0;
		
		// Any failure inside this block skips addNotifications, so none of the parsed
		// notifications reach the canvas, but user interaction is still re-enabled in the catch.
		try {
		// Every slot gets a Notification, even when none of its fields are found, so the canvas
		// never sees a null entry.
		Notification notifications[]=new Notification[notificationsCountInt];
		for (int i=0; i<notificationsCountInt;i++){
			Notification n=new Notification();
			int firstnewline=-1;
			String marker="";
			String value="";
			int tempIdx=-1;
			
			// The marker includes the trailing ": ", so the value starts just after it. For
			// example, with prefix "Signals.0.Data" the text "Signals.0.Data.3.NotificationId:
			// 42\r" yields 42.
			marker=prefix+"."+i+".NotificationId: ";
			// The search begins at pointsStart, so fields must appear in the order they are read
			// here. A field placed before the last one found is treated as absent.
			tempIdx=response.indexOf(marker, pointsStart);
			// If the marker is absent, the field keeps its default value and pointsStart does not
			// move.
			if (tempIdx>-1){
				// pointsStart moves to the start of the marker, not past the value, so the next
				// search covers the remaining text.
				pointsStart=tempIdx;
				// If no '\r' follows, indexOf returns -1 and substring throws, which ends the
				// whole batch through the catch block.
				firstnewline=response.indexOf('\r', pointsStart);
				value=response.substring(pointsStart+marker.length(),firstnewline);
				long notificationId=Long.parseLong(value);
				System.out.println("SignalsProcessor: notification notificationId:"+notificationId);
				n.notificationId=notificationId;
			}
			
			marker=prefix+"."+i+".UserId: ";
			tempIdx=response.indexOf(marker, pointsStart);
			if (tempIdx>-1){
				pointsStart=tempIdx;
				firstnewline=response.indexOf('\r', pointsStart);
				value=response.substring(pointsStart+marker.length(),firstnewline);
				long userId=Long.parseLong(value);
				System.out.println("SignalsProcessor: notification userId:"+userId);
				n.userid=userId;
			}
			
			marker=prefix+"."+i+".Type: ";
			tempIdx=response.indexOf(marker, pointsStart);
			if (tempIdx>-1){
				pointsStart=tempIdx;
				firstnewline=response.indexOf('\r', pointsStart);
				value=response.substring(pointsStart+marker.length(),firstnewline);
				String notificationType=value;
				System.out.println("SignalsProcessor: notification notificationType:"+notificationType);
				n.type=notificationType;
			}
			
			marker=prefix+"."+i+".HappenedOn: ";
			tempIdx=response.indexOf(marker, pointsStart);
			if (tempIdx>-1){
				pointsStart=tempIdx;
				firstnewline=response.indexOf('\r', pointsStart);
				value=response.substring(pointsStart+marker.length(),firstnewline);
				// HappenedOn is parsed as an int, unlike the id fields, which are parsed as long.
				// A value outside the int range throws.
				int happenedOn=Integer.parseInt(value); 
				System.out.println("SignalsProcessor: notification happenedOn:"+happenedOn);
				n.happenedOn=happenedOn;
			}
			
			marker=prefix+"."+i+".ParamUserId: ";
			tempIdx=response.indexOf(marker, pointsStart);
			if (tempIdx>-1){
				pointsStart=tempIdx;
				firstnewline=response.indexOf('\r', pointsStart);
				value=response.substring(pointsStart+marker.length(),firstnewline);
				long paramUserId=Long.parseLong(value);
				System.out.println("SignalsProcessor: notification ParamUserId:"+paramUserId);
				n.paramUserId=paramUserId;
			}
			
			marker=prefix+"."+i+".ParamUserImageId: ";
			tempIdx=response.indexOf(marker, pointsStart);
			if (tempIdx>-1){
				pointsStart=tempIdx;
				firstnewline=response.indexOf('\r', pointsStart);
				value=response.substring(pointsStart+marker.length(),firstnewline);
				long paramUserImageId=Long.parseLong(value);
				System.out.println("SignalsProcessor: notification ParamUserImageId:"+paramUserImageId);
				n.paramUserImageId=paramUserImageId;
			}
			
			marker=prefix+"."+i+".ParamUserGender: ";
			tempIdx=response.indexOf(marker, pointsStart);
			if (tempIdx>-1){
				pointsStart=tempIdx;
				firstnewline=response.indexOf('\r', pointsStart);
				value=response.substring(pointsStart+marker.length(),firstnewline);
				String paramUserGender=value;
				System.out.println("SignalsProcessor: notification ParamUserGender:"+paramUserGender);
				n.paramUserGender=paramUserGender;
			}
			
			marker=prefix+"."+i+".ParamUserName: ";
			tempIdx=response.indexOf(marker, pointsStart);
			if (tempIdx>-1){
				pointsStart=tempIdx;
				firstnewline=response.indexOf('\r', pointsStart);
				value=response.substring(pointsStart+marker.length(),firstnewline);
				String paramUserName=value;
				System.out.println("SignalsProcessor: notification ParamUserName:"+paramUserName);
				n.paramUserName=paramUserName;
			}
			
			marker=prefix+"."+i+".ParamGroupId: ";
			tempIdx=response.indexOf(marker, pointsStart);
			if (tempIdx>-1){
				pointsStart=tempIdx;
				firstnewline=response.indexOf('\r', pointsStart);
				value=response.substring(pointsStart+marker.length(),firstnewline);
				long paramGroupId=Long.parseLong(value);
				System.out.println("SignalsProcessor: notification paramGroupId:"+paramGroupId);
				n.paramGroupId=paramGroupId;
			}
			
			
			marker=prefix+"."+i+".ParamMapItemId: ";
			tempIdx=response.indexOf(marker, pointsStart);
			if (tempIdx>-1){
				pointsStart=tempIdx;
				firstnewline=response.indexOf('\r', pointsStart);
				value=response.substring(pointsStart+marker.length(),firstnewline);
				long paramMapItemId=Long.parseLong(value);
				System.out.println("SignalsProcessor: notification ParamMapItemId:"+paramMapItemId);
				n.paramMapItemId=paramMapItemId;
			}
			
			
			marker=prefix+"."+i+".ParamBreadcrumbId: ";
			tempIdx=response.indexOf(marker, pointsStart);
			if (tempIdx>-1){
				pointsStart=tempIdx;
				firstnewline=response.indexOf('\r', pointsStart);
				value=response.substring(pointsStart+marker.length(),firstnewline);
				long paramBreadcrumbId=Long.parseLong(value);
				System.out.println("SignalsProcessor: notification ParamBreadcrumbId:"+paramBreadcrumbId);
				n.paramBreadcrumbId=paramBreadcrumbId;
			}
			
			
			marker=prefix+"."+i+".ParamFootprintId: ";
			tempIdx=response.indexOf(marker, pointsStart);
			if (tempIdx>-1){
				pointsStart=tempIdx;
				firstnewline=response.indexOf('\r', pointsStart);
				value=response.substring(pointsStart+marker.length(),firstnewline);
				long paramFootprintId=Long.parseLong(value);
				System.out.println("SignalsProcessor: notification ParamFootprintId:"+paramFootprintId);
				n.paramFootprintId=paramFootprintId;
			}
			
			marker=prefix+"."+i+".ParamGroupName: ";
			tempIdx=response.indexOf(marker, pointsStart);
			if (tempIdx>-1){
				pointsStart=tempIdx;
				firstnewline=response.indexOf('\r', pointsStart);
				value=response.substring(pointsStart+marker.length(),firstnewline);
				String paramGroupName=value;
				System.out.println("SignalsProcessor: notification ParamMapItemName:"+paramGroupName);
				n.paramGroupName=paramGroupName;
			}
			
			marker=prefix+"."+i+".ParamMapItemName: ";
			tempIdx=response.indexOf(marker, pointsStart);
			if (tempIdx>-1){
				pointsStart=tempIdx;
				firstnewline=response.indexOf('\r', pointsStart);
				value=response.substring(pointsStart+marker.length(),firstnewline);
				String paramMapItemName=value;
				System.out.println("SignalsProcessor: notification ParamMapItemName:"+paramMapItemName);
				n.paramMapItemName=paramMapItemName;
			}
			
			marker=prefix+"."+i+".ParamBreadcrumbName: ";
			tempIdx=response.indexOf(marker, pointsStart);
			if (tempIdx>-1){
				pointsStart=tempIdx;
				firstnewline=response.indexOf('\r', pointsStart);
				value=response.substring(pointsStart+marker.length(),firstnewline);
				String paramBreadcrumbName=value;
				System.out.println("SignalsProcessor: notification ParamBreadcrumbName:"+paramBreadcrumbName);
				n.paramBreadcrumbName=paramBreadcrumbName;
			}
			
			marker=prefix+"."+i+".ParamFootprintName: ";
			tempIdx=response.indexOf(marker, pointsStart);
			if (tempIdx>-1){
				pointsStart=tempIdx;
				firstnewline=response.indexOf('\r', pointsStart);
				value=response.substring(pointsStart+marker.length(),firstnewline);
				String paramFootprintName=value;
				System.out.println("SignalsProcessor: notification ParamFootprintName:"+paramFootprintName);
				n.paramFootprintName=paramFootprintName;
			}
			
			
			marker=prefix+"."+i+".ParamFootprintPhotoDescription: ";
			tempIdx=response.indexOf(marker, pointsStart);
			if (tempIdx>-1){
				pointsStart=tempIdx;
				firstnewline=response.indexOf('\r', pointsStart);
				value=response.substring(pointsStart+marker.length(),firstnewline);
				String paramPhotoDescription=value;
				System.out.println("SignalsProcessor: notification ParamFootprintPhotoDescription:"+paramPhotoDescription);
				n.paramPhotoDescription=paramPhotoDescription;
			}
			
			
			marker=prefix+"."+i+".ParamString: ";
			tempIdx=response.indexOf(marker, pointsStart);
			if (tempIdx>-1){
				pointsStart=tempIdx;
				firstnewline=response.indexOf('\r', pointsStart);
				value=response.substring(pointsStart+marker.length(),firstnewline);
				String paramString=value;
				System.out.println("SignalsProcessor: notification ParamString:"+paramString);
				n.paramString=paramString;
			}
			
			
			marker=prefix+"."+i+".ParamFlags: ";
			tempIdx=response.indexOf(marker, pointsStart);
			if (tempIdx>-1){
				pointsStart=tempIdx;
				firstnewline=response.indexOf('\r', pointsStart);
				value=response.substring(pointsStart+marker.length(),firstnewline);
				String paramFlags=value;
				System.out.println("SignalsProcessor: notification ParamFlags:"+paramFlags);
				n.paramFlags=paramFlags;
			}
			// The slot is filled only after all fields have been tried, in the same index order as
			// the response.
			notifications[i]=n;
		}//for
		
		// The canvas receives the whole batch at once, and only after every notification has
		// parsed without error.
		fentarelCanvas.addNotifications(notifications);
		// Interaction is re-enabled only after the notifications have been added.
		FentarelCanvas.instance.allowUserInteraction();
		System.out.println("*****************************************************************************");
		
		}
		catch (Exception ex){
			// The exception path also re-enables interaction, so the UI is not left blocked after
			// a parse failure.
			FentarelCanvas.instance.allowUserInteraction();
			System.out.println("*****************************************************************************");
			ex.printStackTrace();
		}
	}

	
}
