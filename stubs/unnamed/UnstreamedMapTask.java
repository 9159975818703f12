package unnamed;

import com.nutiteq.components.MapTile;
import com.nutiteq.log.Log;
import com.nutiteq.maps.UnstreamedMap;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;

/**
 * Stand-in for an internal class of the nutiteq J2ME map library (its default package, here "unnamed"),
 * which no registry serves: own code with only the members that src/main/java/unnamed uses.
 * Downloads the tiles of an UnstreamedMap one by one, then hands them on to the next map.
 */
public class UnstreamedMapTask extends DownloadTask {
    private final LayerLoadTask owner;
    private final MapTile[] tiles;
    private final UnstreamedMap map;

    public UnstreamedMapTask(LayerLoadTask owner, MapTile[] tiles, UnstreamedMap map) {
        this.owner = owner;
        this.tiles = tiles;
        this.map = map;
    }

    public void execute() {
        process();
    }

    public void process() {
        for (int i = 0; i < tiles.length; i++) {
            download(tiles[i], map.buildPath(tiles[i].getX(), tiles[i].getY(), tiles[i].getZoom()));
        }
        owner.proceed(tiles);
    }

    /** Gives the tile the bytes at url; on failure the tile stays without data. */
    static void download(MapTile tile, String url) {
        InputStream is = null;
        try {
            is = Connector.openInputStream(url);
            tile.a(new byte[][] {KmlTarget.readAll(is)});
        } catch (IOException ex) {
            Log.error("Download " + url + ": " + ex.getMessage());
        } finally {
            KmlTarget.closeQuietly(is);
        }
    }
}
