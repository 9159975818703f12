/*
 * Loads map tiles layer by layer as a chain of tasks, each handling one entry of maps and then
 * handing a fresh task to runner. The task at index 0 gathers tiles from tileSource. Each later
 * step sends the tiles to a stored, unstreamed or streamed map subtask that gets this task as a
 * callback; proceed moves the chain to the next map. Past the last map the tiles are released and
 * restart queues a new chain from index 0.
 */
package unnamed;

import com.nutiteq.cache.Cache;
import com.nutiteq.components.MapTile;
import com.nutiteq.fs.FileSystem;
import com.nutiteq.log.Log;
import com.nutiteq.maps.GeoMap;
import com.nutiteq.maps.StoredMap;
import com.nutiteq.maps.StreamedMap;
import com.nutiteq.maps.UnstreamedMap;
import com.nutiteq.task.TasksRunner;
import com.nutiteq.utils.Utils;

import java.io.IOException;
import java.util.Vector;

/**
 * Each instance is immutable except tiles, which execute replaces when it appends new tiles or
 * drops cached ones.
 */
public final class LayerLoadTask implements Task {
  private final TileSource tileSource;
  private final GeoMap[] maps;
  private final TasksRunner runner;
  /**
   * Position in maps that this task handles; equal to maps.length means every map has been
   * processed.
   */
  private final int mapIndex;
  private MapTile[] tiles;

  public LayerLoadTask(
      final TileSource tileSource,
      final GeoMap[] maps,
      final TasksRunner runner) {
    // A new chain starts at the first map with no accumulated tiles.
    this(tileSource, maps, runner, 0, new MapTile[0]);
  }

  private LayerLoadTask(
      final TileSource tileSource,
      final GeoMap[] maps,
      final TasksRunner runner,
      final int mapIndex,
      final MapTile[] tiles) {
    this.tileSource = tileSource;
    this.maps = maps;
    this.runner = runner;
    this.mapIndex = mapIndex;
    this.tiles = tiles;
  }

  public final void execute() {
    if (mapIndex == maps.length) {
      /* free the tiles */
      MapTile[] tiles = this.tiles;
      for (int i = 0; i < tiles.length; i++) {
        // Every tile gets e incremented and a(byte[][]) called with null before the next chain
        // begins.
        tiles[i].e = 1 + tiles[i].e;
        tiles[i].a((byte[][]) null);
      }
      restart();
      return;
    }

    final GeoMap map = maps[mapIndex];

    // Only the first map asks tileSource for tiles: an UnstreamedMap takes at most one tile, any
    // other map takes the whole batch. The batch is appended after the tiles already held.
    if (mapIndex == 0) {
      /* append new tiles to the list */
      MapTile[] tiles = this.tiles;
      MapTile[] newTiles = new MapTile[0];
      if (map instanceof UnstreamedMap) {
        final MapTile tile = tileSource.getTile();
        if (tile != null) {
          newTiles = new MapTile[] {tile};
        }
      }
      else {
        newTiles = tileSource.getTiles();
      }
      MapTile[] nextTiles = new MapTile[tiles.length + newTiles.length];
      System.arraycopy(tiles, 0, nextTiles, 0, tiles.length);
      System.arraycopy(newTiles, 0, nextTiles, tiles.length, newTiles.length);
      this.tiles = nextTiles;
    }

    // With no tiles the chain ends here, since no further task is queued.
    if (this.tiles.length == 0) {
      /* nothing to load up */
      return;
    }

    if (map instanceof StoredMap) {
      final StoredMap storedMap = (StoredMap) map;
      if (storedMap.f) {
        final FileSystem fileSystem = runner.e();
        // The flag is cleared before reading, so a missing or broken cache.conf is not read again
        // and TileStorage is still built from the map's current fields.
        storedMap.f = false;
        // read the optional cache.conf parameters
        try {
          final byte[] data = fileSystem.readFile(storedMap.a + "/" + "cache.conf");
          final String[] parameters = Utils.split(new String(data), "\n");

          for (int i = 0; i < parameters.length; i++) {
            final String[] pair = MiscUtils.splitOnEquals(parameters[i].trim(), '=', false, 2);
            if (pair.length != 2) {
              continue;
            }
            final String name = pair[0].trim().toLowerCase();
            final String value = pair[1].trim();
            if (value.length() == 0) {
              continue;
            }
            if (name.startsWith("#")) {
              continue;
            }

            if (name.equals("tiles_per_file")) {
              final int tilesPerFile = Integer.parseInt(value);
              // x & -x keeps only the lowest set bit, so it equals x only for powers of two: 8 &
              // -8 = 8 is accepted, while 6 & -6 = 2 is rejected.
              if ((tilesPerFile <= 0) || ((tilesPerFile & (-tilesPerFile)) != tilesPerFile)) {
                throw new IOException("Invalid tiles_per_file");
              }
              storedMap.setTilesPerFile(tilesPerFile);
            }
            else if (name.equals("hash_size")) {
              final int hashSize = Integer.parseInt(value);
              // Accepted range is 1 to 99 inclusive.
              if ((hashSize < 1) || (hashSize >= 100)) {
                throw new IOException("Invalid hash_size");
              }
              storedMap.setHashSize(hashSize);
            }
          }
        } catch (Exception exception) {
          // IOException, or NumberFormatException for a value that is not a number
          Log.error("Error reading cache.conf");
          Log.printStackTrace(exception);
        }

        storedMap.g = new TileStorage(
            storedMap.b,
            storedMap.d,
            storedMap.e,
            storedMap.c);
      }

      runner.a(
          new StoredMapTask(
              this,
              tiles,
              storedMap,
              runner.e()));
    }
    else if (map instanceof UnstreamedMap) {
      runner.enqueueDownload(
          new UnstreamedMapTask(
              this,
              tiles,
              (UnstreamedMap) map),
          0);
    }
    else if (map instanceof StreamedMap) {
      // Tiles served from the cache are filled in and dropped from this field, so only uncached
      // tiles are downloaded. If every tile was cached, the chain restarts at once.
      tiles = excludeCached(tiles, runner.d());
      if (tiles.length == 0) {
        restart();
        return;
      }
      runner.enqueueDownload(
          new StreamedMapTask(
              this,
              tiles,
              (StreamedMap) map),
          0);
    }
  }

  /**
   * A null cache returns the same array unchanged. A tile whose key is present but whose get
   * returns null stays in the list to be downloaded.
   */
  private static MapTile[] excludeCached(MapTile[] tiles, final Cache cache) {
    if (cache == null) {
      return tiles;
    }
    Vector vector;
    vector = new Vector();
    for (int i = 0; i < tiles.length; i++) {
      final MapTile tile = tiles[i];
      if (cache.contains(tile.a())) {
        final byte[] data = cache.get(tile.a());
        if (data != null) {
          tile.a(new byte[][] {data});
        }
        else {
          vector.addElement(tile);
        }
      }
      else {
        vector.addElement(tile);
      }
    }
    tiles = new MapTile[vector.size()];
    vector.copyInto(tiles);
    return tiles;
  }

  /**
   * Called back by a map subtask with the tiles to pass on. Queues a task for the next map that
   * carries those tiles.
   */
  public final void proceed(final MapTile[] tiles) {
    runner.a(
        new LayerLoadTask(
            tileSource,
            maps,
            runner,
            mapIndex + 1,
            tiles));
  }

  /**
   * Drops the accumulated tiles and the current index, starting over from the first map.
   */
  public final void restart() {
    runner.a(
        new LayerLoadTask(
            tileSource,
            maps,
            runner));
  }
}
