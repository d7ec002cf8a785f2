package x2;

import android.database.Cursor;

/**
 * Stand-in for the Firebase data-transport event store (SQLiteEventStore, shrunk to x2.n), which
 * is not on this class path: only the members app.ui.TaskDispatcher uses.
 */
public final class n_2 {

    /** The store's function type: a result from a database or cursor. */
    public interface a<T, U> {
        U apply(T t);
    }

    /** The store's default encoding. */
    public static final n2.b_2 g = new n2.b_2("proto");

    /** Gives the cursor to the function and closes it afterwards. */
    public static <T> T L(Cursor cursor, a<Cursor, T> function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }
}
