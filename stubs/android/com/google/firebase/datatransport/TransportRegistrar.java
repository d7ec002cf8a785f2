package com.google.firebase.datatransport;

import com.google.firebase.components.ComponentContainer;

/**
 * Stand-in for Firebase's TransportRegistrar (its component factories, shrunk to one-letter
 * names), which is not on this class path: there is no Firebase data-transport component to make
 * here.
 */
public final class TransportRegistrar {

    public static Object a(ComponentContainer container) {
        throw new UnsupportedOperationException("Firebase data-transport is not available");
    }

    public static Object b(ComponentContainer container) {
        throw new UnsupportedOperationException("Firebase data-transport is not available");
    }

    public static Object c(ComponentContainer container) {
        throw new UnsupportedOperationException("Firebase data-transport is not available");
    }
}
