/*
 * Turns a property-style text block into an array of FootprintPhoto objects. The photo count comes
 * from Properties.getProperty, then each field is cut out by a text scan whose cursor,
 * pointsStart, only moves forward across all photos. Fields must therefore appear in the order
 * FootprintPhotoId, FootprintId, TakenOn, MediaId, Position and an optional Description, photo
 * after photo. Any exception during parsing is printed and null is returned instead of a partial
 * array.
 */
package SelmeVel.dto;

import SelmeVel.util.Properties;

public class FootprintPhoto {

    public long footprintPhotoId;
    public long footprintId;
    public int takenOn;
    public long mediaId;
    public String position;
    public String description;
    /**
     * userId and timeZoneOffset are not filled in by parseFromList and keep their default zero.
     */
    public long userId;
    public int timeZoneOffset;
    /**
     * lat and lon are split out of position and stay 0.0 when position is empty.
     */
    public double lat;
    public double lon;

    public static FootprintPhoto[] parseFromList(String list) {
        String prefix = "FootprintPhotos";
        try {
            int count = Integer.parseInt(Properties.getProperty(list, "FootprintPhotos._count"));
            FootprintPhoto[] photos = new FootprintPhoto[count];

            System.out.println("FootprintPhoto: found " + count + " photos");

            String key = null;
            String value;
            // The cursor starts at the first occurrence of the prefix and each search begins where
            // the last one stopped, so text already consumed is never searched again.
            int pointsStart = list.indexOf(prefix);
            int firstnewline;
            for (int i = 0; i < count; i++) {

                photos[i] = new FootprintPhoto();

                key = "FootprintPhotos." + i + ".FootprintPhotoId";
                pointsStart = list.indexOf(key, pointsStart);
                // Each value begins two characters past the end of its key and runs up to the next
                // carriage return: a key found at index k yields the text from k + key length + 2
                // to the following '\r'.
                pointsStart = pointsStart + 2;
                firstnewline = list.indexOf('\r', pointsStart);
                value = list.substring(pointsStart + key.length(), firstnewline);
                photos[i].footprintPhotoId = Long.parseLong(value);

                key = "FootprintPhotos." + i + ".FootprintId";
                pointsStart = list.indexOf(key, pointsStart);
                pointsStart = pointsStart + 2;
                firstnewline = list.indexOf('\r', pointsStart);
                value = list.substring(pointsStart + key.length(), firstnewline);
                photos[i].footprintId = Long.parseLong(value);

                key = "FootprintPhotos." + i + ".TakenOn";
                pointsStart = list.indexOf(key, pointsStart);
                pointsStart = pointsStart + 2;
                firstnewline = list.indexOf('\r', pointsStart);
                value = list.substring(pointsStart + key.length(), firstnewline);
                photos[i].takenOn = Integer.parseInt(value);

                key = "FootprintPhotos." + i + ".MediaId";
                pointsStart = list.indexOf(key, pointsStart);
                pointsStart = pointsStart + 2;
                firstnewline = list.indexOf('\r', pointsStart);
                value = list.substring(pointsStart + key.length(), firstnewline);
                photos[i].mediaId = Long.parseLong(value);

                key = "FootprintPhotos." + i + ".Position";
                pointsStart = list.indexOf(key, pointsStart);
                pointsStart = pointsStart + 2;
                firstnewline = list.indexOf('\r', pointsStart);
                value = list.substring(pointsStart + key.length(), firstnewline);
                photos[i].position = value;

                // Position holds latitude and longitude split at the first comma, so 12.5,-3.25
                // gives lat 12.5 and lon -3.25. A non-empty value without a comma throws, and then
                // the whole call returns null.
                if (value != null && value.length() > 0) {
                    photos[i].lat = Double.parseDouble(value.substring(0, value.indexOf(',')));
                    photos[i].lon = Double.parseDouble(value.substring(value.indexOf(',') + 1));

                }
                key = "FootprintPhotos." + i + ".Description";

                // Description is optional: when its key is absent the cursor stays put and
                // description remains null.
                int tempidx = list.indexOf(key, pointsStart);
                if (tempidx > -1) {
                    pointsStart = tempidx + 2;
                    firstnewline = list.indexOf('\r', pointsStart);
                    value = list.substring(pointsStart + key.length(), firstnewline);
                    photos[i].description = value;
                }

                System.out.print("FootprintPhoto: adding ");
                System.out.print(photos[i].footprintId + " ");
                System.out.print(photos[i].takenOn + " ");
                System.out.print(photos[i].mediaId + " ");
                System.out.print(photos[i].position + " ");

            }
            return photos;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
