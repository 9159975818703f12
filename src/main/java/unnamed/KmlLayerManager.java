/*
 * Keeps KML services in an array with two parallel arrays: each service's current places and a
 * dirty flag at the same index. The three arrays are replaced together on add and remove, so their
 * lengths stay equal. update marks services whose needsUpdate is true, stores the box and zoom,
 * and passes this manager to tasksRunner.a. nextRequest then turns each dirty flag into a
 * KmlServiceRequest. Parsed places come back through onPlacesParsed, which merges them into the
 * map and trims the list. onImageLoaded attaches a downloaded image to matching places.
 */
package unnamed;

import com.nutiteq.BasicMapComponent;
import com.nutiteq.components.KmlPlace;
import com.nutiteq.components.MapPos;
import com.nutiteq.components.Place;
import com.nutiteq.components.PlaceInfo;
import com.nutiteq.components.WgsBoundingBox;
import com.nutiteq.io.ResourceRequestor;
import com.nutiteq.kml.KmlService;
import com.nutiteq.task.TasksRunner;
import com.nutiteq.utils.Utils;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class KmlLayerManager implements KmlUpdateListener, KmlListener {

	/**
	 * Index i here, in placesPerService and in dirty all refer to the same service.
	 */
	public KmlService[] services;

	public final BasicMapComponent mapComponent;
	/**
	 * Box and zoom saved by the last update that found pending work; nextRequest builds service
	 * URLs from them.
	 */
	public WgsBoundingBox boundingBox;
	public int zoomLevel;
	/**
	 * True when the latest update had a higher zoom than the stored one; onPlacesParsed then drops
	 * all old places first.
	 */
	public boolean zoomedIn;

	/**
	 * Each element is a Vector of KmlPlace for the service at the same index.
	 */
	public Vector[] placesPerService;
	public boolean[] dirty;

	public final KmlIdIndex index;

	public final TasksRunner tasksRunner;

	public KmlLayerManager(BasicMapComponent mapComponent,
			TasksRunner tasksRunner) {
		this.services = new KmlService[0];
		this.placesPerService = new Vector[0];
		this.dirty = new boolean[0];
		this.index = new KmlIdIndex();
		this.mapComponent = mapComponent;
		this.tasksRunner = tasksRunner;
	}

	/**
	 * Compares the URL with each place's c. A value starting with '#' is looked up in index by the
	 * text after '#', and that target's b is compared instead.
	 */
	public void onImageLoaded(String iconUrl, Image img) {
		boolean updated = false;
		for (int i = 0; i < services.length; i++) {
			Vector vPlaces = placesPerService[i];
			for (int j = 0; j < vPlaces.size(); j++) {
				KmlPlace place = (KmlPlace) vPlaces.elementAt(j);
				boolean cmp;
				if (place.c != null && iconUrl != null && index != null) {
					if (!place.c.startsWith("#")) {
						cmp = iconUrl.equals(place.c);
					} else {
						KmlTarget tgt = index.a(place.c.substring(1));
						cmp = iconUrl.equals(tgt.b);
					}
				} else {
					cmp = false;
				}
				if (cmp) {
					updated = true;
					place.getPlace().a(img);
				}
			} //next place
		} //next service
		if (updated) {
			mapComponent.addPlaces(new Place[0]); //use dummy call to force map refresh
		}
	}

	public KmlService[] getServices() {
		return services;
	}

	/**
	 * Matches by identity; an unknown service returns before any array is rebuilt, so the lengths
	 * stay in step.
	 */
	public void removeService(KmlService service) {
		boolean found = false;

		for (int i = 0; (i < services.length) && (!found); i++) {
			if (services[i] == service) {
				found = true;
			}
		}

		if (!found) {
			return;
		}

		KmlService[] newServices = new KmlService[services.length - 1];
		Vector[] newPlacesPerService = new Vector[placesPerService.length - 1];
		boolean[] newDirty = new boolean[dirty.length - 1];

		int newIndex = 0;

		Place[] removingPlaces = null;

		for (int i = 0; i < services.length; i++) {
			if (services[i] == service) {
				Vector vPlaces = placesPerService[i];

				removingPlaces = new Place[vPlaces.size()];

				for (int j = 0; j < vPlaces.size(); j++) {
					KmlPlace place = (KmlPlace) vPlaces.elementAt(j);

					removingPlaces[j] = place.getPlace();
				}
			} else {
				newServices[newIndex] = services[i];
				newPlacesPerService[newIndex] = placesPerService[i];
				newDirty[newIndex] = dirty[i];

				newIndex += 1;
			}
		}
		// The removed service's places are taken off the map before the shortened arrays are
		// installed.
		if (removingPlaces != null) {
			mapComponent.removePlaces(removingPlaces);
		}

		services = newServices;
		placesPerService = newPlacesPerService;
		dirty = newDirty;
	}

	public void addService(KmlService service) {
		// With no services yet, the one-element array already holds the service, so the copy below
		// is skipped.
		KmlService[] newServices = (services.length == 0) ? new KmlService[] { service }
				: new KmlService[services.length + 1];

		if (services.length != 0) {
			System.arraycopy(services, 0, newServices, 0, services.length);

			newServices[newServices.length - 1] = service;
		}

		services = newServices;

		Vector[] newPlacesPerService = new Vector[placesPerService.length + 1];

		System.arraycopy(placesPerService, 0, newPlacesPerService, 0,
				placesPerService.length);

		newPlacesPerService[newPlacesPerService.length - 1] = new Vector();

		placesPerService = newPlacesPerService;

		boolean[] newDirty = new boolean[dirty.length + 1];

		System.arraycopy(dirty, 0, newDirty, 0, dirty.length);

		newDirty[newDirty.length - 1] = false;

		dirty = newDirty;
	}

	/**
	 * Flags are only set here; they are cleared one at a time as nextRequest consumes them.
	 */
	public void update(WgsBoundingBox wgsBoundingBox, int zoomLevel) {
		for (int i = 0; i < services.length; i++) {
			if ((!dirty[i]) && (services[i].needsUpdate(wgsBoundingBox, zoomLevel))) {
				dirty[i] = true;
			}
		}

		// Computed before the stored zoom changes: stored 10 and new 12 give 10-12 < 0, so
		// zoomedIn is true.
		zoomedIn = (this.zoomLevel - zoomLevel < 0);

		// Box and zoom are stored only when something is dirty, so otherwise the old zoom remains
		// the base for the next comparison.
		if (hasPending(dirty)) {
			this.boundingBox = wgsBoundingBox;
			this.zoomLevel = zoomLevel;

			tasksRunner.a(this);
		}
	}

	public static boolean hasPending(boolean[] dirty) {
		for (int i = 0; i < dirty.length; i++) {
			if (dirty[i]) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns a request for the first dirty service and clears its flag, so repeated calls walk
	 * through every dirty service and then return null.
	 */
	public ResourceRequestor nextRequest() {
		if (!hasPending(dirty)) {
			return null;
		}

		for (int i = 0; i < dirty.length; i++) {
			if (dirty[i]) {
				KmlService service = services[i];

				dirty[i] = false;

				return new KmlServiceRequest(this, service, service
						.getServiceUrl(boundingBox, zoomLevel), index,
							tasksRunner);
			}
		}

		return null;
	}

	/**
	 * The service is matched by identity.
	 */
	public void onPlacesParsed(KmlService service, KmlPlace[] places) {
		for (int i = 0; i < services.length; i++) {
			if (service == services[i]) {
				Vector vPlaces = placesPerService[i];

				Vector addedPlacesV = new Vector();
				Vector removedPlacesV = new Vector();
				// On zoom-in every old place is queued for removal and the list emptied, so every
				// incoming place counts as new.
				if (zoomedIn) {
					copyPlaces(removedPlacesV, vPlaces);
					// if we zoom in, clear all old places immediately
					vPlaces.setSize(0);
				}

				for (int j = 0; j < places.length; j++) {
					// contains relies on KmlPlace.equals. A new place is also taken out of the
					// removal queue, so a place dropped and then re-added stays on the map.
					if (!vPlaces.contains(places[j])) {
						Place place = places[j].getPlace();
						removedPlacesV.removeElement(place);
						vPlaces.addElement(places[j]);

						addedPlacesV.addElement(place);
					}
				}

				// Trim limit: for example, maxResults 10 gives maxCnt 20.
				int maxCnt = service.maxResults() << 1;

				if (vPlaces.size() > maxCnt) {
					MapPos center = mapComponent.d();

					int[] dists = new int[vPlaces.size()];
					int[] indecies = new int[dists.length];

					for (int j = 0; j < indecies.length; j++) {
						indecies[j] = j;

						Place place = ((KmlPlace) vPlaces.elementAt(j))
								.getPlace();

						MapPos position = place.a;

						// A place with no position gets 0 in dists.
						if (position == null) {
							dists[j] = 0;
						} else {
							dists[j] = center.a(position);
						}
					}

					Utils.a(dists, indecies);

					Vector placesToRemove = new Vector();

					// After Utils.a, entries from the end of indecies down to position maxCnt+1
					// are removed. For example, 25 places with maxCnt 20 drop j=24..21, leaving
					// 21.
					for (int j = dists.length - 1; j > maxCnt; j--) {
						KmlPlace place = (KmlPlace) vPlaces
								.elementAt(indecies[j]);

						placesToRemove.addElement(place);
						removedPlacesV.addElement(place.getPlace());
					}

					for (int j = 0; j < placesToRemove.size(); j++) {
						vPlaces.removeElement(placesToRemove.elementAt(j));
					}
				}
				if (addedPlacesV.size() > 0) {
					Place addedPlaces[] = new Place[addedPlacesV.size()];
					addedPlacesV.copyInto(addedPlaces);

					// The second argument is true only when nothing is queued for removal in this
					// call.
					mapComponent.a(addedPlaces, removedPlacesV.size() == 0);
				}
				if (removedPlacesV.size() > 0) {
					Place removedPlaces[] = new Place[removedPlacesV.size()];
					removedPlacesV.copyInto(removedPlaces);

					mapComponent.removePlaces(removedPlaces);
				}
			}
		}
	}

	/**
	 * Appends the map Place of each KmlPlace in source to target; source is not changed.
	 */
	public static void copyPlaces(Vector targetVector, Vector sourceVector) {
		for (int i = 0; i < sourceVector.size(); i++) {
			targetVector.addElement(((KmlPlace) sourceVector.elementAt(i))
					.getPlace());
		}
	}

	/**
	 * Looks a place up by wrapping it in a new KmlPlace, so indexOf depends on KmlPlace.equals
	 * matching the wrapper. The first service holding it wins, and null means none does.
	 */
	public PlaceInfo getPlaceInfo(Place place) {
		for (int i = 0; i < services.length; i++) {
			int index = placesPerService[i].indexOf(new KmlPlace(place));

			if (index >= 0) {
				KmlPlace kmlPlace = (KmlPlace) placesPerService[i]
						.elementAt(index);
				PlaceInfo placeInfo = new PlaceInfo();

				placeInfo.a = kmlPlace.a.getName();
				placeInfo.b = kmlPlace.b;
				placeInfo.c = kmlPlace.d;
				placeInfo.d = kmlPlace.e;
				placeInfo.f = kmlPlace.f;
				placeInfo.e = kmlPlace.a.getWgs();

				return placeInfo;
			}
		}

		return null;
	}

	/**
	 * Matches with equals, not identity as removeService does, and copies places from every
	 * matching slot into a new array. An unknown service gives an empty array and null gives null.
	 */
	public KmlPlace[] getPlacesFor(KmlService service) {
		if (service == null) {
			return null;
		}

		Vector places = new Vector();

		for (int i = 0; i < services.length; i++) {
			if (service.equals(services[i])) {
				for (int j = 0; j < placesPerService[i].size(); j++) {
					places
							.addElement(placesPerService[i]
									.elementAt(j));
				}
			}
		}

		KmlPlace[] foundPlaces = new KmlPlace[places.size()];

		places.copyInto(foundPlaces);

		return foundPlaces;
	}
}
