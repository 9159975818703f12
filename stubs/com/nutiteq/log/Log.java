package com.nutiteq.log;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * The library's log: writes to the console.
 */
public class Log {
    public static void debug(String msg) {
        System.out.println("map: " + msg);
    }

    public static void error(String msg) {
        System.out.println("map error: " + msg);
    }

    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
