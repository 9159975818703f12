package com.nutiteq.io;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * A request for a resource: a jar path (starting with '/') or a URL.
 */
public interface ResourceRequestor {
    String resourcePath();

    void notifyError();

    int getCachingLevel();
}
