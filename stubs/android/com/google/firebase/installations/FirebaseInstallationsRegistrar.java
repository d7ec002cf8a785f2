package com.google.firebase.installations;

import com.google.firebase.components.ComponentContainer;

/**
 * Stand-in for Firebase's FirebaseInstallationsRegistrar (its component factories, shrunk to one-
 * letter names), which is not on this class path: there is no Firebase Installations component to
 * make here.
 */
public final class FirebaseInstallationsRegistrar {

    public static Object a(ComponentContainer container) {
        throw new UnsupportedOperationException("Firebase Installations is not available");
    }
}
