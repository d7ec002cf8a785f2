package com.google.firebase.platforminfo;

import java.util.Set;

/**
 * Stand-in for Firebase's DefaultUserAgentPublisher (firebase-common, on the class path, but its
 * constructor is not public, so this class takes its place there): built from the registered
 * library versions and the global registrar.
 */
public final class DefaultUserAgentPublisher {

    public final Set<LibraryVersion> libraryVersions;
    public final GlobalLibraryVersionRegistrar registrar;

    /**
     * Only stores these; Firebase's builds a user-agent string from them.
     */
    public DefaultUserAgentPublisher(Set<LibraryVersion> libraryVersions, GlobalLibraryVersionRegistrar registrar) {
        this.libraryVersions = libraryVersions;
        this.registrar = registrar;
    }
}
