package n2;

/**
 * Stand-in for the Firebase data-transport Encoding (shrunk to n2.b), which is not on this class
 * path: a named payload encoding.
 */
public final class b_2 {

    public final String name;

    public b_2(String name) {
        this.name = name;
    }
}
