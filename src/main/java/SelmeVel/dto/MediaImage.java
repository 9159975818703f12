/*
 * Builds a MediaImage from property text by reading each MediaImage key through
 * Properties.getProperty. Width, height, mediaId and createdOn are parsed as numbers, while
 * fileSize stays a string.
 */
package SelmeVel.dto;

import SelmeVel.util.Properties;

public class MediaImage {

    public String mediaType;
    public int width;
    public int height;
    public long mediaId;
    public String contentType;
    public String fileName;
    public String fileSize;
    public int createdOn;

    public static MediaImage parseMessage(String prop){
        MediaImage image = new MediaImage();
        try{
        image.mediaType = Properties.getProperty(prop, "MediaImage.Type");
        image.width = Integer.parseInt(Properties.getProperty(prop, "MediaImage.Width"));
        image.height = Integer.parseInt(Properties.getProperty(prop, "MediaImage.Height"));
        image.mediaId = Long.parseLong(Properties.getProperty(prop, "MediaImage.MediaId"));
        image.contentType = Properties.getProperty(prop, "MediaImage.ContentType");
        image.fileName = Properties.getProperty(prop, "MediaImage.FileName");
        image.fileSize = Properties.getProperty(prop, "MediaImage.FileSize");
        image.createdOn = Integer.parseInt(Properties.getProperty(prop, "MediaImage.CreatedOn"));

        return image;
    }catch(NumberFormatException n){
        n.printStackTrace();
        return null;
    }

    }


}
