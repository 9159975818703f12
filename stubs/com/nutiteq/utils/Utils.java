package com.nutiteq.utils;

import java.util.Vector;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 */
public class Utils {
    /** True when the two rectangles overlap. */
    public static boolean rectanglesIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** The pieces between the separators; an empty string gives one empty piece. */
    public static String[] split(String s, String separator) {
        Vector v = new Vector();
        int start = 0;
        int at;
        while ((at = s.indexOf(separator, start)) >= 0) {
            v.addElement(s.substring(start, at));
            start = at + separator.length();
        }
        v.addElement(s.substring(start));
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    /** Sorts keys ascending and moves the entries of indices along with them. */
    public static void a(int[] keys, int[] indices) {
        for (int i = 1; i < keys.length; i++) {
            int k = keys[i];
            int n = indices[i];
            int j = i - 1;
            for (; j >= 0 && keys[j] > k; j--) {
                keys[j + 1] = keys[j];
                indices[j + 1] = indices[j];
            }
            keys[j + 1] = k;
            indices[j + 1] = n;
        }
    }
}
