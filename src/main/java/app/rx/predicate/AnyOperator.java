/*
 * Observable form of the any-match test. subscribeActual wraps each downstream Observer in an
 * AnyObserver subscribed to the source. The observer tests items in arrival order. The first pass
 * cancels upstream and emits true; completion without a pass emits false. Both cases then
 * complete, so downstream gets exactly one Boolean followed by completion, and done keeps further
 * items or signals out. AnyAsSingleOperator.fuseToObservable builds this class over the same
 * source and predicate.
 */
package app.rx.predicate;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Emits true on the first item that passes the predicate, or false when the source completes
 * without one, then completes.
 */
public final class AnyOperator<T> extends PredicateSourceOperator<T, Boolean> {

    public final Predicate<? super T> predicate;

    public AnyOperator(ObservableSource<T> source, Predicate<? super T> predicate) {
        // The base keeps source, which subscribeActual reads as this.source.
        super(source);
        this.predicate = predicate;
    }

    @Override
    public final void subscribeActual(Observer<? super Boolean> observer) {
        // A new AnyObserver for each subscriber keeps each done flag separate.
        this.source.subscribe(new AnyObserver<>(observer, this.predicate));
    }

    public static final class AnyObserver<T> implements Observer<T>, Disposable {

        public final Observer<? super Boolean> downstream;
        public final Predicate<? super T> predicate;
        public Disposable upstream;
        public boolean done;

        public AnyObserver(Observer<? super Boolean> observer, Predicate<? super T> predicate) {
            this.downstream = observer;
            this.predicate = predicate;
        }

        @Override
        public final void onSubscribe(Disposable subscription) {
            // Downstream is subscribed only when the subscription check passes.
            if (DisposableHelper.validate(this.upstream, subscription)) {
                this.upstream = subscription;
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public final void onNext(T item) {
            if (!this.done) {
                boolean test;
                try {
                    test = predicate.test(item);
                } catch (Throwable throwable) {
                    // Fatal errors are rethrown; any other error cancels upstream and goes out
                    // through onError while done is still false.
                    Exceptions.throwIfFatal(throwable);
                    upstream.dispose();
                    this.onError(throwable);
                    return;
                }
                if (test) {
                    // done is set before cancelling, so items or completion arriving later are
                    // ignored.
                    this.done = true;
                    upstream.dispose();
                    // True is followed at once by completion, so downstream sees one value and
                    // then the end.
                    downstream.onNext(Boolean.TRUE);
                    downstream.onComplete();
                }
            }
        }

        @Override
        public final void onError(Throwable throwable) {
            // Errors after the result was emitted never reach downstream.
            if (this.done) {
                // The late error goes to the global handler, because downstream has already ended.
                RxJavaPlugins.onError(throwable);
            } else {
                this.done = true;
                downstream.onError(throwable);
            }
        }

        @Override
        public final void onComplete() {
            // Completion without any match yields false.
            if (!this.done) {
                this.done = true;
                downstream.onNext(Boolean.FALSE);
                downstream.onComplete();
            }
        }

        @Override
        public final void dispose() {
            // Cancels upstream only; no signal goes downstream.
            this.upstream.dispose();
        }

        @Override
        public final boolean isDisposed() {
            return this.upstream.isDisposed();
        }
    }

}
