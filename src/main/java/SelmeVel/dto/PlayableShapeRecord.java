/*
 * Snapshot of a shape's identifier, finish time and clip index. PlayableShape saves one when it
 * reaches its end, and the second constructor takes the three values directly.
 */
package SelmeVel.dto;

public class PlayableShapeRecord {

    public long identifier;
    public long lastplayedtime;
    public int clipindex;



    public PlayableShapeRecord(PlayableShape shape) {
        this.identifier = shape.getIdentifier();
        this.lastplayedtime = shape.getLastPlayedTime();
        this.clipindex = shape.getCurrentClipIndex();
    
    }

    public PlayableShapeRecord(long id, long t, int idx) {
        this.identifier = id;
        this.lastplayedtime = t;
        this.clipindex = idx;
    }

    public String toString() {
        return "PlayableShapeRecord: "+identifier+" : "+lastplayedtime+" : "+clipindex;
    }
}
