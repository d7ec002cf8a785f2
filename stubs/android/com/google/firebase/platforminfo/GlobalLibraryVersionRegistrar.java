package com.google.firebase.platforminfo;

/**
 * Stand-in for Firebase's GlobalLibraryVersionRegistrar (firebase-common), which is not on this
 * class path: INSTANCE holds the shared instance, made on first use by its callers.
 */
public final class GlobalLibraryVersionRegistrar {

    public static volatile GlobalLibraryVersionRegistrar INSTANCE;
}
