package com.google.android.datatransport;

/**
 * Stand-in for the data-transport Priority (transport-api), which is not on this class path.
 */
public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
