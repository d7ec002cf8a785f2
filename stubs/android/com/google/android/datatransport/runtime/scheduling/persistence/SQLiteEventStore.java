package com.google.android.datatransport.runtime.scheduling.persistence;

import android.database.Cursor;

import com.google.android.datatransport.Encoding;

/**
 * Stand-in for the data-transport SQLiteEventStore: transport-runtime is on the class path, but its
 * Function, tryWithCursor and PROTOBUF_ENCODING are not public, so this class takes its place there:
 * only the members app.ui.TaskDispatcher uses.
 */
public final class SQLiteEventStore {

    /** The store's function type: a result from a database or cursor. */
    public interface Function<T, U> {
        U apply(T input);
    }

    /** The store's default encoding. */
    public static final Encoding PROTOBUF_ENCODING = Encoding.of("proto");

    /** Gives the cursor to the function and closes it afterwards. */
    public static <T> T tryWithCursor(Cursor cursor, Function<Cursor, T> function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }
}
