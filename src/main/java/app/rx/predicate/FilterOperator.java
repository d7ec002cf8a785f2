package app.rx.predicate;

import predicates.ItemPredicate;

import r8.w;

public final class FilterOperator<T> extends PredicateSourceOperator<T, T> {

    public final g9.d_2<? super T> predicate;

    public FilterOperator(FilterSource source, ItemPredicate predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    public final void d(b9.m<? super T> observer) {
        this.source.c(new FilterObserver<>(observer, this.predicate));
    }

    /**
     * Forwards only the items that pass the predicate; rejected items are dropped.
     */
    public static final class FilterObserver<T> extends k9.a<T, T>  {

        public final g9.d_2<? super T> predicate;

        public FilterObserver(b9.m<? super T> actual, g9.d_2<? super T> predicate) {
            super(actual);
            this.predicate = predicate;
        }

        @Override
        public final void f(T item) {
            // In the nonzero mode only null is forwarded here, and filtering happens in poll
            // instead.
            if(f == 0) {
                boolean test;
                try {
                    test = predicate.test(item);
                } catch (Throwable error) {
                    w.l0(error);
                    c.d();
                    this.onError(error);
                    return;
                }
                if (test) {
                    b.f(item);
                }
            } else {
                b.f(null);
            }
        }

        @Override
        public final int i(int transitionMode) {
            return this.c(transitionMode);
        }

        @Override
        public final T poll() {
            Object item;
            // Skips rejected items until one passes or null comes back; an exception from the
            // predicate here goes to the caller.
            do {
                item = d.poll();
            } while(item != null && !predicate.test((T) item));
            return (T) item;
        }

    }

}
