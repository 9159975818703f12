/*
 * Base class for audio items tied to a map area. It parses a tagged binary manifest into an id,
 * texts, an image id, a validity window and a playlist of clip ids. It then tracks playback
 * through the states NotStarted, Started, Paused and ReachedEnd, and each state change stamps a
 * time; reaching the end also saves a PlayableShapeRecord through the RMS manager. The cursor
 * clipIndex walks the playlist through getNextClip, and pause steps it back by one. Subclasses
 * override the parse hooks for their own tags and set the millisecond periods that canBeAwakened
 * and hasExpired check.
 */
package SelmeVel.dto;

import SelmeVel.TourismRadioMIDlit;
import SelmeVel.geometry.Shape;
import SelmeVel.media.AudioPlayer;
import SelmeVel.media.Playable;
import SelmeVel.media.PlayableListener;
import SelmeVel.media.PlayableState;
import SelmeVel.util.Utils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

public abstract class PlayableShape
implements Shape, Playable, AdvertShape {

    private PlayableListener playableListener = null;
    private int priority;
    private long identifier;
    private String itemName;
    private String itemDescription;
    private int clipCount;
    /**
     * Holds clip ids as Short objects, in the order their manifest tags appeared.
     */
    protected Vector playlist = new Vector();
    /**
     * Zero means the shape has no image; the image field caches the thumbnail once it is loaded.
     */
    private short imageID;
    private Image image;
    private String link = ""; //Keeps track of links that can be attatched to a PlayableShape
    private boolean isPoisoned = false;
    protected long startTime;
    protected long finishTime;
    protected long pausedTime;
    protected long poisonedTime;
    /**
     * These periods are in milliseconds, are compared against System.currentTimeMillis, and stay 0
     * until a subclass sets them.
     */
    protected int sleepPeriod = 0;
    protected int expirePeriod = 0;
    protected int timeoutPeriod = 0;
    public int state = PlayableState.NotStarted;
    /**
     * -1 means no clip has been taken yet; getNextClip increments before reading, so its first
     * call returns index 0.
     */
    int clipIndex = -1;
    protected int playCount = 0;
    private final String packageFolder;
    /**
     * The validity window covers the full int range until int tags 5 and 6 overwrite it.
     */
    private int validFrom = 0;
    private int validTo = Integer.MAX_VALUE;
    /**
     * NotStarted and Paused both stamp pausedTime, which hasExpired measures from. On ReachedEnd,
     * finishTime is stamped before the record is built, so the saved record carries the new finish
     * time and the current clip index; playCount then grows by one.
     */
    protected void setState(int state) {

        this.state = state;

        switch (state) {

            case PlayableState.NotStarted: // not started

                pausedTime = System.currentTimeMillis();
                break;

            case PlayableState.Started: // started

                startTime = System.currentTimeMillis();
                break;

            case PlayableState.Paused: // paused

                System.out.println("Pausing " + this);
                pausedTime = System.currentTimeMillis();

                break;

            case PlayableState.ReachedEnd: // reached end

                finishTime = System.currentTimeMillis();

                // Save to RMS
                PlayableShapeRecord record =
                        new PlayableShapeRecord(this);
                TourismRadioMIDlit.rmsManager.savePlayableShape(record);

                playCount++;
                break;
        }
    }

    protected PlayableShape(String packageFolderName) {

        packageFolder = packageFolderName;
        
    }

    public void start(AudioPlayer player) throws MediaException {


        // State and start time are set before the listener is told about the start.
        setState(PlayableState.Started);

        if (playableListener != null)
            playableListener.itemStarted(this);
    }

    public void pause(AudioPlayer player) throws MediaException {

        setState(PlayableState.Paused);
        // Stepping back makes getNextClip return the interrupted clip again on resume: paused on
        // index 2, the cursor becomes 1, and the next call yields index 2.
        clipIndex--;
    }

    public void finished() {

        setState(PlayableState.ReachedEnd);

        if (playableListener != null)
            playableListener.itemFinished(this);
    }

    public void setPlayableListener(PlayableListener listener) {
        playableListener = listener;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int newPriority) { priority = newPriority; }

    public int getState() {
        return state;
    }

    public String getName() {
        return itemName;
    }

    public String getDescription() {
        return itemDescription;
    }

    public long getIdentifier() {
        return identifier;
    }

    /**
     * Returns true when item is null or when this shape's finishTime is later than item's.
     */
    public boolean isOlderThan(PlayableShape item) {
        if (item == null) return true;
        return this.finishTime > item.finishTime;
    }

    public boolean isPoisoned() {
        return isPoisoned;
    }

    public void poison() {
        poisonedTime = System.currentTimeMillis();
        isPoisoned = true;
    }

    public void unpoison() {
        isPoisoned = false;
    }

    /**
     * Returns the cached thumbnail if there is one, and null when imageID is 0. Otherwise it reads
     * packageFolder/<imageID>.img through a FileConnection, decodes it, scales it to 78x78 and
     * caches the result. On IOException it returns null and caches nothing, so the next call tries
     * again.
     */
    public Image getImage() {

        if (image != null)
            return image;

        else if (imageID==0)
            return null;
        
        else
        {
            // Attempt to read from resources
            try
            {
                String imageFilename = packageFolder + "/" + imageID + ".img";

                // Open image file
                FileConnection fc = (FileConnection)Connector.open(imageFilename, Connector.READ);
                System.out.println("PlayableShape: get Image:" + imageFilename);
                InputStream is = fc.openInputStream();
                Image i = Image.createImage(is);
                fc.close();
                is.close();

                // Create thumbnail
                image = Utils.createThumbnail(i, 78, 78);
                return image;
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                return null;
            }
        }
    }

    public String getLink() {
        return link;
    }

    public int validFrom() {
        return validFrom;
    }

    public int validTo() {
        return validTo;
    }

    public boolean canBeAwakened() {

        // Only valid in the state its message names, ReachedEnd; every other state returns false.
        if(state != 4)
        {
            System.out.println("Should only call canBeAwakened when in ReachedEnd state");
            return false;
        }

        long currentTime = System.currentTimeMillis();
        // The sleep period must be strictly exceeded: with finishTime 10000 and sleepPeriod 5000,
        // the result is false at 15000 and true at 15001.
        return (currentTime > finishTime + sleepPeriod);
    }

    public void awaken() {

        // Entering NotStarted also restamps pausedTime, so the expiry countdown starts from the
        // moment of awakening.
        clipIndex = -1;
        setState(PlayableState.NotStarted);
    }

    public boolean hasExpired() {

        // Only valid in NotStarted or Paused, as its message states; other states return false.
        if(state != 2 && state != 0)
        {
            System.out.println("Should only call hasExpired when in NotStarted or Paused state");
            return false;
        }
        // The shape has expired once expirePeriod ms have passed since pausedTime, boundary
        // included, so with the default expirePeriod of 0 it expires at once.
        return pausedTime + expirePeriod <= System.currentTimeMillis();
    }

    public long getLastPlayedTime() {
        return finishTime;
    }

    /**
     * Puts a stored last-played time back into finishTime, which canBeAwakened and isOlderThan
     * read.
     */
    public void setLastPlayedTime(long time) {
        finishTime = time;
    }

    public int getCurrentClipIndex() {
        return clipIndex;
    }

    public void setCurrentClipIndex(int clipIndex) {
        this.clipIndex = clipIndex;
    }

    public boolean hasMoreClips() {
        // With 3 clips this is true for cursor -1, 0 and 1 and false at 2; an empty playlist gives
        // -1 < -1, which is false.
        return (clipIndex < playlist.size()-1);
    }

    public short getNextClip() {
        // When no clip remains, 0 is returned and the cursor does not move.
        if(hasMoreClips()) {
            clipIndex++;
            Short element = (Short)playlist.elementAt(clipIndex);
            return element.shortValue();
        }
        else return 0;
    }

    public short peekNextClip() {
        // Reads the clip after the cursor without advancing it, or returns 0 when none remains.
        if(hasMoreClips()) {
            Short element = ((Short)playlist.elementAt(clipIndex+1));
            return element.shortValue();
        }
        else return 0;
    }

    public short getCurrentClip() {
        // Before any clip is taken, the first clip is reported; on an empty playlist firstElement
        // throws NoSuchElementException.
        if(clipIndex < 0) {
            Short val = (Short)playlist.firstElement();
            return val.shortValue();
        }
        else {

            Short val = (Short)playlist.elementAt(clipIndex);
            return val.shortValue();
        }
    }

    public String toString() {
        String stateDesc = "";
        switch(state) {
            case PlayableState.NotStarted: stateDesc = "Not started"; break;
            case PlayableState.Started: stateDesc = "Started"; break;
            case PlayableState.Paused: stateDesc = "Paused"; break;
            case PlayableState.ReachedEnd: stateDesc = "Reached End"; break;
        }
        return identifier+": "+getDescription()+" "+stateDesc;
    }

    public void dispose() {
    }

    /************************** Parsing Manifest ***********************************/

    public void parseManifest(DataInputStream dis) throws IOException
    {
        // Reads tags until the stream ends: each tag byte holds a name in its low 5 bits and a
        // value type in its top 3, followed by a payload of that type. For tag 0x62 the type is 3
        // and the name is 2, so two ints are read as lat and lon. An EOF that cuts a payload short
        // is not caught here and leaves the method as an exception. Types 6 and 7 read no payload,
        // so the byte after them is taken as the next tag.
        int tag = 0;
        while (true)
        {
            try
            {
                // Masking to 0-255 stops a negative byte's sign bits from entering the shift, so
                // tagType stays within 0-7.
                tag = dis.readByte() & 0xFF;
            }
            catch (EOFException ex)
            {
                return;
            }

            int tagName = tag & 0x1F;
            int tagType = tag >>> 5;

            switch(tagType)
            {
                case 0:
                    parseByte(tagName, dis.readByte());
                    break;
                case 1:
                    parseShort(tagName, dis.readShort());
                    break;
                case 2:
                    parseInt(tagName, dis.readInt());
                    break;
                case 3:
                    parseLatLon(tagName, dis.readInt(), dis.readInt());
                    break;
                case 4:
                    parseString(tagName, dis.readUTF());
                    break;
                case 5:
                    parseLong(tagName, dis.readLong());
                    break;

                default:
                    System.out.println("Unknown tagType: "+tagType);
            }
        }
    }


    protected void parseByte(int name, byte bitem) throws IOException
    {
        // Subclasses handle their own byte names and pass the rest here; the value is read as
        // unsigned, 0-255.
        int item = bitem & 0xFF;
        switch(name)
        {
            // Number of clips in playlist
            case 1:
                clipCount = item;
                break;

            default:
                System.out.println("unknown byte = "+item);
                break;
        }
    }

    protected void parseShort(int name, short item) throws IOException
    {
        switch(name)
        {
            // Shape image ID
            case 0:
                imageID = item;
                break;

            // Playlist clip ID
            case 1:
                // Each name-1 short appends one clip id, so playlist order follows manifest order.
                playlist.addElement(new Short(item));
                break;

            default:
                System.out.println("unknown short = "+item);
                break;
        }
    }

    protected void parseInt(int name, int item) throws IOException
    {
        switch(name)
        {
            case 5: // valid from
                validFrom = item;
                break;
            case 6: // valid to
                validTo = item;
                break;
            default:
            System.out.println("unknown int = "+item);
                break;
        }
    }

    /**
     * The base class handles no lat/lon names; subclasses catch their own names before delegating
     * here.
     */
    protected void parseLatLon(int name, int lat, int lon) throws IOException
    {
        System.out.println("unknown lat lon = "+lat+", "+lon);
    }

    protected void parseString(int name, String item) throws IOException
    {
        switch(name)
        {
            // Shape name
            case 0:
                itemName = item;
                break;

            // Shape description
            case 1:
                itemDescription = item;
                break;

            case 2:
                link = item;
                break;

            default:
                System.out.println("unknown string = "+item);
                break;
        }
    }

    protected void parseLong(int name, long item) throws IOException
    {
        switch(name)
        {
            // UID
            case 0:
                identifier = item;
                break;

            default:
                System.out.println("unknown long = "+item);
                break;
        }
    }
}
