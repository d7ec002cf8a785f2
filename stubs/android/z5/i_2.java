package z5;

/**
 * Stand-in for the Firebase UiExecutor (shrunk to z5.i), which is not on this class path: the one
 * instance runs tasks on the main thread.
 */
public enum i_2 {
    INSTANCE
}
