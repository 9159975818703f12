/*
 * Mutable record of one footprint photo, with zero and empty-string defaults.
 */
package SelmeVel.dto;

/**
 * @see FootprintPhoto
 */
public class FootprintPhotoRecord {
    public long footprintId=0;
    public long photoId=0;
    public String photoFilename="";
    public String comment="";
    public int takenOn=0;
}
