package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.nutiteq.components.KmlPlace;
import com.nutiteq.components.MapPos;
import com.nutiteq.components.MapTile;
import com.nutiteq.components.Place;
import com.nutiteq.components.WgsPoint;
import com.nutiteq.fs.FileSystem;
import com.nutiteq.kml.KmlService;
import com.nutiteq.maps.GeoMap;
import com.nutiteq.maps.StoredMap;
import com.nutiteq.task.TasksRunner;
import java.util.Vector;
import org.junit.Test;

/** The map layers' plain logic: KML place info, stored map set-up, the tile cache. */
public class MapLayersTest {

    @Test
    public void placeInfoIsFoundForAPlaceOnTheMap() {
        KmlLayerManager manager = new KmlLayerManager(null, null);
        Place place = new Place(1, "Cloth Hall", null, new WgsPoint(19.9373, 50.0617));
        KmlPlace kmlPlace = new KmlPlace(place);
        kmlPlace.b = "Sukiennice";
        manager.services = new KmlService[1];
        manager.placesPerService = new Vector[] {new Vector()};
        manager.placesPerService[0].addElement(kmlPlace);
        assertEquals("Cloth Hall", manager.getPlaceInfo(place).a);
    }

    @Test
    public void storedMapGetsItsTileStorageWhenCacheConfHasNoNumber() {
        final StoredMap map = new StoredMap();
        map.a = "maps/krakow";
        map.b = "maps/krakow/";
        FileSystem fs = new FileSystem() {
            public byte[] readFile(String path) {
                return "tiles_per_file=many\n".getBytes();
            }
            public boolean isDirectory(String path) {
                return false;
            }
            public String[] list(String path) {
                return new String[0];
            }
        };
        TileSource source = new TileSource() {
            public MapTile getTile() {
                return null;
            }
            public MapTile[] getTiles() {
                return new MapTile[] {new MapTile(0, 0, 1, map)};
            }
        };
        new LayerLoadTask(source, new GeoMap[] {map}, new TasksRunner(null, fs)).execute();
        assertNotNull(map.g);
    }

    @Test
    public void replacedTileKeepsOneSlot() {
        GeoMap map = new StoredMap();
        MapTile left = new MapTile(0, 0, 2, map), right = new MapTile(2, 0, 2, map);
        TileCache cache = new TileCache(2);
        MapPos both = new MapPos(384, 128, 2), rightOnly = new MapPos(640, 128, 2);
        cache.put(left, both, map, 512, 256, false); // slot 0
        cache.put(right, both, map, 512, 256, false); // slot 1
        int replaced = cache.put(right, rightOnly, map, 256, 256, true); // left leaves the view, slot 0 is free
        assertEquals(replaced, cache.put(right, rightOnly, map, 256, 256, false));
    }
}
