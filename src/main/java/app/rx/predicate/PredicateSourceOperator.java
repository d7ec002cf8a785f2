package app.rx.predicate;

/**
 * Base for operators that read one upstream source of T and emit U.
 */
public abstract class PredicateSourceOperator<T, U> extends b9.k_2<U> {

    public final b9.l_2<T> source;

    public PredicateSourceOperator(b9.l_2<T> source) {
        this.source = source;
    }

}
