package f7;

/**
 * Stand-in for the Firebase platform-info GlobalLibraryVersionRegistrar (shrunk to f7.c), which is
 * not on this class path: b holds the shared instance, made on first use by its callers.
 */
public final class c_2 {

    public static volatile c_2 b;
}
