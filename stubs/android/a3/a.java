package a3;

/**
 * Stand-in for the Firebase data-transport PriorityMapping (shrunk to a3.a), which is not on this
 * class path: the stored priority number is used as the priority itself.
 */
public final class a {

    public static int b(int value) {
        return value;
    }
}
