/*
 * Base class for operators that hold an upstream source and emit items of another type.
 */
package app.rx.predicate;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public abstract class PredicateSourceOperator<T, U> extends Observable<U> {

    public final ObservableSource<T> source;

    public PredicateSourceOperator(ObservableSource<T> source) {
        this.source = source;
    }

}
