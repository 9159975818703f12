/*
 * Wraps the raw login response text and answers questions about the user by looking up
 * "LoginResult" and "User.*" keys through Properties.getProperty on each call, with nothing parsed
 * or cached in advance.
 */
package SelmeVel.net;

import SelmeVel.util.Properties;

public class UserRecord {
	private String loginResult;
	public UserRecord(String loginResult) {
		this.loginResult=loginResult;
	}

	public String getStatus() {
		String status = Properties.getProperty(loginResult,"User.Status");
		// A missing status is returned as an empty string, so callers never receive null.
		if (status==null)
			return "";
		return status;
	}
	
	public boolean isLoggedIn() {
		if (this.loginResult==null)
			return false;
		String rs=Properties.getProperty(loginResult,"LoginResult");
		if (rs==null)
			return false;
		// Only a value beginning with lowercase "t", such as "true", counts as logged in. "True"
		// returns false.
		return rs.startsWith("t");
	}
	
	public String getUsername() {
		return Properties.getProperty(loginResult,"User.FullName");
	}
	
	public int getUserID() {
		// Throws NumberFormatException when UserId is missing or not numeric.
		return Integer.parseInt(Properties.getProperty(loginResult,"User.UserId"));
	}

	public boolean hasFacebookAccount() {
		String fbuserid=Properties.getProperty(loginResult,"User.FbUserId");
		if (fbuserid==null||fbuserid.length()==0)
			return false;
		return true;
	}

	public boolean publishStatusToFacebook() {
		String flags=Properties.getProperty(loginResult,"User.Flags");
		if (flags==null||flags.length()==0)
			return false;
		
		// A plain substring test on the Flags text, so any value containing the flag name counts
		// as set.
		return (flags.indexOf("PublishStatusToFacebook")>-1);
	}
	
	public boolean publishFootprintsToFacebook() {
		String flags=Properties.getProperty(loginResult,"User.Flags");
		if (flags==null||flags.length()==0)
			return false;
		
		return (flags.indexOf("PublishFootprintsToFacebook")>-1);
	}

	public String footprintPrivacySetting() {
		String publicity=Properties.getProperty(loginResult,"User.DefaultFootprintPublicity");
		
		System.out.println("UserRecord: footprintPrivacySetting: "+publicity);
		
		// A missing or empty setting falls back to "Private".
		if (publicity==null||publicity.length()==0)
			return "Private";
		return publicity;
	}
}
