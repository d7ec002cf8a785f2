package com.google.firebase.datatransport;

import y5.s_2;

/**
 * Stand-in for Firebase's TransportRegistrar (its component factories, shrunk to one-letter
 * names), which is not on this class path: there is no Firebase data-transport component to make
 * here.
 */
public final class TransportRegistrar {

    public static Object a(s_2 container) {
        throw new UnsupportedOperationException("Firebase data-transport is not available");
    }

    public static Object b(s_2 container) {
        throw new UnsupportedOperationException("Firebase data-transport is not available");
    }

    public static Object c(s_2 container) {
        throw new UnsupportedOperationException("Firebase data-transport is not available");
    }
}
