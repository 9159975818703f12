/*
 * Holds one footprint point, with its coordinates kept as text, and builds arrays of points from
 * an indexed text list. parsePointsList reads the point count first, then makes three passes
 * (Points, Times and Flags), and each pass fills the same array slots by index.
 */
package SelmeVel.footprint;

import SelmeVel.util.Properties;

/** An individual point in a footprint.
 */

public class FootprintPoint
{        
    public int timestamp;
    public String lat;
    public String lon;
    /**
     * FootprintManager writes 1 here for a path start or restart and 0 for an ordinary point.
     */
    public byte flags;

    /**
     * Only the coordinates are shown, as "lat, lon"; the timestamp and flags are left out.
     */
    public String toString() {
        return lat+", "+lon;
    }
    
    /**
     * Any failed lookup, substring or number parse prints the stack trace and returns null,
     * including a missing or non-numeric _count entry.
     */
    public static FootprintPoint[] parsePointsList(String list) {
        String prefix="LevelPoints.Points";
        try {
            String s=Properties.getProperty(list,prefix+"._count");

            int count=Integer.parseInt(s);
            FootprintPoint[] points=new FootprintPoint[count];

            System.out.println("FootprintPoint: found "+count+" points");

            String marker;
            String loc;
            int firstnewline;
            int pointsStart=list.indexOf(prefix);
            for(int i=0;i<count;i++) {
                 points[i]=new FootprintPoint();
                
                marker=prefix+"."+i;
                // Each search starts from the previous match, so entries must appear in index
                // order. The value begins two characters past the end of the marker and runs up to
                // the next carriage return.
                pointsStart=list.indexOf(marker,pointsStart)+2;
                
                 firstnewline=list.indexOf('\r',pointsStart);
                 loc=list.substring(pointsStart+marker.length(),firstnewline);
                 if(loc!=null && loc.length()>0) {
                    // Latitude is the text before the first comma; longitude is everything after
                    // it.
                    points[i].lat=loc.substring(0,loc.indexOf(','));
                    points[i].lon=loc.substring(loc.indexOf(',')+1);
                 }
                 System.out.println("FootprintPoint: got: ("+points[i].timestamp+") "+points[i].lat+", "+points[i].lon+" : "+ points[i].flags);
            }
            
            // Times and Flags are located the same way as Points and are stored into the already
            // created points by index.
            int timesStart=list.indexOf("LevelPoints.Times");            
            for(int i=0;i<count;i++) {
                marker="LevelPoints.Times."+i;
                timesStart=list.indexOf(marker,timesStart)+2;
                 firstnewline=list.indexOf('\r',timesStart);
                 String time=list.substring(timesStart+marker.length(),firstnewline);
                 if(time!=null) {
                     points[i].timestamp=Integer.parseInt(time);
                 } else {
                     points[i].timestamp=0;
                 }                
            }
            
            int flagsStart=list.indexOf("LevelPoints.Flags");
            for(int i=0;i<count;i++) {
                marker="LevelPoints.Flags."+i;
                flagsStart=list.indexOf(marker,flagsStart)+2;
                 firstnewline=list.indexOf('\r',flagsStart);
                 
                 String flag=list.substring(flagsStart+marker.length(),firstnewline);
                 if(flag!=null) {
                     points[i].flags=Byte.parseByte(flag);
                 } else {
                     points[i].flags=0;
                 }
                 System.out.println("FootprintPoint: got: ("+points[i].timestamp+") "+points[i].lat+", "+points[i].lon+" : "+ points[i].flags);                 
            }           
            return points;
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
