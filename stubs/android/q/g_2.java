package q;

/**
 * Stand-in for the shrinker's enum helper q.g (its c): an enum kept as an int holds its ordinal
 * plus one, and c gives the ordinal back. Only TaskDispatcher calls it.
 */
public final class g_2 {

    public static int c(int value) {
        return value - 1;
    }
}
