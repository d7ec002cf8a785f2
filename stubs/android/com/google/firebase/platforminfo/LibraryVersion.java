package com.google.firebase.platforminfo;

/**
 * Stand-in for Firebase's LibraryVersion (firebase-common), which is not on this class path: a
 * library name and its version.
 */
public final class LibraryVersion {

    private final String libraryName;
    private final String version;

    private LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        this.version = version;
    }

    public static LibraryVersion create(String libraryName, String version) {
        return new LibraryVersion(libraryName, version);
    }

    public String getLibraryName() {
        return libraryName;
    }

    public String getVersion() {
        return version;
    }
}
