package app.rx.predicate;

public final class EmptyCompletable extends b9.k_2<Object>  implements j9.h_2<Object> {

    /**
     * Holds no state, so one shared instance serves every subscriber; each one only receives
     * completion.
     */
    public static final EmptyCompletable EMPTY = new EmptyCompletable();

    @Override
    public final Object call() {
        return null;
    }

    // Completes right after subscription without emitting any item
    @Override
    public final void d(b9.m<? super Object> observer) {
        observer.b(h9.c_2.INSTANCE);
        observer.a();
    }

}
