package com.nutiteq.cache;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * Cached tile data by key.
 */
public interface Cache {
    boolean contains(String key);

    /** May return null even when contains said true (the entry was dropped since). */
    byte[] get(String key);
}
