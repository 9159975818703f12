/*
 * Tracks whether an advert is playing through the PlayableListener callbacks: itemStarted sets a
 * flag, itemFinished clears it and stamps the end time, and timeForNewAdvert uses both to decide
 * whether Settings.AdvertInterval milliseconds have passed.
 */
package SelmeVel;

import SelmeVel.dto.PlayableShape;
import SelmeVel.media.PlayableListener;

import javax.microedition.location.Location;

public class AdvertManager implements PlayableListener {
	
	private boolean currentlyPlayingAdvert = false;

	long timeSinceLastAdvertEnded = 0;

	Location currentLocation;

	public boolean isCurrentlyPlayingAnAdvert() {
		return currentlyPlayingAdvert;
	}

	boolean timeForNewAdvert() {
		if (currentlyPlayingAdvert == true)
			return false;
		long currentTime = System.currentTimeMillis();
		// Before any advert has ended the stamp is 0, so this is true as soon as nothing is
		// playing.
		boolean timefor = timeSinceLastAdvertEnded + Settings.AdvertInterval < currentTime;
		if (timefor)
			System.out.println("Time for a new advert!");
		return timefor;
	}

	public void itemFinished(PlayableShape item) {
		currentlyPlayingAdvert = false;
		timeSinceLastAdvertEnded = System.currentTimeMillis();

	}

	public void itemStarted(PlayableShape item) {
		currentlyPlayingAdvert = true;
	}

}
