package com.elsavia.tagent;

public class TagentDebug {
    /** Turns on debug logs and the monitor counters. */
    public static boolean enabled;
}
