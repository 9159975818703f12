package com.nutiteq.maps;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * A map whose tiles are downloaded in batches.
 */
public interface StreamedMap {
    /** URL of one tile. */
    String buildPath(int x, int y, int zoom);
}
