package com.nutiteq.helpers;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 */
public interface FileBrowserListener {
    /** False lets the browser open the selection when it is a folder. */
    boolean fileSelected(String folder, String selectedName);
}
