package com.google.firebase.components;

/**
 * Stand-in for Firebase's ComponentFactory (firebase-components), which is not on this class path:
 * makes a component's instance from the container.
 */
public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
