package z6;

/**
 * Stand-in for the Firebase inject Deferred (shrunk to z6.a), which is not on this class path:
 * only its handler type, called with the provider once it is available.
 */
public interface a {

    interface a_2 {
        void b(b_2 provider);
    }
}
