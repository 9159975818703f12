package com.nutiteq.listeners;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * Told by BasicMapComponent when its picture changed without a call from the owner (tasks, refresh).
 */
public interface MapListener {
    void needRepaint(boolean mapIsComplete);
}
