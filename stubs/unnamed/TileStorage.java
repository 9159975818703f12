package unnamed;

import com.nutiteq.components.MapTile;
import com.nutiteq.fs.FileSystem;

import java.io.IOException;

/**
 * Stand-in for an internal class of the nutiteq J2ME map library (its default package, here "unnamed"),
 * which no registry serves: own code with only the members that src/main/java/unnamed uses.
 * Where a StoredMap keeps its tile files: prefix + [hash folder/] zoom_x_y + extension. With a
 * hash size above 1 the files are spread over that many folders by (x + y) mod hashSize.
 * Files holding several tiles (tilesPerFile above 1) are not read by this stand-in.
 */
public class TileStorage {
    private final String prefix;
    private final int tilesPerFile;
    private final int hashSize;
    private final Object extension;

    public TileStorage(String prefix, int tilesPerFile, int hashSize, Object extension) {
        this.prefix = prefix;
        this.tilesPerFile = tilesPerFile;
        this.hashSize = hashSize;
        this.extension = extension;
    }

    public byte[] read(FileSystem fs, MapTile tile) throws IOException {
        if (tilesPerFile > 1) {
            throw new IOException("tiles_per_file " + tilesPerFile + " not supported");
        }
        String folder = hashSize > 1 ? (tile.getX() + tile.getY()) % hashSize + "/" : "";
        return fs.readFile(prefix + folder + tile.getZoom() + "_" + tile.getX() + "_" + tile.getY()
                + (extension == null ? "" : extension.toString()));
    }
}
