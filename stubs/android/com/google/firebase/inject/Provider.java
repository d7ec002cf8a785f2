package com.google.firebase.inject;

/**
 * Stand-in for Firebase's inject Provider (firebase-components), which is not on this class path.
 */
public interface Provider<T> {
    T get();
}
