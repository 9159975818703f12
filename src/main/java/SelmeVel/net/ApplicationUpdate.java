package SelmeVel.net;

/**
 * Holds all the info about an app update
 */
public class ApplicationUpdate {
	/**
	 * All fields start null until assigned; nothing here checks them.
	 */
	public String version;
	public String jadUrl;
	public String jarUrl;	
	public String archiveURL;
}
