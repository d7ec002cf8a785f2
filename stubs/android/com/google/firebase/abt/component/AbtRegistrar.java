package com.google.firebase.abt.component;

import y5.s_2;

/**
 * Stand-in for Firebase's AbtRegistrar (its component factories, shrunk to one-letter names),
 * which is not on this class path: there is no Firebase A/B-testing component to make here.
 */
public final class AbtRegistrar {

    public static Object a(s_2 container) {
        throw new UnsupportedOperationException("Firebase A/B-testing is not available");
    }
}
