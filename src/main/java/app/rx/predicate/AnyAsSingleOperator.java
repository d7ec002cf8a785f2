/*
 * Tests the items of an ObservableSource against a predicate and reports, as a Single, whether any
 * of them matched. subscribeActual wraps each downstream SingleObserver in an AnyAsSingleObserver
 * and subscribes that to the source. The observer tests items in arrival order until one passes,
 * then cancels upstream and sends true; completion without a pass sends false. Its done flag lets
 * at most one terminal signal reach downstream. fuseToObservable lets an Observable chain use the
 * equivalent AnyOperator instead.
 */
package app.rx.predicate;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.fuseable.FuseToObservable;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Same first-match test as AnyOperator, but the result goes downstream as one success value
 * with no separate completion signal.
 */
public final class AnyAsSingleOperator<T> extends Single<Boolean> implements FuseToObservable<Boolean> {

    public final ObservableSource<T> source;
    public final Predicate<? super T> predicate;

    public AnyAsSingleOperator(ObservableSource<T> source, Predicate<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public final void subscribeActual(SingleObserver<? super Boolean> observer) {
        // Each subscription gets its own observer, so done is never shared between subscribers.
        source.subscribe(new AnyAsSingleObserver<>(observer, predicate));
    }

    @Override
    public final Observable<Boolean> fuseToObservable() {
        // Gives an AnyOperator over the same source and predicate, so both forms apply the
        // same check.
        return new AnyOperator<T>(source, predicate);
    }

    public static final class AnyAsSingleObserver<T> implements Observer<T>, Disposable {

        public final SingleObserver<? super Boolean> downstream;
        public final Predicate<? super T> predicate;
        /**
         * Set in onSubscribe; dispose and isDisposed need that call to have come first.
         */
        public Disposable upstream;
        public boolean done;

        public AnyAsSingleObserver(SingleObserver<? super Boolean> observer, Predicate<? super T> predicate) {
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
                    test = this.predicate.test(item);
                } catch (Throwable error) {
                    // throwIfFatal rethrows fatal errors such as VirtualMachineError; any other
                    // error cancels upstream and ends the stream with that error.
                    Exceptions.throwIfFatal(error);
                    this.upstream.dispose();
                    // done is still false here, so this error reaches downstream.
                    this.onError(error);
                    return;
                }

                if (test) {
                    // done is set before cancelling, so later items or completion cannot send a
                    // second value.
                    this.done = true;
                    this.upstream.dispose();
                    this.downstream.onSuccess(Boolean.TRUE);
                }
            }
        }

       @Override
        public final void onError(Throwable error) {
            // Errors after a value was sent never reach downstream.
            if (this.done) {
                // RxJavaPlugins.onError hands the late error to the global error handler.
                RxJavaPlugins.onError(error);
            } else {
                this.done = true;
                this.downstream.onError(error);
            }
        }

        @Override
        public final void onComplete() {
            // Completion without any match delivers false.
            if (!this.done) {
                this.done = true;
                this.downstream.onSuccess(Boolean.FALSE);
            }
        }

        @Override
        public final void dispose() {
            // Disposing the result cancels the subscription to the source.
            this.upstream.dispose();
        }

        @Override
        public final boolean isDisposed() {
            return this.upstream.isDisposed();
        }
    }
}
