package com.google.firebase.platforminfo;

/**
 * Stand-in for Firebase's LibraryVersion (firebase-common, on the class path, but the class is not
 * public, so this class takes its place there): a library name and its version.
 */
public final class LibraryVersion {

    private final String libraryName;
    private final String version;

    private LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        this.version = version;
    }

    /**
     * Without equals here, equal pairs stay separate in a Set.
     */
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
