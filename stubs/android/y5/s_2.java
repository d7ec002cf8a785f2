package y5;

import java.util.Set;

/**
 * Stand-in for the Firebase components ComponentContainer (shrunk to y5.s), which is not on this
 * class path: h gives every registered instance of a type.
 */
public interface s_2 {
    Set h(Class type);
}
