package com.google.firebase.platforminfo;

/**
 * Stand-in for Firebase's LibraryVersionComponent (firebase-common), which is not on this class
 * path: only its extractor type, which TaskDispatcher names but implements no member of.
 */
public final class LibraryVersionComponent {

    public interface VersionExtractor<T> {
    }
}
