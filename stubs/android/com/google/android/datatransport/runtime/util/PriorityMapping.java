package com.google.android.datatransport.runtime.util;

import com.google.android.datatransport.Priority;

/**
 * Stand-in for the data-transport PriorityMapping (transport-runtime), which is not on this class
 * path: the stored priority number of each Priority (DEFAULT 0, VERY_LOW 1, HIGHEST 2).
 */
public final class PriorityMapping {

    public static Priority valueOf(int value) {
        switch (value) {
            case 0:
                return Priority.DEFAULT;
            case 1:
                return Priority.VERY_LOW;
            case 2:
                return Priority.HIGHEST;
            default:
                throw new IllegalArgumentException("Unknown Priority for value " + value);
        }
    }
}
