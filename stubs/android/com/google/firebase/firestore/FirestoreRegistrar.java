package com.google.firebase.firestore;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;

/**
 * Stand-in for Firebase's FirestoreRegistrar (its component factory, shrunk to a one-letter name),
 * which is not on this class path: it makes the plain FirestoreMultiDbComponent beside it.
 */
public final class FirestoreRegistrar {

    public static Object a(ComponentContainer container) {
        return new FirestoreMultiDbComponent(container.get(Context.class));
    }
}
