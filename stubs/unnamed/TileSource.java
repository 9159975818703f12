package unnamed;

import com.nutiteq.components.MapTile;

/**
 * Stand-in for an internal class of the nutiteq J2ME map library (its default package, here "unnamed"),
 * which no registry serves: own code with only the members that src/main/java/unnamed uses.
 * Gives LayerLoadTask the tiles the view still needs.
 */
public interface TileSource {
    /** One needed tile, or null. */
    MapTile getTile();

    MapTile[] getTiles();
}
