package y5;

/**
 * Stand-in for the Firebase components ComponentFactory (shrunk to y5.e), which is not on this
 * class path: makes a component's instance from the container.
 */
public interface e {
    Object e(s_2 container);
}
