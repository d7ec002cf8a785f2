package y5;

import java.util.concurrent.Callable;

/**
 * Stand-in for the Firebase components Lazy (shrunk to y5.n), which is not on this class path: the
 * value is made on the first get and kept.
 */
public final class n_2<T> {

    private final Callable<T> factory;
    private T value;

    public n_2(Callable<T> factory) {
        this.factory = factory;
    }

    public synchronized T get() {
        if (value == null) {
            try {
                value = factory.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return value;
    }
}
