package q2;

/**
 * Stand-in for the Firebase data-transport TransportContext builder (shrunk to q2.j.a), which is
 * not on this class path: b sets the backend name, c the priority, field b holds the extras and
 * a() builds.
 */
public final class j_2 {

    public static final class a {
        public String backendName;
        public int priority;
        public byte[] b;

        public a b(String backendName) {
            this.backendName = backendName;
            return this;
        }

        public a c(int priority) {
            this.priority = priority;
            return this;
        }

        public s_2 a() {
            return new s_2(backendName, priority, b);
        }
    }
}
