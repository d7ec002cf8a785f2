package z6;

/**
 * Stand-in for the Firebase inject Provider (shrunk to z6.b), which is not on this class path.
 */
public interface b_2 {
    Object get();
}
