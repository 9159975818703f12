package com.nutiteq.maps;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * A source of map tiles; StoredMap, StreamedMap and UnstreamedMap say where the tiles come from.
 */
public abstract class GeoMap {
}
