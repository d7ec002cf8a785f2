package com.google.firebase.inject;

/**
 * Stand-in for Firebase's inject Deferred (firebase-components), which is not on this class path:
 * only its handler type, called with the provider once it is available.
 */
public interface Deferred<T> {

    interface DeferredHandler<T> {
        void handle(Provider<T> provider);
    }
}
