/*
 * Applies a function to a cursor, closing it even when the function throws.
 */
package com.google.android.datatransport.runtime.scheduling.persistence;

import android.database.Cursor;

/**
 * Stand-in for the data-transport SQLiteEventStore: transport-runtime is on the class path, but its
 * Function and tryWithCursor are not public, so this class takes its place there:
 * only the members app.ui.TaskDispatcher uses.
 */
public final class SQLiteEventStore {

    /** The store's function type: a result from a database or cursor. */
    public interface Function<T, U> {
        U apply(T input);
    }

    /** Gives the cursor to the function and closes it afterwards. */
    public static <T> T tryWithCursor(Cursor cursor, Function<Cursor, T> function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }
}
