package com.google.firebase.firestore;

import android.content.Context;

/**
 * Stand-in for Firestore's per-app component (firebase-firestore is not served): a plain instance
 * that keeps its app's Context; no database is behind it.
 */
public final class FirestoreMultiDbComponent {
    public final Context context;

    FirestoreMultiDbComponent(Context context) {
        this.context = context;
    }
}
