package y2;

/**
 * Stand-in for the Firebase data-transport SynchronizationException (shrunk to y2.a), which is not
 * on this class path: thrown when the event store cannot be opened or locked in time.
 */
public final class a extends RuntimeException {

    public a(String message, Throwable cause) {
        super(message, cause);
    }
}
