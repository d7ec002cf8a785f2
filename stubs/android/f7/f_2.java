package f7;

/**
 * Stand-in for the Firebase platform-info LibraryVersionComponent (shrunk to f7.f), which is not
 * on this class path: only its extractor type, which TaskDispatcher names but does not implement a
 * member of.
 */
public final class f_2 {

    public interface a {
    }
}
