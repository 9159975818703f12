package com.nutiteq.kml;

import com.nutiteq.components.WgsBoundingBox;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * A KML source of places for the visible area.
 */
public interface KmlService {
    boolean needsUpdate(WgsBoundingBox box, int zoom);

    String getServiceUrl(WgsBoundingBox box, int zoom);

    int maxResults();
}
