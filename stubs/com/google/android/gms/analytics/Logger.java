/*
 * Stand-in for Google Analytics v4 (com.google.android.gms.analytics, not served here): the
 * logger interface, with the one level the app sets. At VERBOSE the stand-in logs each hit.
 */
package com.google.android.gms.analytics;

public interface Logger {

    void setLogLevel(int level);

    class LogLevel {
        public static final int VERBOSE = 0;
    }
}
