/*
 * Holds shared images and fonts in static fields that the static initialiser fills once, when the
 * class is first used. Each image comes from a bundled resource; if loading throws IOException,
 * the stack trace is printed and a blank image of a fixed size is stored instead, so every image
 * field assigned here ends up holding an Image. The class cannot be instantiated, and all fields
 * are public and mutable, so any code can replace a value after loading.
 */
package com.fentarel.ui;

import com.fentarel.ui.fonts.FontClass;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class UIConstants
{

	/**
	 * A plain starting value that the static initialiser below does not touch.
	 */
	public static int	messagesCount	=	50;
	public static Image buttonImage		= null;
	public static Image menuLogo		= null;
	public static FontClass arialFont	= null;
	public static FontClass arial8Font	= null;
	public static FontClass arial5Font	= null;
	public static Image activeFootprints 	= null; 
	public static Image activeFriends		= null; 
	public static Image activeTrips			= null; 
	public static Image activeBreadcrumbs	= null; 	
	public static Image activeInbox			= null; 
	public static Image activeSettings		= null; 
	public static Image offlineFootprints	= null; 
	public static Image offlineTrips		= null; 
	public static Image offlineSettings		= null;  
	public static Image messagesActiveMenuItem = null;
	public static Image activeMenuItem			= null;
	public static Image V_FONT_GREY			= null;
	public static Image V_FONT_WHITE		= null;
	public static Image SERIF_FONT			= null;
	public static Image friendsActiveMenuItem	= null;
	
	
	// Initialise images
	static
	{
		// Only IOException is caught in this block, so any other exception from Init or an image
		// load escapes the static initialiser and the class fails to load.
		arialFont = new FontClass();
		
		arialFont.Init("Arial9");
			
		try{
			buttonImage =  Image.createImage("/res/active_submenu.png");						
		}catch(IOException e){
			// A blank 50 by 23 mutable image, which MIDP starts out all white, stands in when the
			// resource cannot be read.
			buttonImage =  Image.createImage(50,23);	
			e.printStackTrace();
		}
		
		try{
			menuLogo =  Image.createImage("/res/hummbatinyhead.png");						
		}catch(IOException e){
			menuLogo =  Image.createImage(24,24);
			e.printStackTrace();
		}
		
		// Initialise Icon Images
		try{
			activeFootprints = Image.createImage("/res/footprints.png");						
		}catch(IOException e){
			e.printStackTrace();
			// All the ribbon icon images, active and offline alike, fall back to the same 240 by
			// 27 blank size.
			activeFootprints = Image.createImage(240,27);
		}
		
		// Initialise Friends Icon Image
		try{
			activeFriends = Image.createImage("/res/friends.png");						
		}catch(IOException e){
			e.printStackTrace();
			activeFriends = Image.createImage(240,27);
		}
		
		//		Initialise Trips Image
		
		try{
			activeTrips = Image.createImage("/res/trips.png");						
		}catch(IOException e){
			e.printStackTrace();
			activeTrips = Image.createImage(240,27);
		}
	//	Initialise BreadCrumbs Image		
		
		try{
			activeBreadcrumbs = Image.createImage("/res/breadcrumbs.png");						
		}catch(IOException e){
			e.printStackTrace();
			activeBreadcrumbs = Image.createImage(240,27);
		}
		
//		Initialise Inbox Image		
		
		try{
			activeInbox = Image.createImage("/res/inbox.png");						
		}catch(IOException e){
			e.printStackTrace();
			activeInbox = Image.createImage(240,27);
		}
		
//		Initialise Settings	
	
		try{
			activeSettings = Image.createImage("/res/settings.png");						
		}catch(IOException e){
			e.printStackTrace();
			activeSettings = Image.createImage(240,27);
		}
		
		
		
		
	 /** Ribbon Icon Images for Offline Icons */ 
		
		
	    try{
	    offlineFootprints = Image.createImage("/res/offline_footprints.png");						
	}catch(IOException e){
		e.printStackTrace();
		offlineFootprints = Image.createImage(240,27);
	}
		
		try{
			offlineTrips = Image.createImage("/res/offline_trips.png");						
		}catch(IOException e){
			e.printStackTrace();
			offlineTrips = Image.createImage(240,27);
		}
		

		try{
			offlineSettings = Image.createImage("/res/offline_settings.png");						
		}catch(IOException e){
			e.printStackTrace();
			offlineSettings = Image.createImage(240,27);
		}
		
		// INITIALISE MENU ITEM IMAGES
		
		try{
			// Reads the same resource as activeMenuItem below, but as a separate Image and with a
			// 230 by 60 fallback instead of 187 by 25.
			messagesActiveMenuItem = Image.createImage("/res/active_list_item.png");						
		}catch(IOException e){
			e.printStackTrace();
			messagesActiveMenuItem = Image.createImage(230,60);
		}
		
	
		try{
			friendsActiveMenuItem = Image.createImage("/res/active_friends_list_item.png");						
		}catch(IOException e){
			e.printStackTrace();
			friendsActiveMenuItem = Image.createImage(230,60);
		}
		
//		 NO ICON MENU ITEM
		
		try{
			activeMenuItem = Image.createImage("/res/active_list_item.png");						
		}catch(IOException e){
			e.printStackTrace();
			activeMenuItem = Image.createImage(187 ,25);
		}
		
		
  // Font images.
		
		
		try{
			V_FONT_GREY 	= Image.createImage("/res/vfontgrey.png");						
		}catch(IOException e){
			e.printStackTrace();
			// The three font sheet images fall back to 125 by 25 blank images.
			V_FONT_GREY = Image.createImage(125,25);
		}
		
try{
			
			V_FONT_WHITE 	= Image.createImage("/res/vfontwhite.png");						
		}catch(IOException e){
			e.printStackTrace();
			V_FONT_WHITE = Image.createImage(125,25);
		}
		
		
		
		try{
			
		SERIF_FONT 	= Image.createImage("/res/seriffont.png");						
		}catch(IOException e){
			e.printStackTrace();
			SERIF_FONT = Image.createImage(125,25);
		}
		
	}

	/**
	 * Private so the class is reached only through its static members, any of which triggers the
	 * static block above on first access.
	 */
	private UIConstants(){
		// Don't Allow instantiations
	}

}
