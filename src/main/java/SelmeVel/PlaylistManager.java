package SelmeVel;

import SelmeVel.data.DataManager;
import SelmeVel.dto.GreaterLocationAdvert;
import SelmeVel.dto.PlayableShape;
import SelmeVel.dto.PlayableShapeRecord;
import SelmeVel.location.GPSListener;
import SelmeVel.media.PlayableState;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.location.Location;

/**
 * Keeps the priority-ordered playlist, which a background worker rebuilds on each GPS fix.
 * gpsLockObj hands positions to that worker. playlistLock guards itemplaylist, which is shared
 * with the change listener. recentlyPlayedList is guarded by its own monitor.
 */
public class PlaylistManager implements GPSListener, Runnable {
    /*
     * User Instance variables
     */
	Location currentLocation;
	final Vector itemplaylist = new Vector();
	final Vector recentlyPlayedList = new Vector();
	private boolean quit = false;
    private final Object gpsLockObj = new Object();
    private final Object playlistLock = new Object();

    private DataManager dataManager;
    private AdvertManager advertManager; //maintains the GRL advert frequency
    PlaylistChangeListener changeListener;
    
    /*
     * Constructor
     */
    public PlaylistManager(DataManager dataManager) {
        this.dataManager = dataManager;
        this.advertManager = new AdvertManager();
        // The worker starts before the constructor returns. changeListener may still be null on
        // its first pass, which notifyChangeListener tolerates.
        Thread t = new Thread(this);
        t.start();
    }
    
    /*
     * User Methods
     */
    public void addChangeListener(PlaylistChangeListener listener) {
        changeListener = listener;
        // The listener gets the live vector and its lock, not a copy. It must hold playlistLock
        // while reading, because refreshQueue mutates the vector under that lock.
        listener.setPlaylist(itemplaylist,playlistLock);
    }

    public void notifyChangeListener() {
        if (changeListener != null)
            changeListener.playlistChanged();
    }
    
    /**
     * Null or invalid fixes are dropped without waking the worker. The worker holds gpsLockObj for
     * a whole refresh, so this blocks until the worker is back in wait(), and the notify is not
     * lost.
     */
    public void setGPSPosition(Location pos) {
        if ((pos != null) && (pos.isValid())) {
            synchronized(gpsLockObj) {
                currentLocation = pos;
                if (!quit)
                    gpsLockObj.notify();
            }
        }
    }
    
    public void providerStateChanged(int newState) {}
    
    public void run()
    {
    	System.out.println("Thread started");
        // Each pass refreshes first, then waits. The first pass runs with currentLocation null, so
        // nothing is queued until the first valid fix. An interrupt just loops; quit is checked
        // after every wake-up.
        while (!quit)
        {
            synchronized (gpsLockObj)
            {
                if (dataManager.isValid())
                {
                    if ((currentLocation != null) && (currentLocation.isValid()))
                        refreshQueue();
                }
                else
                {
                    System.out.println("Data manager is not valid");
                }
                
                try {
                    // wait() releases gpsLockObj so setGPSPosition can store the next fix. Later
                    // fixes overwrite earlier ones, so only the latest position is used.
                    gpsLockObj.wait();
                }
                catch(InterruptedException ie) {}
            }
        }
    }

	private void refreshQueue() {
        System.out.println("PlaylistManager is trying to get playableitems");

        Vector newlist = dataManager.getPlayableItemsAt(currentLocation,15);

        // An empty result leaves the playlist untouched: nothing is expired or poisoned, and the
        // listener is not notified.
        if (newlist.size() == 0)
            return;
        
        // Both steps run under playlistLock so the listener never sees a half-updated list.
        synchronized(playlistLock) {
        	/*
        	 * First compare oldplaylist to newplaylist and remove any expired items
        	 */
            removeExpiredItems(newlist, itemplaylist);

        	/*
        	 * Second compare newplaylist to oldplaylist and add any new items.
        	 * Items found in the recently played list reuse that instance
        	 * instead of the newly created one.
        	 */
            addNewItems(newlist, itemplaylist);
        	
            System.out.println("---- Playlist ----");
        	Enumeration e = itemplaylist.elements();
        	while(e.hasMoreElements()) {
        	    System.out.println(e.nextElement());
        	}
            System.out.println("------------------");
        }
        // Called after playlistLock is released, so the listener can take the lock itself.
        notifyChangeListener();
	}

	/**
	 * Handles each old item whose identifier is missing from the new list: by state it is removed,
	 * kept or poisoned, and it is then recorded as recently played. Greater location adverts
	 * always count as missing.
	 */
	private void removeExpiredItems(Vector newplaylist, Vector oldplaylist )
    {
    	/*
    	 * In this method we look at each of the items in the CURRENT playlist (old)
    	 * to see if they have expired (if they no longer exist in the NEW playlist)
    	 * and keep a list of items that have been recently played
    	 */
    	
    	// Items are removed from itemplaylist (the old list) in the loop, so a copy is enumerated;
    	// otherwise the item after a removed one would be skipped.
    	Vector oldItems = new Vector(oldplaylist.size());
    	for (int i = 0; i < oldplaylist.size(); i++)
    		oldItems.addElement(oldplaylist.elementAt(i));
    	Enumeration oldPlaylistEnum = oldItems.elements();
    	
    	while(oldPlaylistEnum.hasMoreElements())
    	{
			boolean notFoundInNewList = true;
    		PlayableShape existingItem = (PlayableShape) oldPlaylistEnum.nextElement();
    		
    		//Greater location adverts are never matched against the new list
    		if (!(existingItem instanceof GreaterLocationAdvert)) {
	    		Enumeration newPlaylistEnum = newplaylist.elements();
	    		PlayableShape newItem;
				
	    		while(newPlaylistEnum.hasMoreElements())
	    		{
	    			newItem = (PlayableShape) newPlaylistEnum.nextElement();
	    			
	    			if (existingItem.getIdentifier() == newItem.getIdentifier()) {
	    				//We have found the current item in the newly created list, so don't get rid of it yet
	    				notFoundInNewList = false;
	    				break;
	    			}
	    		}
    		}
    					
			if (notFoundInNewList) {
				switch (existingItem.getState()) {
					/*
					 * We just got removed from the active queue in this refresh
					 */
					case PlayableState.NotStarted:
						if (existingItem.hasExpired()) {
							itemplaylist.removeElement(existingItem);
						}
						break;
						
					/*
					 * The PlayableItem has just been removed from the active queue, but is still playing
					 * so we must poison it and complete playing.
					 */
					case PlayableState.Started:
						existingItem.poison();
						// This returns from the whole method, not just the switch. The remaining
						// old items wait for the next refresh, and this item is not recorded as
						// recently played.
						return;
						
					/*
					 * The PlayableItem has just been stopped and removed from the active queue
					 * so let's see if it has expired yet. If so then we will remove it from the
					 * list.
					 */
					case PlayableState.Paused:
						if (existingItem.hasExpired()) {
							System.out.println("Removing (expired): " + existingItem);
							itemplaylist.removeElement(existingItem);
						}
						else {
							System.out.println("Not Removing: " + existingItem);
						}
						break;
					
					/*
					 * The PlayableItem has been within the expiration period for too long
					 * so get rid of it.
					 */
					case PlayableState.ReachedEnd:
						itemplaylist.removeElement(existingItem);
						break;
	
					/*
					 * Do nothing
					 */
					default:
						break;
				}
				
				/*
				 * Part 2 - keep this item in the recently played list, dropping the oldest entry
				 * when the list is at maximum size.
				 * The whole point of keeping this list is so that if the user gets close to a point again during the
				 * recentlyPlayed interval then this item will NOT be replayed
				 */
				boolean addToRecentlyPlayed = true;
				// Synchronized separately because removeItem, addItem and dispose also touch this
				// list.
				synchronized(recentlyPlayedList) {	
					Enumeration recentlyPlayedEnum = recentlyPlayedList.elements();
					
					while (recentlyPlayedEnum.hasMoreElements()) {
						PlayableShape recentlyPlayedItem = (PlayableShape) recentlyPlayedEnum.nextElement();
						if (existingItem.getIdentifier() == recentlyPlayedItem.getIdentifier()) {
							//Item is already in the recentlyPlayerdItem list so don't add it again
							existingItem = recentlyPlayedItem;
							addToRecentlyPlayed = false;
							break;
						}
					}
					
					if (addToRecentlyPlayed) {
						// First-in first-out eviction. With RecentlyPlayedItemListSize 20, the
						// 21st distinct item evicts the oldest entry.
						if (recentlyPlayedList.size() >= Settings.RecentlyPlayedItemListSize) {
							/*
							 * The recently played list has grown too big so we must get rid of an item
							 * assume that the first item in the list, the one that was inserted first
							 * on the list is gonna be the first to go
							 */
							PlayableShape itemToRemove = (PlayableShape) recentlyPlayedList.firstElement();
							/*
							 * Create it's record so that it can be regenerated later and added
							 * back into the correct location within the priority queue
							 */
							new PlayableShapeRecord(itemToRemove);

							recentlyPlayedList.removeElement(itemToRemove);
						}

						recentlyPlayedList.addElement(existingItem);
					}
				}
			}
    	}
    }
    
    /**
     * New items already in the playlist keep their old instance and lose any poison. Others reuse
     * a recently played instance, or restore their play status from the stored record. Greater
     * location adverts go into grlAdList, and at most one is queued per refresh.
     */
    private void addNewItems(Vector newplaylist, Vector oldplaylist )
    {
    	/*
    	 * In this method we look at each of the items in the NEW playlist to see if they are already
    	 * in the OLD playlist. If they are then the instance in the OLD playlist is kept (and unpoisoned).
    	 * If it is not then we will insert it into the correct location within the PQ 
    	 */
    	
    	Enumeration newPlaylistEnum = newplaylist.elements();
    	Vector grlAdList = new Vector();
    	
    	while(newPlaylistEnum.hasMoreElements())
    	{
    		PlayableShape newItem = (PlayableShape) newPlaylistEnum.nextElement();

    		boolean itemNotInCurrentPlaylist = true;
    		
    		//Flag for checking the currently playing playlist to see if the item is in it
    		Enumeration oldPlaylistEnum = oldplaylist.elements();
    		while(oldPlaylistEnum.hasMoreElements())
    		{
    			PlayableShape oldItem = (PlayableShape) oldPlaylistEnum.nextElement();
    			
    			if (newItem.getIdentifier() == oldItem.getIdentifier()) {
    				//The new item exists in the current playlist
    				itemNotInCurrentPlaylist = false;
    				// Cancels poison from an earlier refresh, for an item that left the area and
    				// came back while still playing.
    				if (oldItem.isPoisoned())
    					oldItem.unpoison();
    				break;
    			}
    		}
    		
    		if (itemNotInCurrentPlaylist) {
    			/*
    			 * This is where we check if the item being added from the new playlist
    			 * has been played recently and still exists in the recently played list
    			 */
    			synchronized(recentlyPlayedList) {
	    			Enumeration recentlyPlayedEnum = recentlyPlayedList.elements();
	    			
	    			boolean itemNotInRecentlyPlayedList = true;
	    			
	    			while (recentlyPlayedEnum.hasMoreElements()) {
	    				PlayableShape recentlyPlayedItem = (PlayableShape) recentlyPlayedEnum.nextElement();
	    				if (newItem.getIdentifier() == recentlyPlayedItem.getIdentifier()) {
	    					/*
	    					 * Yes this item has been played before, so replace the reference 
	    					 * to this new item with the reference to the recently played item
	    					 * so as not to create a whole new instance of PlayableShape
	    					 */
	    					newItem = recentlyPlayedItem;
	    					itemNotInRecentlyPlayedList = false;
	    					break;
	    				}
	    			}

	    			if (itemNotInRecentlyPlayedList) {
	    				/*
	    				 * We look in the database of expired items
	    				 */
	    				PlayableShapeRecord record = TourismRadioMIDlit.rmsManager.getPlayableShape(newItem.getIdentifier());
	    				
	    				/*
	    				 * If the item exists then in the database
	    				 * we retrieve it's play status and store it with the item
	    				 */
	    				if (record != null) {
	    					// Restoring the clip index and last played time keeps the item's
	    					// earlier progress instead of starting it fresh.
	    					newItem.setCurrentClipIndex(record.clipindex);
	    					newItem.finished();	
	    					newItem.setLastPlayedTime(record.lastplayedtime);
	    				}
	    			}
    			}
    			
				/*
				 * The insertion position is based on the PQ algorithm
				 */    			
    			if (newItem instanceof GreaterLocationAdvert) {
    				/*
    				 * GRL adverts are collected separately; at most one of them is
    				 * added to the playlist when it is time for a new advert
    				 */
    				switch (newItem.getState())
    				{
    					// Only state 0 and awakened state 4 adverts are queued; adverts in any
    					// other state are ignored this refresh.
    					case PlayableState.NotStarted:
    						//Valid state of the item
    						if (! newItem.isPoisoned())
    							insertIntoPQ(grlAdList, newItem);
    						break;
    				
    					//In this case it's sleeping so we can awaken it if it's time
    					case PlayableState.ReachedEnd:
    						if (newItem.canBeAwakened()) { 
    							newItem.awaken();
    							insertIntoPQ(grlAdList, newItem);
    						}
    						break;

    					default:
    						break;
    				}
    			}
    			else
				{
    				//For all regular items add those to the queue
					insertIntoPQ(itemplaylist, newItem);
				}
    		}
    	}
    	
    	// grlAdList is kept sorted by insertIntoPQ, so element 0 has the lowest priority value;
    	// among ties, it is the one added first.
    	if ((advertManager != null) && (grlAdList.size() > 0) && (advertManager.timeForNewAdvert())) {
    		/*
    		 * Get the new GRL ad from the ad grouping and add it to the playlist now
    		 */
    		PlayableShape ad = (PlayableShape)grlAdList.elementAt(0);
    		ad.setPlayableListener(advertManager);
    		insertIntoPQ(itemplaylist, ad);
    	}
    }
    
    /**
     * Inserts in ascending getPriority order, after every item of equal or lower value, so equal
     * priorities keep arrival order. Example: for priorities [1,3,3,5], inserting 3 returns index
     * 3, giving [1,3,3,3,5].
     */
    private int insertIntoPQ(Vector queue, PlayableShape newItem) {
        /* Priority queue algorithm, insert based on priority */
        int index = 0;
        int size = queue.size();
        PlayableShape bitem;

        for (int i=0; i<size; i++) {
            bitem = (PlayableShape)queue.elementAt(i);
            if (newItem.getPriority() < bitem.getPriority()) {
                break;
            }
            index++;
        }
        
        /* index now points to the position where the newcomer
         * should be inserted in the playlist
         */
        queue.insertElementAt(newItem, index);
        return index;
    }
    
    /**
     * Applies the same state rules as removeExpiredItems to one item; here states 0 and 2 share
     * one branch. State 1 returns before the recently played list is touched.
     */
    private void removeItem(PlayableShape item)
    {
		switch (item.getState())
		{
			/*
			 * We just got removed from the active queue in this refresh
			 */
			case PlayableState.NotStarted:
			case PlayableState.Paused:
				if (item.hasExpired())
					itemplaylist.removeElement(item);
				break;
			
			/*
			 * The PlayableItem has just been removed from the active queue, but is still playing
			 * so we must poison it and complete playing.
			 */
			case PlayableState.Started:
				item.poison();
				return;
				
			/*
			 * The PlayableItem has been within the expiration period for too long
			 * so get rid of it.
			 */
			case PlayableState.ReachedEnd:
				itemplaylist.removeElement(item);
				break;
					
			/*
			 * Do Nothing
			 */
			default:
				break;
		}
		boolean addToRecentlyPlayed = true;
		synchronized(recentlyPlayedList) {
			Enumeration recentlyPlayedEnum = null;
			recentlyPlayedEnum = recentlyPlayedList.elements();
			
			while (recentlyPlayedEnum.hasMoreElements()) {
				PlayableShape bitem = (PlayableShape) recentlyPlayedEnum.nextElement();
				if (item.getIdentifier() == bitem.getIdentifier()) {
					//Item is already in the recentlyPlayerdItem list so don't add it again
					item = bitem;
					addToRecentlyPlayed = false;
					break;
				}
			}
			
			if (addToRecentlyPlayed) {
				if (recentlyPlayedList.size() >= Settings.RecentlyPlayedItemListSize) {
					/*
					 * The recently played list has grown too big so we must get rid of an item
					 * assume that the first item in the list, the one that was inserted first
					 * on the list is gonna be the first to go
					 */
					recentlyPlayedList.removeElement(recentlyPlayedList.firstElement());
				}
				recentlyPlayedList.addElement(item);
			}
		}
	}
    
    /**
     * Reuses the recently played instance with the same identifier if there is one, then inserts
     * with the same ordering as insertIntoPQ.
     */
    private void addItem(PlayableShape item)
    {
		/*
		 * First check if it is in the recently played list		
		 */
		Enumeration recentlyPlayedEnum = null;
		synchronized(recentlyPlayedList) {		
			recentlyPlayedEnum = recentlyPlayedList.elements();
			while(recentlyPlayedEnum.hasMoreElements()) {
				PlayableShape bitem = (PlayableShape) recentlyPlayedEnum.nextElement();
				if (item.getIdentifier() == bitem.getIdentifier()) {
					item = bitem;
					break;
				}
			}
		}
		
		/* Priority queue algorithm, insert based on priority */
	    int index = 0;
		Enumeration playlistEnum = itemplaylist.elements();
		
		PlayableShape bitem;
		while(playlistEnum.hasMoreElements())
		{
			bitem = (PlayableShape) playlistEnum.nextElement();
		
		    if (item.getPriority() < bitem.getPriority())
		        break;
		    index++;
		}
		
	    /* index now points to the position where the newcomer
	     * should be inserted in the playlist
	     */
		itemplaylist.insertElementAt(item, index);
	}

	/**
	 * Returns, in first's order, the items of first whose identifier is absent from second. As a
	 * side effect, it unpoisons every matched item in second. An empty first gives an empty
	 * result.
	 */
	private static Vector splitLists(Vector first, Vector second) {
        /*
         * Collect the items of the first list that are not in the second list
         */
        Vector diff = new Vector();
        
        PlayableShape aitem, bitem;
        Enumeration firstEnum = first.elements();
        Enumeration secondEnum;
        boolean notFound;
        while (firstEnum.hasMoreElements()) {
            aitem = (PlayableShape) firstEnum.nextElement();
            notFound = true;
            secondEnum = second.elements();
            while (secondEnum.hasMoreElements()) {
                bitem = (PlayableShape) secondEnum.nextElement();
                if (aitem.getIdentifier() == bitem.getIdentifier()) {
                    /* We found it, check if it is still poisoned */
                    if (bitem.isPoisoned())
                        bitem.unpoison();
                    notFound = false;
                    break;
                }
            }
            if (notFound) {
                diff.addElement(aitem);
            }
        }

        return diff;
    }
    
    /*
     * Public Methods
     */
    public int getPlaylistLength()
    {
        return itemplaylist.size();
    }
    
    /**
     * dispose waits for any running refresh, because the worker holds gpsLockObj. After waking,
     * the worker sees quit and exits its loop.
     */
    public void dispose() {
        synchronized(gpsLockObj) {
            quit = true;
            gpsLockObj.notify();
        }
        
        /*
         * Get rid of the current contents of our playlist
         */
        synchronized(playlistLock) {
            PlayableShape item;
        	Enumeration e = itemplaylist.elements();
        	while(e.hasMoreElements()) {
        	    item = (PlayableShape)e.nextElement();
        	    item.dispose();
        	}
        	itemplaylist.removeAllElements();
        }
        
        /*
         * Get rid of the recentlyPlayed list too, but first
         * convert them to records and save them
         */
        synchronized(recentlyPlayedList) {
            // Recently played items become records before disposal, so addNewItems can later
            // restore their play status through rmsManager.
            PlayableShape item;
            Enumeration e = recentlyPlayedList.elements();
            while(e.hasMoreElements()) {
                item = (PlayableShape)e.nextElement();
                new PlayableShapeRecord(item);
                item.dispose();
            }
            recentlyPlayedList.removeAllElements();
        }
        changeListener = null;
    }
}
