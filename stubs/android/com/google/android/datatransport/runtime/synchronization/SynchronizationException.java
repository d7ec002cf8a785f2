package com.google.android.datatransport.runtime.synchronization;

/**
 * Stand-in for the data-transport SynchronizationException (transport-runtime), which is not on
 * this class path: thrown when the event store cannot be opened or locked in time.
 */
public final class SynchronizationException extends RuntimeException {

    public SynchronizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
