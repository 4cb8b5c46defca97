// Stand-in for the Kochava tracker's log level (see ../Tracker.java).
package com.kochava.tracker.log;

public enum LogLevel {
    INFO
}
