package com.google.firebase.components;

import java.util.Set;

/**
 * Stand-in for Firebase's ComponentContainer (firebase-components), which is not on this class
 * path: setOf gives every registered instance of a type.
 */
public interface ComponentContainer {
    <T> Set<T> setOf(Class<T> type);
}
