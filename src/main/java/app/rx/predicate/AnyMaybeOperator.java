package app.rx.predicate;

import b9.o_2;
import b9.p_2;

import r8.w;

/**
 * Same first-match test as AnySingleOperator, but the result goes downstream as one success value
 * with no separate completion signal.
 */
public final class AnyMaybeOperator<T> extends o_2<Boolean> implements j9.d_2<Boolean> {

    public final b9.l_2<T> source;
    public final g9.d_2<? super T> predicate;

    public AnyMaybeOperator(AnySource source, i9.a.e predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public final void e(p_2<? super Boolean> observer) {
        source.c(new AnyMaybeObserver<>(observer, predicate));
    }

    @Override
    public final b9.k_2<Boolean> a() {
        // Gives an AnySingleOperator over the same source and predicate, so both forms apply the
        // same check.
        return new AnySingleOperator<T>(source, predicate);
    }

    public static final class AnyMaybeObserver<T> implements b9.m<T>, d9.b_2 {

        public final p_2<? super Boolean> downstream;
        public final g9.d_2<? super T> predicate;
        public d9.b_2 upstream;
        public boolean done;

        public AnyMaybeObserver(p_2<? super Boolean> observer, g9.d_2<? super T> predicate) {
            this.downstream = observer;
            this.predicate = predicate;
        }

        @Override
        public final void b(d9.b_2 subscription) {
            // Downstream is subscribed only when the subscription check passes.
            if (h9.b_2.i(this.upstream, subscription)) {
                this.upstream = subscription;
                this.downstream.b(this);
            }
        }

        @Override
        public final void f(T item) {
            if (!this.done) {
                boolean test;
                try {
                    test = this.predicate.test(item);
                } catch (Throwable error) {
                    w.l0(error);
                    this.upstream.d();
                    this.onError(error);
                    return;
                }

                if (test) {
                    // done is set before cancelling, so later items or completion cannot send a
                    // second value.
                    this.done = true;
                    this.upstream.d();
                    this.downstream.c(Boolean.TRUE);
                }
            }
        }

       @Override
        public final void onError(Throwable error) {
            // Errors after a value was sent never reach downstream.
            if (this.done) {
                v9.a.b(error);
            } else {
                this.done = true;
                this.downstream.onError(error);
            }
        }

        @Override
        public final void a() {
            // Completion without any match delivers false.
            if (!this.done) {
                this.done = true;
                this.downstream.c(Boolean.FALSE);
            }
        }

        @Override
        public final void d() {
            this.upstream.d();
        }
    }
}
