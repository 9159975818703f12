package unnamed;

import com.nutiteq.components.KmlPlace;
import com.nutiteq.components.Place;
import com.nutiteq.components.WgsPoint;
import com.nutiteq.io.ResourceDataWaiter;
import com.nutiteq.io.ResourceRequestor;
import com.nutiteq.kml.KmlService;
import com.nutiteq.log.Log;
import com.nutiteq.task.TasksRunner;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Stand-in for an internal class of the nutiteq J2ME map library (its default package, here "unnamed"),
 * which no registry serves: own code with only the members that src/main/java/unnamed uses.
 * One request to a KML service. The answer is read for its Style icons (into the id index, each
 * icon fetched once) and its Placemarks (name, description, styleUrl, address, Snippet and the
 * first lon,lat of coordinates), which go to the owner.
 */
public class KmlServiceRequest implements ResourceRequestor, ResourceDataWaiter {
    private final KmlLayerManager owner;
    private final KmlService service;
    private final String url;
    private final KmlIdIndex index;
    private final TasksRunner runner;

    public KmlServiceRequest(KmlLayerManager owner, KmlService service, String url, KmlIdIndex index,
            TasksRunner runner) {
        this.owner = owner;
        this.service = service;
        this.url = url;
        this.index = index;
        this.runner = runner;
    }

    public String resourcePath() {
        return url;
    }

    public void notifyError() {
        Log.error("KML request failed: " + url);
    }

    /** The places depend on the view, so the answer is not cached. */
    public int getCachingLevel() {
        return 0;
    }

    public void dataRetrieved(byte[] data) {
        String kml;
        try {
            kml = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            kml = new String(data);
        }
        int at = 0;
        int end;
        while ((at = kml.indexOf("<Style id=\"", at)) >= 0 && (end = kml.indexOf("</Style>", at)) > 0) {
            String id = kml.substring(at + 11, kml.indexOf('"', at + 11));
            icon(index.a(id), tag(kml.substring(at, end), "href"));
            at = end;
        }
        Vector places = new Vector();
        at = 0;
        while ((at = kml.indexOf("<Placemark", at)) >= 0 && (end = kml.indexOf("</Placemark>", at)) > 0) {
            String pm = kml.substring(at, end);
            at = end;
            String coords = tag(pm, "coordinates");
            int lonEnd = coords == null ? -1 : coords.indexOf(',');
            if (lonEnd < 0) {
                continue;
            }
            int latEnd = coords.indexOf(',', lonEnd + 1);
            try {
                WgsPoint wgs = new WgsPoint(Double.parseDouble(coords.substring(0, lonEnd).trim()),
                        Double.parseDouble(coords.substring(lonEnd + 1, latEnd < 0 ? coords.length() : latEnd).trim()));
                KmlPlace place = new KmlPlace(new Place(0, tag(pm, "name"), null, wgs));
                place.b = tag(pm, "description");
                place.c = tag(pm, "styleUrl");
                place.d = tag(pm, "address");
                place.e = tag(pm, "Snippet");
                if (place.c != null && !place.c.startsWith("#")) {
                    icon(index.a(place.c), place.c);
                }
                places.addElement(place);
            } catch (NumberFormatException ex) {
                Log.error("KML coordinates: " + coords);
            }
        }
        KmlPlace[] result = new KmlPlace[places.size()];
        places.copyInto(result);
        owner.onPlacesParsed(service, result);
    }

    /** Fetches the icon the first time the target gets one. */
    private void icon(KmlTarget target, String href) {
        if (href == null || target.b != null) {
            return;
        }
        target.b = href;
        runner.request(new ImageDataWaiter(owner, href));
    }

    /** Text of the first <name>...</name> in s, trimmed, or null. */
    private static String tag(String s, String name) {
        int start = s.indexOf("<" + name + ">");
        int end = s.indexOf("</" + name + ">");
        if (start < 0 || end < start) {
            return null;
        }
        return s.substring(start + name.length() + 2, end).trim();
    }
}
