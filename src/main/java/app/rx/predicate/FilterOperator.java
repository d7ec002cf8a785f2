/*
 * Passes on only the items that satisfy a predicate. Subscribing wraps the downstream observer in
 * FilterObserver, which tests items in onNext or, when fused, in poll.
 */
package app.rx.predicate;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.observers.BasicFuseableObserver;

public final class FilterOperator<T> extends PredicateSourceOperator<T, T> {

    public final Predicate<? super T> predicate;

    public FilterOperator(ObservableSource<T> source, Predicate<? super T> predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    public final void subscribeActual(Observer<? super T> observer) {
        this.source.subscribe(new FilterObserver<>(observer, this.predicate));
    }

    public static final class FilterObserver<T> extends BasicFuseableObserver<T, T>  {

        public final Predicate<? super T> predicate;

        public FilterObserver(Observer<? super T> actual, Predicate<? super T> predicate) {
            super(actual);
            this.predicate = predicate;
        }

        @Override
        public final void onNext(T item) {
            if(sourceMode == NONE) {
                boolean test;
                try {
                    test = predicate.test(item);
                } catch (Throwable error) {
                    // A non-fatal predicate error disposes the upstream and ends the stream with
                    // that error through this observer's onError.
                    Exceptions.throwIfFatal(error);
                    upstream.dispose();
                    this.onError(error);
                    return;
                }
                if (test) {
                    downstream.onNext(item);
                }
            } else {
                // In fused mode the null is only a signal for the downstream to drain through
                // poll.
                downstream.onNext(null);
            }
        }

        @Override
        public final int requestFusion(int transitionMode) {
            // Fusion is refused across an asynchronous boundary, so the predicate does not run on
            // the downstream's thread.
            return this.transitiveBoundaryFusion(transitionMode);
        }

        @Override
        public final T poll() throws Exception {
            Object item;
            // Skips failing items until one passes or the queue is empty (null). Predicate errors
            // propagate to the caller.
            do {
                item = qd.poll();
            } while(item != null && !predicate.test((T) item));
            return (T) item;
        }

    }

}
