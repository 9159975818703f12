/*
 * Point-like shape whose region is a Rectangle supplied through setCenter. That same rectangle
 * serves as both its containment area and its bounding box. Its stored priority is 2, and its
 * playback fades use the Intellipoint settings.
 */
package SelmeVel.dto;

import SelmeVel.Settings;
import SelmeVel.geometry.FixedPointCoordinate;
import SelmeVel.geometry.Rectangle;
import SelmeVel.media.AudioPlayer;

import java.io.IOException;

import javax.microedition.media.MediaException;

public class Intellipoint extends PlayableShape {
    public static final int priority = 1;


    Rectangle boundingBox;
    Rectangle center;
    
    public Intellipoint(String packageFolder) {
        super(packageFolder);
        expirePeriod = Settings.IntellipointExpirePeriod;
        sleepPeriod = Settings.IntellipointSleepPeriod;
        timeoutPeriod = Settings.IntellipointTimeOutPeriod;
        setPriority(2);
    }
    
    public void setCenter(Rectangle c) {
        this.center = c;
    }

    public String toString() {
        return "INT: " + super.toString();

    }

    /**
     * Returns false while no center is set; otherwise the bounding box is created on first use and
     * reused afterwards.
     */
    public boolean inBoundingBox(FixedPointCoordinate p) {
        if(center == null) return false;
        if(boundingBox == null)
            createBoundingBox();
        return boundingBox.contains(p);
    }

    /**
     * Unlike inBoundingBox, this does not check for a missing center, so setCenter must have been
     * called first.
     */
    public boolean contains(FixedPointCoordinate q)
    {
        return center.contains(q);
    }

    public int getArea() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Rectangle getCenter() {
        return center;
    }

    private void createBoundingBox() {

        if(center == null)
            return;
        
        // The bounding box is the center object itself, and it is set only once, so a later
        // setCenter call does not replace it.
        boundingBox = center;
    }

    public void pause(AudioPlayer player) throws MediaException {
            super.pause(player);
            AudioPlayer.fadeOut(player, Settings.IntellipointFadeOutStep);
        }

    public void start(AudioPlayer player) throws MediaException {

            super.start(player);
            // Fade-in uses the configured step only when resuming a paused player, and -1
            // otherwise.
            if(player.isPaused())
                AudioPlayer.fadeIn(player,Settings.IntellipointFadeInStep);
            else
                AudioPlayer.fadeIn(player,-1);
        }

    public void dispose() {
            super.dispose();

        }

    public void parseLatLon(int tagName, int lat, int lon) throws IOException
        {
            switch(tagName)
            {
                case 0: // Intellipoint center

                    new FixedPointCoordinate(lat, lon);
                    break;

                default:
                    super.parseLatLon(tagName, lat, lon);
                    break;
            }
        }
}
