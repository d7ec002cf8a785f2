package app.rx.predicate;

import r8.w;

/**
 * Emits true on the first item that passes the predicate, or false when the source completes
 * without one, then completes.
 */
public final class AnySingleOperator<T> extends PredicateSourceOperator<T, Boolean> {

    public final g9.d_2<? super T> predicate;

    public AnySingleOperator(b9.l_2<T> source, g9.d_2<? super T> predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    public final void d(b9.m<? super Boolean> observer) {
        this.source.c(new AnyObserver<>(observer, this.predicate));
    }

    public static final class AnyObserver<T> implements b9.m<T>, d9.b_2 {

        public final b9.m<? super Boolean> downstream;
        public final g9.d_2<? super T> predicate;
        public d9.b_2 upstream;
        public boolean done;

        public AnyObserver(b9.m<? super Boolean> observer, g9.d_2<? super T> predicate) {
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
                    test = predicate.test(item);
                } catch (Throwable throwable) {
                    w.l0(throwable);
                    upstream.d();
                    this.onError(throwable);
                    return;
                }
                if (test) {
                    // done is set before cancelling, so items or completion arriving later are
                    // ignored.
                    this.done = true;
                    upstream.d();
                    downstream.f(Boolean.TRUE);
                    downstream.a();
                }
            }
        }

        @Override
        public final void onError(Throwable throwable) {
            // Errors after the result was emitted never reach downstream.
            if (this.done) {
                v9.a.b(throwable);
            } else {
                this.done = true;
                downstream.onError(throwable);
            }
        }

        @Override
        public final void a() {
            // Completion without any match yields false.
            if (!this.done) {
                this.done = true;
                downstream.f(Boolean.FALSE);
                downstream.a();
            }
        }

        @Override
        public final void d() {
            this.upstream.d();
        }
    }

}
