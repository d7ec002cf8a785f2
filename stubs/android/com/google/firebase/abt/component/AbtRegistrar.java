package com.google.firebase.abt.component;

import com.google.firebase.components.ComponentContainer;

/**
 * Stand-in for Firebase's AbtRegistrar (its component factories, shrunk to one-letter names),
 * which is not on this class path: there is no Firebase A/B-testing component to make here.
 */
public final class AbtRegistrar {

    public static Object a(ComponentContainer container) {
        throw new UnsupportedOperationException("Firebase A/B-testing is not available");
    }
}
