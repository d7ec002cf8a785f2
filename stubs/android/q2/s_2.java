package q2;

/**
 * Stand-in for the Firebase data-transport TransportContext (shrunk to q2.s), which is not on this
 * class path: a backend name, a priority and optional extras.
 */
public final class s_2 {

    public final String backendName;
    public final int priority;
    public final byte[] extras;

    s_2(String backendName, int priority, byte[] extras) {
        this.backendName = backendName;
        this.priority = priority;
        this.extras = extras;
    }

    public static j_2.a a() {
        return new j_2.a();
    }
}
