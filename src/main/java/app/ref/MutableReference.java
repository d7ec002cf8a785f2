package app.ref;

/**
 * A reference to an object or value.
 * 
 * @param <V> the type of object or value
 */
public interface MutableReference<V> extends Reference<V> {
}
