/*
 * Each overlay keeps its own record of what it added to the BasicMapComponent: tables keyed by
 * user, breadcrumb or footprint id, and vectors for POIs and path lines. Removal needs the same
 * objects that were added, so each update takes the old objects off before adding the new ones.
 * GPS callbacks, package events and UI calls all change these records, and the methods that change
 * them are synchronized on this background. initMap starts the map's task thread after
 * construction, and dispose stops it. Each change ends in repaint, and needRepaint repaints
 * whenever the map asks.
 */
package com.fentarel.ui;

import SelmeVel.data.DataManager;
import SelmeVel.dto.BreadCrumb;
import SelmeVel.dto.FootprintPhoto;
import SelmeVel.dto.Friend;
import SelmeVel.footprint.FootprintEntry;
import SelmeVel.footprint.FootprintPoint;
import SelmeVel.location.GPSListener;
import SelmeVel.location.rtree.RTreePOI;

import com.fentarel.ui.maps.BreadCrumbBalloon;
import com.fentarel.ui.maps.FootprintBallon;
import com.fentarel.ui.maps.FootprintMarkerPlace;
import com.fentarel.ui.maps.FriendBalloon;
import com.fentarel.ui.maps.PhotoBalloon;
import com.nutiteq.BasicMapComponent;
import com.nutiteq.components.Label;
import com.nutiteq.components.Line;
import com.nutiteq.components.Place;
import com.nutiteq.components.WgsBoundingBox;
import com.nutiteq.components.WgsPoint;
import com.nutiteq.listeners.MapListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;

/**
 * The online background: a map with the user's position, the current footprint path, friends,
 * breadcrumbs, friends' footprints with their photos and, when switched on, the trip POIs. It takes
 * GPS fixes; in track-me mode every fix recentres the map. # zooms in and * zooms out; in map mode
 * the arrows and pointer drags pan, and FIRE (or a tap on the balloon) on the place under the
 * cursor opens it through the canvas.
 */
public class MapBackground extends FentarelBackground implements GPSListener, MapListener {

    /**
     * Pixels moved per arrow press or repeat.
     */
    private static final int PAN_STEP = 32;
    /**
     * Colours are 0xRRGGBB; the two position colours tell a live fix from a stale position.
     */
    private static final int ME_COLOUR = 0x0055FF;
    private static final int NO_FIX_COLOUR = 0x888888;
    private static final int PATH_COLOUR = 0x0055FF;
    private static final int FRIEND_COLOUR = 0xFF7400;
    private static final int BREADCRUMB_COLOUR = 0x996633;
    private static final int PHOTO_COLOUR = 0x9900CC;
    private static final int POI_COLOUR = 0x009933;
    private static final int PLAYING_POI_COLOUR = 0xFF0000;

    /**
     * Created at screen size, centred at 0,0 with zoom 3, and resized to this element on every
     * paint.
     */
    private final BasicMapComponent map;
    /**
     * Both icons are shared by every "Me" place; setMe picks one according to gotFix.
     */
    private final FootprintMarkerPlace meIcon = new FootprintMarkerPlace(ME_COLOUR, 1);
    private final FootprintMarkerPlace noFixIcon = new FootprintMarkerPlace(NO_FIX_COLOUR, 1);

    /**
     * When true, each valid fix recentres the map at the current zoom.
     */
    private boolean trackMe = false;
    private boolean showPOIs = false;
    private boolean showPath = false;
    /**
     * Set by a valid fix and cleared when the provider stops being available; it chooses the
     * position icon.
     */
    private boolean gotFix = false;
    private DataManager dataManager = null;
    /** The user's position: the last fix, or the restored one before any fix. */
    private Coordinates lastPosition = null;
    /**
     * The place currently shown for the user; it is replaced, never moved, on each position
     * change.
     */
    private Place me = null;
    /**
     * -1 means no POI is playing; it is compared with each POI's identifier on reload.
     */
    private long highlightedId = -1;

    private final Hashtable friendPlaces = new Hashtable();      // Integer userid -> Place
    private final Hashtable breadcrumbPlaces = new Hashtable();  // Long breadcrumbId -> Place
    private final Hashtable footprints = new Hashtable();        // Long serverID -> Vector of Place and Line
    /**
     * Rebuilt in full on every loadPOIs call.
     */
    private final Vector poiPlaces = new Vector();
    /** The current footprint: a Vector of WgsPoint per path segment, and the lines showing them. */
    private final Vector pathSegments = new Vector();
    private final Vector pathLines = new Vector();

    /**
     * The last pointer position, so each drag pans by the movement since the previous event.
     */
    private int pointerX;
    private int pointerY;
    /**
     * Set by a pan, so the release that ends a drag is not treated as a tap.
     */
    private boolean dragged = false;

    public MapBackground(FentarelCanvas parent) {
        super(parent);
        map = new BasicMapComponent(new WgsPoint(0, 0), getScreenWidth(), getScreenHeight(), 3);
        // Registered so the map's needRepaint callbacks reach this element.
        map.setMapListener(this);
    }

    public void initialise() {
        // The right softkey enters map mode.
        setDefaultRightSK("Map");
        super.initialise();
    }

    public void dispose() {
        // The map's tasks are stopped before the element itself is disposed.
        map.stopMapping();
        super.dispose();
    }

    /** Starts the map's task thread and centres on the user's position. */
    public synchronized void initMap() {
        map.startMapping();
        // With no known position the map stays centred at 0,0.
        if (lastPosition != null) {
            map.setMiddlePoint(wgs(lastPosition), map.getZoom());
        }
        repaint();
    }

    protected void paintElement(Graphics g) {
        // Resizing on every paint keeps the map matched to the element's current size.
        map.resize(getWidth(), getHeight());
        map.paint(g);
        // isMap comes from the base background; the cross is drawn only in map mode.
        if (parentCanvas.isMapMode && isMap) {
            // The cursor: the place under it is the selected one.
            int cx = getWidth() / 2;
            int cy = getHeight() / 2;
            g.setColor(0x000000);
            g.drawLine(cx - 6, cy, cx + 6, cy);
            g.drawLine(cx, cy - 6, cx, cy + 6);
        }
        drawSoftkeyBar(g);
    }

    public void needRepaint(boolean mapIsComplete) {
        repaint();
    }

    // ---------------------------------------------------------------- GPS

    public synchronized void setGPSPosition(Location location) {
        // A null or invalid fix changes nothing: gotFix and the marker keep their state.
        if (location == null || !location.isValid()) {
            return;
        }
        // Set before setMe so the new marker uses the live icon.
        gotFix = true;
        setMe(location.getQualifiedCoordinates());
        if (trackMe) {
            map.setMiddlePoint(wgs(lastPosition), map.getZoom());
        }
        repaint();
    }

    /** Out of service or unavailable greys the position marker until the next fix. */
    public synchronized void providerStateChanged(int newState) {
        // Only the change from having a fix to having none does anything. setMe is called again
        // with the same position just to swap in the grey icon, and later state changes are
        // ignored until the next fix.
        if (newState != LocationProvider.AVAILABLE && gotFix) {
            gotFix = false;
            if (lastPosition != null) {
                setMe(lastPosition);
            }
            repaint();
        }
    }

    private void setMe(Coordinates position) {
        lastPosition = position;
        // The old marker is removed first, otherwise each update would leave a second "Me" on the
        // map.
        if (me != null) {
            map.removePlace(me);
        }
        me = new Place(0, "Me", gotFix ? meIcon : noFixIcon, wgs(position));
        map.addPlace(me);
    }

    /** Marks the user at a position known before any fix (restored) and centres there. */
    public synchronized void setLastPosition(Coordinates position) {
        // gotFix is left as it is, so before any fix the restored position shows with the grey
        // icon.
        setMe(position);
        map.setMiddlePoint(wgs(position), map.getZoom());
        repaint();
    }

    public synchronized void setTrackMeMode(boolean trackMe) {
        this.trackMe = trackMe;
        // Turning tracking on recentres at once when a position is known; turning it off leaves
        // the map where it is.
        if (trackMe && lastPosition != null) {
            map.setMiddlePoint(wgs(lastPosition), map.getZoom());
            repaint();
        }
    }

    /**
     * Only moves the view; lastPosition and the marker stay as they are.
     */
    public void centerMeOnMap(Location location) {
        map.setMiddlePoint(wgs(location.getQualifiedCoordinates()), map.getZoom());
        repaint();
    }

    public void centerOn(Coordinates position, int zoom) {
        map.setMiddlePoint(wgs(position), zoom);
        repaint();
    }

    public void setZoomLevel(int zoom) {
        map.setZoom(zoom);
        repaint();
    }

    public int getZoomLevel() {
        return map.getZoom();
    }

    // ---------------------------------------------------------------- POIs

    public synchronized void setShowPOIMode(boolean showPOIs) {
        // Every POI setting change removes and reloads the whole POI layer.
        this.showPOIs = showPOIs;
        loadPOIs();
    }

    public synchronized void setDataManager(DataManager dataManager) {
        this.dataManager = dataManager;
        loadPOIs();
    }

    /** Marks the POI being played; the POIs are read again, as a package is open now. */
    public synchronized void highlightItem(long id) {
        highlightedId = id;
        loadPOIs();
    }

    public synchronized void packageClosed() {
        // POIs are switched off here, so later setDataManager or highlightItem calls draw nothing
        // until setShowPOIMode(true).
        highlightedId = -1;
        showPOIs = false;
        removePOIs();
        repaint();
    }

    private void removePOIs() {
        for (int i = 0; i < poiPlaces.size(); i++) {
            map.removePlace((Place) poiPlaces.elementAt(i));
        }
        poiPlaces.removeAllElements();
    }

    /** Shows the intellipoints of the open packages when POIs are on, the playing one in red. */
    private void loadPOIs() {
        // Removing first means a reload never leaves duplicate POI markers.
        removePOIs();
        if (showPOIs && dataManager != null) {
            // The query uses the archive's own bounding box, so it covers the package's whole
            // area; items that are not RTreePOI are skipped.
            Vector items = dataManager.getItemsIn(dataManager.getTrfsArchive().getBoundingBox());
            for (int i = 0; i < items.size(); i++) {
                if (!(items.elementAt(i) instanceof RTreePOI)) {
                    continue;
                }
                RTreePOI ip = (RTreePOI) items.elementAt(i);
                // With highlightedId 42, only the POI whose identifier is 42 is drawn red; -1
                // matches none.
                int colour = ip.getIdentifier() == highlightedId ? PLAYING_POI_COLOUR : POI_COLOUR;
                // The identifier is cast to int for the place id, and WgsPoint takes longitude
                // before latitude.
                Place p = new Place((int) ip.getIdentifier(), ip.getName(), new FootprintMarkerPlace(colour, 0),
                        new WgsPoint(ip.getLongitudeDbl(), ip.getLatitudeDbl()));
                poiPlaces.addElement(p);
                map.addPlace(p);
            }
        }
        repaint();
    }

    // ---------------------------------------------------------------- current footprint

    public synchronized void setShowCurrentFootprintMode(boolean showPath) {
        this.showPath = showPath;
        showPathLines();
    }

    public synchronized void clearFootprintLine() {
        // Clearing the segments and rebuilding removes every path line from the map.
        pathSegments.removeAllElements();
        showPathLines();
    }

    /** flags 1 starts a new segment (first point of a path, or a restart). */
    public synchronized void addPointToFootprint(Coordinates position, byte flags) {
        // Points with flags 0, 0, 1, 0 give two segments of two points each: the empty list opens
        // the first segment, and flag 1 opens the second.
        if (flags == 1 || pathSegments.isEmpty()) {
            pathSegments.addElement(new Vector());
        }
        ((Vector) pathSegments.lastElement()).addElement(wgs(position));
        // All lines are rebuilt on each point, so a segment with a single point is still turned
        // into a Line here.
        showPathLines();
    }

    private void showPathLines() {
        for (int i = 0; i < pathLines.size(); i++) {
            map.removeLine((Line) pathLines.elementAt(i));
        }
        pathLines.removeAllElements();
        // When the path is hidden the segments are kept, so turning it back on redraws the whole
        // path.
        if (showPath) {
            for (int i = 0; i < pathSegments.size(); i++) {
                Vector segment = (Vector) pathSegments.elementAt(i);
                WgsPoint[] points = new WgsPoint[segment.size()];
                segment.copyInto(points);
                Line line = new Line(points, PATH_COLOUR);
                pathLines.addElement(line);
                map.addLine(line);
            }
        }
        repaint();
    }

    // ---------------------------------------------------------------- friends and breadcrumbs

    /** Friends without a position are left off. */
    public synchronized void addFriends(Friend[] friends) {
        // Entries are keyed by userid, so a repeated userid replaces the table entry for that
        // friend.
        for (int i = 0; i < friends.length; i++) {
            if (friends[i].position != null) {
                addFriend(friends[i]);
            }
        }
        repaint();
    }

    private void addFriend(Friend friend) {
        // The FriendBalloon label is how placeClicked finds the friend again.
        Place p = new Place(friend.userid, new FriendBalloon(friend), new FootprintMarkerPlace(FRIEND_COLOUR, 1),
                wgs(friend.position));
        friendPlaces.put(new Integer(friend.userid), p);
        map.addPlace(p);
    }

    public synchronized void removeAllFriends() {
        for (Enumeration e = friendPlaces.elements(); e.hasMoreElements();) {
            map.removePlace((Place) e.nextElement());
        }
        friendPlaces.clear();
        repaint();
    }

    /** Moves a friend shown on the map; friends not shown stay off. */
    public synchronized void updateFriend(Friend friend) {
        // A friend not in the table is ignored, so updates cannot add new friends to the map.
        Place old = (Place) friendPlaces.remove(new Integer(friend.userid));
        if (old == null) {
            return;
        }
        map.removePlace(old);
        // A friend who no longer has a position is removed and stays off the map.
        if (friend.position != null) {
            addFriend(friend);
        }
        repaint();
    }

    public synchronized void addBreadCrumb(BreadCrumb bc) {
        // Adding a breadcrumb id that is already shown replaces its marker instead of adding a
        // second one.
        Long key = new Long(bc.breadcrumbId);
        Place old = (Place) breadcrumbPlaces.get(key);
        if (old != null) {
            map.removePlace(old);
        }
        Place p = new Place((int) bc.breadcrumbId, new BreadCrumbBalloon(bc),
                new FootprintMarkerPlace(BREADCRUMB_COLOUR, 2), wgs(bc.position));
        breadcrumbPlaces.put(key, p);
        map.addPlace(p);
        repaint();
    }

    // ---------------------------------------------------------------- friends' footprints

    /**
     * Draws a footprint in its colour (flags 1 starts a segment), a triangle with its balloon at the
     * start and a square at the end; fit zooms the map to it.
     */
    public synchronized void addFootprint(FootprintEntry footprint, FootprintPoint[] points, boolean fit) {
        // Drawing a footprint again replaces its previous drawing, photo markers included.
        removeFootprint(footprint.serverID);
        // The colour is picked by id modulo the palette size, made non-negative: with five
        // colours, id 12 and id -12 both give index 2.
        int colour = FootprintEntry.COLOURS[(int) Math.abs(footprint.serverID % FootprintEntry.COLOURS.length)];
        Vector items = new Vector();
        Vector segment = new Vector();
        WgsPoint first = null;
        WgsPoint last = null;
        // The bounds start inverted so the first point sets all four of them.
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (int i = 0; i < points.length; i++) {
            // Points missing latitude or longitude are skipped without breaking the current
            // segment.
            if (points[i].lat == null || points[i].lon == null) {
                continue;
            }
            // Coordinates are stored as strings; one that is not a number makes parseDouble throw
            // out of this method.
            WgsPoint w = new WgsPoint(Double.parseDouble(points[i].lon), Double.parseDouble(points[i].lat));
            // Flag 1 closes the segment so far; on the first point the segment is empty and
            // addLine draws nothing.
            if (points[i].flags == 1) {
                addLine(items, segment, colour);
                segment = new Vector();
            }
            segment.addElement(w);
            minLat = Math.min(minLat, w.getLat());
            maxLat = Math.max(maxLat, w.getLat());
            minLon = Math.min(minLon, w.getLon());
            maxLon = Math.max(maxLon, w.getLon());
            if (first == null) {
                first = w;
            }
            last = w;
        }
        // Closes the last segment.
        addLine(items, segment, colour);
        // When every point was skipped, no markers are drawn and fit is ignored, but an empty
        // entry is still stored.
        if (first != null) {
            // Both markers carry the footprint's id; only the start carries the balloon that
            // placeClicked opens.
            addItem(items, new Place((int) footprint.serverID, new FootprintBallon(footprint),
                    new FootprintMarkerPlace(colour, 2), first));
            addItem(items, new Place((int) footprint.serverID, footprint.name, new FootprintMarkerPlace(colour, 0), last));
            if (fit) {
                // The box spans the footprint's extreme points; a single point gives a box of zero
                // size.
                map.setBoundingBox(new WgsBoundingBox(new WgsPoint(minLon, minLat), new WgsPoint(maxLon, maxLat)));
            }
        }
        footprints.put(new Long(footprint.serverID), items);
        repaint();
    }

    private void addLine(Vector items, Vector segment, int colour) {
        // Segments with fewer than two points draw no line.
        if (segment.size() > 1) {
            WgsPoint[] points = new WgsPoint[segment.size()];
            segment.copyInto(points);
            Line line = new Line(points, colour);
            items.addElement(line);
            map.addLine(line);
        }
    }

    private void addItem(Vector items, Place p) {
        items.addElement(p);
        map.addPlace(p);
    }

    public synchronized void removeFootprint(long serverID) {
        // The entry is taken out of the table before its objects are removed from the map.
        Vector items = (Vector) footprints.remove(new Long(serverID));
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            Object item = items.elementAt(i);
            // Entries hold only Lines and Places, so anything that is not a Line is removed as a
            // place.
            if (item instanceof Line) {
                map.removeLine((Line) item);
            } else {
                map.removePlace((Place) item);
            }
        }
        repaint();
    }

    /** Photo markers go with the footprint, so removing it removes them too. */
    public synchronized void attachPhotosToFootprint(FootprintEntry footprint, FootprintPhoto[] photos) {
        Long key = new Long(footprint.serverID);
        // Photos can arrive before the footprint; they get their own entry, and a later
        // addFootprint removes them through removeFootprint.
        Vector items = (Vector) footprints.get(key);
        if (items == null) {
            items = new Vector();
            footprints.put(key, items);
        }
        for (int i = 0; i < photos.length; i++) {
            Place p = new Place((int) photos[i].footprintPhotoId, new PhotoBalloon(photos[i]),
                    new FootprintMarkerPlace(PHOTO_COLOUR, 0), new WgsPoint(photos[i].lon, photos[i].lat));
            if (!items.contains(p)) {
                addItem(items, p);
            }
        }
        repaint();
    }

    // ---------------------------------------------------------------- keys and pointer

    public boolean keyPressed(int keyCode) {
        // Zoom keys work in every mode; the other keys are handled only in map mode.
        if (keyCode == Canvas.KEY_POUND) {
            setZoomLevel(map.getZoom() + 1);
            return true;
        }
        if (keyCode == Canvas.KEY_STAR) {
            setZoomLevel(map.getZoom() - 1);
            return true;
        }
        if (!parentCanvas.isMapMode) {
            return false;
        }
        // FIRE is consumed on press, and its action runs on release.
        if (keyCode == Event.FIRE) {
            return true;
        }
        return pan(keyCode);
    }

    /** FIRE opens on release, as the form elements do, so the popup it opens does not get this release. */
    public boolean keyReleased(int keyCode) {
        if (keyCode == Event.FIRE && parentCanvas.isMapMode) {
            placeClicked(map.getSelectedPlace());
            return true;
        }
        // The releases of # and * are reported as handled, matching keyPressed.
        return keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR;
    }

    public boolean keyRepeated(int keyCode) {
        // Holding an arrow keeps panning through repeats.
        return parentCanvas.isMapMode && pan(keyCode);
    }

    /**
     * Returns false for keys that are not arrows, so the caller can handle them.
     */
    private boolean pan(int keyCode) {
        switch (keyCode) {
            case Canvas.UP:
                map.panMap(0, -PAN_STEP);
                break;
            case Canvas.DOWN:
                map.panMap(0, PAN_STEP);
                break;
            case Canvas.LEFT:
                map.panMap(-PAN_STEP, 0);
                break;
            case Canvas.RIGHT:
                map.panMap(PAN_STEP, 0);
                break;
            default:
                return false;
        }
        repaint();
        return true;
    }

    public void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        dragged = false;
    }

    public void pointerDragged(int x, int y) {
        if (parentCanvas.isMapMode) {
            // The map pans by the previous position minus the new one: a drag from x 100 to 110
            // gives panMap(-10, 0), so the content follows the finger.
            map.panMap(pointerX - x, pointerY - y);
            pointerX = x;
            pointerY = y;
            dragged = true;
        }
    }

    /**
     * A tap on the selected place or its balloon opens it; a tap on another place brings it under
     * the cursor, which selects it.
     */
    public void pointerReleased(int x, int y) {
        // Releases after a drag, or outside map mode, are ignored.
        if (!parentCanvas.isMapMode || dragged) {
            return;
        }
        // Screen coordinates are made relative to this element before the map looks for a place.
        Place p = map.getPlaceAt(x - getXPosition(), y - getYPosition());
        if (p == null) {
            return;
        }
        if (p == map.getSelectedPlace()) {
            placeClicked(p);
        } else {
            map.setMiddlePoint(p.getWgs(), map.getZoom());
        }
        repaint();
    }

    /** Hands the place's item to the canvas handler that opens it. */
    private void placeClicked(Place p) {
        // Null when no place is selected; nothing happens then.
        if (p == null) {
            return;
        }
        // The label's type chooses the handler; places with plain text labels, such as POIs, "Me"
        // and footprint ends, open nothing.
        Label label = p.getLabel();
        if (label instanceof FriendBalloon) {
            parentCanvas.friendClicked(((FriendBalloon) label).getFriend());
        } else if (label instanceof PhotoBalloon) {
            parentCanvas.photoClicked(((PhotoBalloon) label).getFootprintPhoto());
        } else if (label instanceof FootprintBallon) {
            parentCanvas.footprintClicked(((FootprintBallon) label).getFootprintEntry());
        } else if (label instanceof BreadCrumbBalloon) {
            parentCanvas.breadcrumbClicked(((BreadCrumbBalloon) label).getBreadCrumb());
        }
    }

    /**
     * The map wants longitude first, the reverse of the usual latitude, longitude order.
     */
    private static WgsPoint wgs(Coordinates c) {
        return new WgsPoint(c.getLongitude(), c.getLatitude());
    }

    public String toString() {
        return "MapBackground";
    }
}
