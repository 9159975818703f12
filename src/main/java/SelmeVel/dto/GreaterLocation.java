/*
 * Location shape whose region is a polygon built from manifest tags. A byte tag 0 gives the point
 * count and starts a fresh point list, and each lat/lon tag 1 appends a coordinate. Once the list
 * holds that many points, it becomes the Polygon and the list is dropped. Containment,
 * bounding-box and area queries delegate to that polygon and answer false or 0 until it exists.
 * Playback adds volume fades on top of the base class's state changes.
 */
package SelmeVel.dto;

import SelmeVel.Settings;
import SelmeVel.geometry.FixedPointCoordinate;
import SelmeVel.geometry.Polygon;
import SelmeVel.media.AudioPlayer;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.media.MediaException;

public class GreaterLocation extends PlayableShape {
    private Polygon area;
    /**
     * Check for containment within the area polygon
     */
    public boolean contains(FixedPointCoordinate q) {
        if (area == null) return false;
        return area.contains(q);
    }

    /**
     * Return the area of the polygon
     */
    public int getArea() {
        if (area == null) return 0;
        return area.getArea();
    }

    /**
     * Check for containment within bounding box
     */
    public boolean inBoundingBox(FixedPointCoordinate p) {
        if (area == null) return false;
        return area.inBoundingBox(p);
    }

    private int pointCount = 0;
    private Vector areaPath;
    public GreaterLocation(String resourcesFolderName) {

        super(resourcesFolderName);

        expirePeriod = Settings.GreaterLocationExpirePeriod;
        sleepPeriod = Settings.GreaterLocationSleepPeriod;
        timeoutPeriod = Settings.GreaterLocationTimeOutPeriod;
        setPriority(10);

    }

    /**
     * Sets bit 30 on top of the area, so an area of 500 gives 0x400001F4.
     */
    public int getPriority() {
        return getArea() | 0x40000000;
    }

    public void setRegion(Polygon r) {
        area = r;
    }

    public Polygon getRegion() {
        return area;
    }

    public String toString() {
        return "GRL: "+super.toString()+" Area: "+getArea();
    }

    public void pause(AudioPlayer player) throws MediaException {
        super.pause(player);
        // The base pause runs first and steps the clip cursor back, then the volume fades out.
        AudioPlayer.fadeOut(player, Settings.GreaterLocationFadeOutStep);
    }

    public void start(AudioPlayer player) throws MediaException {
        super.start(player);
        // A player that was paused fades in with the configured step, and any other player gets
        // fadeIn with -1.
        if (player.isPaused())
            AudioPlayer.fadeIn(player, Settings.GreaterLocationFadeInStep);
        else
            AudioPlayer.fadeIn(player, -1);
    }

    public void dispose() {
        super.dispose();
    }

    protected void parseByte(int tagName, byte bitem) throws IOException {
        int item = bitem & 0xFF;
        switch(tagName) {
            // Area point count
            case 0:
                // The count must arrive before any area point, because points are appended to the
                // list created here.
                pointCount = item;
                areaPath = new Vector();
                break;

            default:
                super.parseByte(tagName, bitem);
                break;
        }
    }

    protected void parseLatLon(int tagName, int lat, int lon) throws IOException {
        switch(tagName) {
            // Area points
            case 1:
                FixedPointCoordinate coord = new FixedPointCoordinate(lat, lon);
                areaPath.addElement(coord);
                // With a count of 4, the fourth point builds the polygon. areaPath is then null,
                // so a new count tag must come before any further points.
                if(areaPath.size() == pointCount) {
                    area = new Polygon(areaPath);
                    areaPath = null;
                }
                break;

            default:
                super.parseLatLon(tagName, lat, lon);
                break;
        }
    }
}
