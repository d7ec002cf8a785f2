package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * Stand-in for Firebase's Lazy (firebase-components), which is not on this class path: the value
 * is made on the first get and kept.
 */
public final class Lazy<T> implements Provider<T> {

    private Provider<T> provider;
    private volatile T instance;

    public Lazy(Provider<T> provider) {
        this.provider = provider;
    }

    @Override
    public synchronized T get() {
        if (instance == null) {
            instance = provider.get();
            provider = null;
        }
        return instance;
    }
}
