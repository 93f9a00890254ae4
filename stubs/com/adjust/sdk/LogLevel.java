/* Stand-in for Adjust SDK v4's LogLevel (com.adjust.sdk): VERBOSE makes the stand-in log every event it tracks. */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, INFO
}
