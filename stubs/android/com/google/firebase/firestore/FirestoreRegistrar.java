package com.google.firebase.firestore;

import com.google.firebase.components.ComponentContainer;

/**
 * Stand-in for Firebase's FirestoreRegistrar (its component factories, shrunk to one-letter
 * names), which is not on this class path: there is no Firebase Firestore component to make here.
 */
public final class FirestoreRegistrar {

    public static Object a(ComponentContainer container) {
        throw new UnsupportedOperationException("Firebase Firestore is not available");
    }
}
