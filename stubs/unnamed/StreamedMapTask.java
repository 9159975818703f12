package unnamed;

import com.nutiteq.components.MapTile;
import com.nutiteq.maps.StreamedMap;

/**
 * Stand-in for an internal class of the nutiteq J2ME map library (its default package, here "unnamed"),
 * which no registry serves: own code with only the members that src/main/java/unnamed uses.
 * Downloads the tiles of a StreamedMap, then hands them on to the next map.
 */
public class StreamedMapTask extends DownloadTask {
    private final LayerLoadTask owner;
    private final MapTile[] tiles;
    private final StreamedMap map;

    public StreamedMapTask(LayerLoadTask owner, MapTile[] tiles, StreamedMap map) {
        this.owner = owner;
        this.tiles = tiles;
        this.map = map;
    }

    public void execute() {
        process();
    }

    public void process() {
        for (int i = 0; i < tiles.length; i++) {
            UnstreamedMapTask.download(tiles[i], map.buildPath(tiles[i].getX(), tiles[i].getY(), tiles[i].getZoom()));
        }
        owner.proceed(tiles);
    }
}
