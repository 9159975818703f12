package unnamed;

import com.nutiteq.components.MapTile;
import com.nutiteq.fs.FileSystem;
import com.nutiteq.log.Log;
import com.nutiteq.maps.StoredMap;

import java.io.IOException;

/**
 * Stand-in for an internal class of the nutiteq J2ME map library (its default package, here "unnamed"),
 * which no registry serves: own code with only the members that src/main/java/unnamed uses.
 * Reads the tiles of a StoredMap from files, then hands them on to the next map.
 */
public class StoredMapTask implements Task {
    private final LayerLoadTask owner;
    private final MapTile[] tiles;
    private final StoredMap map;
    private final FileSystem fs;

    public StoredMapTask(LayerLoadTask owner, MapTile[] tiles, StoredMap map, FileSystem fs) {
        this.owner = owner;
        this.tiles = tiles;
        this.map = map;
        this.fs = fs;
    }

    public void execute() {
        for (int i = 0; i < tiles.length; i++) {
            try {
                tiles[i].a(new byte[][] {map.g.read(fs, tiles[i])});
            } catch (IOException ex) {
                Log.error("Stored tile " + tiles[i].a() + ": " + ex.getMessage());
            }
        }
        owner.proceed(tiles);
    }
}
