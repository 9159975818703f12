/*
 * Builds the application's ribbon of icons and keeps it matched to the parent canvas's online
 * state. initialise reads that state from the canvas, creates every icon either way, and adds only
 * the offline-capable ones when the state is false. setOnlineState later inserts or removes the
 * three online-only icons. As the FormEventListener of most icons, the ribbon turns their open and
 * close events into calls on the canvas, such as stopping and restarting the footprint manager.
 */
package com.fentarel.ui;

import com.fentarel.ui.ribbon.FormEventListener;
import com.fentarel.ui.ribbon.Ribbon;
import com.fentarel.ui.ribbon.RibbonIcon;
import com.fentarel.ui.ribbon.breadcrumbs.BreadCrumbsIcon;
import com.fentarel.ui.ribbon.footprints.FootprintsIcon;
import com.fentarel.ui.ribbon.friends.FriendsIcon;
import com.fentarel.ui.ribbon.notifications.NotificationsIcon;
import com.fentarel.ui.ribbon.photos.PhotoIcon;
import com.fentarel.ui.ribbon.settings.SettingsIcon;
import com.fentarel.ui.ribbon.trips.TripsIcon;

// A FentarelRibbon lets you switch between various parts of the Fentarel application

public class FentarelRibbon extends Ribbon implements FormEventListener
{
	/**
	 * Starts true but is overwritten in initialise; while it is false the getters for online-only
	 * icons return null.
	 */
	private boolean onlineState = true;

	FootprintsIcon footprintsIcon;
	FriendsIcon friendsIcon;
	TripsIcon tripsIcon;
	NotificationsIcon notificationIcon;
	BreadCrumbsIcon breadCrumbsIcon;
	RibbonIcon search;
	PhotoIcon photosIcon;
	SettingsIcon settingsIcon;

	FentarelCanvas parent = null;

	public FentarelRibbon(FentarelCanvas parent)
	{
		super(parent);
		this.parent = parent;
	}

	public void initialise()
	{
		// Must be read before any icon is built, since it decides which icons are added and is
		// handed to the footprints icon.
		onlineState = parent.getOnlineState();

		// The footprints icon is always added first, even when offline.
		footprintsIcon = new FootprintsIcon(this, onlineState);
		footprintsIcon.initialise();
		footprintsIcon.setFormEventListener(this);
		addIcon(footprintsIcon);

		// Friends Icon
		friendsIcon = new FriendsIcon(this);		
		// Each icon is created and initialised even offline, so setOnlineState can later insert
		// the existing object instead of building a new one.
		friendsIcon.initialise();		
		if(onlineState) addIcon(friendsIcon);

		// Trips Icon
		tripsIcon = new TripsIcon(this);		
		tripsIcon.initialise();
		tripsIcon.setFormEventListener(this);		
		addIcon(tripsIcon);

		// Notifications Icon
		notificationIcon = new NotificationsIcon(this);
		notificationIcon.initialise();
		notificationIcon.setFormEventListener(this);
		if(onlineState) addIcon(notificationIcon);

		// BreadCrumbs Icon
		breadCrumbsIcon = new BreadCrumbsIcon(this);
		breadCrumbsIcon.initialise();
		breadCrumbsIcon.setFormEventListener(this);
		if(onlineState) addIcon(breadCrumbsIcon);

		// Photos Icon, the photos on the memory card are there offline too
		photosIcon = new PhotoIcon(this);
		photosIcon.initialise();
		photosIcon.setFormEventListener(this);
		addIcon(photosIcon);

		// Settings Icon, added also in offline mode
		{
			settingsIcon = new SettingsIcon(this);
			settingsIcon.initialise();
			addIcon(settingsIcon);
		}
		// Runs after every addIcon call, so the base ribbon initialises with the full icon list.
		super.initialise();
	}

	public void dispose()
	{
		// The base class is disposed first, while the icon references it may still use are intact.
		super.dispose();
		friendsIcon = null;
		tripsIcon = null;
		notificationIcon = null;
		search = null;
		photosIcon = null;
		settingsIcon = null;
		breadCrumbsIcon = null;
		parent = null;
	}

	// Get method to return the tripsIcon
	final public TripsIcon getTripsIcon()
	{
		return tripsIcon;
	}

	final public FootprintsIcon getFootprintsIcon()
	{
		return footprintsIcon;
	}

	final public SettingsIcon getSettingsIcon()
	{
		return settingsIcon;
	}

	final public FriendsIcon getFriendsIcon()
	{
		// Returns null offline even though the object exists, matching the fact that the icon is
		// not on the ribbon.
		return onlineState ? friendsIcon : null;
	}

	final public PhotoIcon getPhotosIcon()
	{
		return photosIcon;
	}

	final public NotificationsIcon getNotificationsIcon()
	{
		return onlineState ? notificationIcon : null;
	}

	final public BreadCrumbsIcon getBreadCrumbsIcon()
	{
		return onlineState ? breadCrumbsIcon : null;
	}

	//
	// Implementation of FormEventListener
	//

	public void closed(RibbonIcon icon)
	{
		// Icons are matched by reference against the fields, so an event from any other icon does
		// nothing.
		if(icon == footprintsIcon)
		{
			// Restart the FootprintManager
			if(!footprintsIcon.getFootprintPausedMode())
			{
				// Opening the footprints icon stops the manager; closing it restarts the manager
				// only when the icon is not in paused mode.
				parent.startFootprintManager();
			}
		}
		else if(icon == tripsIcon)
		{
			tripsIcon.close(0);
		}
	}

	public void opened(RibbonIcon icon)
	{
		System.out.println("FentarelRibbon: ribbonIcon opened");
		if(icon == footprintsIcon)
		{
			// Stop the FootprintManager
			parent.stopFootprintManager();
		}
		else if(icon == tripsIcon)
		{
			// Outside package mode, opening the trips icon loads nothing.
			if(tripsIcon.isInPackageMode())
			{
				parent.loadPackageList();
			}
		}
		else if(icon == photosIcon)
		{
			parent.loadImages();
		}
	}

	public void setOnlineState(boolean mode)
	{
		System.out.println("FentarelRibbon: setting online state to :" + mode);

		// Returning on an unchanged state keeps an icon from being inserted or removed twice.
		if (mode == onlineState ) return;
		if (mode)
		{
			// Add back all items in reverse order
			if (null != breadCrumbsIcon)	insertIcon(breadCrumbsIcon, 2);			
			if (null != notificationIcon)	insertIcon(notificationIcon, 2);
			if (null != friendsIcon) 		insertIcon(friendsIcon, 1);						
		}
		else
		{
			// going offline
			// Remove all online content
			if (null != friendsIcon) 		removeIcon(friendsIcon);
			if (null != notificationIcon)	removeIcon(notificationIcon);
			if (null != breadCrumbsIcon)	removeIcon(breadCrumbsIcon);
		}
		// Set only after the icons change, so the getters return the online icons once those icons
		// are on the ribbon.
		onlineState = mode;
	}
}
