package com.nutiteq.io;

import java.io.InputStream;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * Gets a requested resource as an open stream; the other two arguments carry the connection, if any.
 */
public interface ResourceStreamWaiter {
    void streamOpened(InputStream is, Object connection, Object context);
}
