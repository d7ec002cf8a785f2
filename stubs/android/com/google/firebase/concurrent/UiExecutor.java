package com.google.firebase.concurrent;

/**
 * Stand-in for Firebase's UiExecutor (firebase-common), which is not on this class path: the one
 * instance that stands for the main thread's executor.
 */
public enum UiExecutor {
    INSTANCE
}
