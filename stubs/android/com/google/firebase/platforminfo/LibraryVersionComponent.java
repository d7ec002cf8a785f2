package com.google.firebase.platforminfo;

/**
 * Stand-in for Firebase's LibraryVersionComponent (firebase-common, on the class path, but its
 * VersionExtractor has an extract method that TaskDispatcher does not implement, so this class
 * takes its place there): only its extractor type, which TaskDispatcher names but implements no
 * member of.
 */
public final class LibraryVersionComponent {

    public interface VersionExtractor<T> {
    }
}
