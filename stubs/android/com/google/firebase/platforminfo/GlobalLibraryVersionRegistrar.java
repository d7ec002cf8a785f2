package com.google.firebase.platforminfo;

/**
 * Stand-in for Firebase's GlobalLibraryVersionRegistrar (firebase-common, on the class path, but
 * its INSTANCE and constructor are not public, so this class takes its place there): INSTANCE holds
 * the shared instance, made on first use by its callers.
 */
public final class GlobalLibraryVersionRegistrar {

    /**
     * Null until assigned; no getInstance here.
     */
    public static volatile GlobalLibraryVersionRegistrar INSTANCE;
}
