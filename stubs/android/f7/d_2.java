package f7;

/**
 * Stand-in for the Firebase platform-info LibraryVersion (shrunk to f7.d), which is not on this
 * class path: a library name and its version.
 */
public final class d_2 {

    public String libraryName = "";
    public String version = "";
}
