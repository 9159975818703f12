package com.nutiteq.maps;

import unnamed.TileStorage;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * Tiles stored as files under the folder a, read through the tasks runner's FileSystem. f is true
 * until a/cache.conf has been read; b (path prefix of the tile files, normally a + "/"),
 * d (tiles per file), e (hash size) and c (file extension) make up the TileStorage g.
 */
public class StoredMap extends GeoMap {
    public boolean f = true;
    public String a;
    public String b;
    public int d = 1;
    public int e = 1;
    public Object c;
    public TileStorage g;

    public void setTilesPerFile(int n) {
        d = n;
    }

    public void setHashSize(int n) {
        e = n;
    }
}
