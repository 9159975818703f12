package com.nutiteq.net;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * Only used as a type: unnamed/DownloadTask keeps one, and the downloads here open their streams
 * with Connector.
 */
public interface DownloadStreamOpener {
}
