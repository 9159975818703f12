package com.nutiteq.helpers;

import com.nutiteq.fs.FileSystem;

import java.io.IOException;

import javax.microedition.lcdui.List;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * A folder list on screen: a = file system, b = the list, c = current folder (null = roots),
 * d = previous folder, e = listener, f = set when the display is already taken care of.
 */
public class FileBrowser {
    public FileSystem a;
    public List b;
    public String c;
    public String d;
    public FileBrowserListener e;
    public boolean f;

    /** Fills the list with the current folder: ".." first unless at the roots. */
    public void a() throws IOException {
        String[] names = a.list(c);
        b.deleteAll();
        if (c != null) {
            b.append("..", null);
        }
        for (int i = 0; i < names.length; i++) {
            b.append(names[i], null);
        }
    }
}
