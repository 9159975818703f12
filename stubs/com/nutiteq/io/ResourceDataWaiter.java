package com.nutiteq.io;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * Gets a requested resource as bytes.
 */
public interface ResourceDataWaiter {
    void dataRetrieved(byte[] data);
}
