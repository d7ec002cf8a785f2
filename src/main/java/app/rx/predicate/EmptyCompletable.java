/*
 * An Observable singleton that emits nothing and completes as soon as it is subscribed.
 */
package app.rx.predicate;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.fuseable.ScalarCallable;

public final class EmptyCompletable extends Observable<Object>  implements ScalarCallable<Object> {

    public static final EmptyCompletable EMPTY = new EmptyCompletable();

    /**
     * Returning null from this scalar call lets fusing operators treat the source as empty without
     * subscribing to it.
     */
    @Override
    public final Object call() {
        return null;
    }

    // Completes right after subscription without emitting any item
    @Override
    public final void subscribeActual(Observer<? super Object> observer) {
        observer.onSubscribe(EmptyDisposable.INSTANCE);
        observer.onComplete();
    }

}
