package com.nutiteq.fs;

import java.io.IOException;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * Access to the phone's files.
 */
public interface FileSystem {
    byte[] readFile(String path) throws IOException;

    boolean isDirectory(String path) throws IOException;

    /** Names in the folder (folders end in '/'); null lists the roots. */
    String[] list(String path) throws IOException;
}
