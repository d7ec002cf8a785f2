package app.ref;

/**
 * A reference to an object or value.
 * 
 *  @param <R> the type of object or value  
 */
public interface Reference<R> {

}
