/*
 * Tests the custom RxJava 2 operators of this package against ordinary and hand-built sources. The
 * cases cover a match, no match, an upstream error, a predicate that throws, disposal, fused
 * polling, and a source that keeps signalling after it completes. Each test replaces the global
 * RxJavaPlugins error handler with one that collects errors into undeliverable, and restores the
 * defaults afterwards. Errors that an operator cannot pass on are therefore counted per test
 * instead of reaching the default handler.
 */
package app.rx.predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.fuseable.QueueDisposable;
import io.reactivex.internal.fuseable.QueueFuseable;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PredicateOperatorsTest {
    /**
     * Errors that an operator could not deliver because its observer had already terminated, in
     * the order they arrived.
     */
    final List<Throwable> undeliverable = new ArrayList<>();
    final Predicate<Integer> even = x -> x % 2 == 0;
    /**
     * Throws only for 3 and never matches otherwise, so a FilterOperator or AnyOperator built on
     * it emits nothing but the failure.
     */
    final Predicate<Integer> failsOnThree = x -> {
        if (x == 3) {
            throw new IllegalStateException("three");
        }
        return false;
    };
    final IOException boom = new IOException("boom");

    @Before
    public void catchUndeliverable() {
        RxJavaPlugins.setErrorHandler(undeliverable::add);
    }

    @After
    public void resetPlugins() {
        // reset also removes the collecting handler, so it does not stay installed for other tests
        // in the same JVM.
        RxJavaPlugins.reset();
    }

    /** A source that breaks the protocol: it completes, then sends a matching item, completion and an error. */
    static ObservableSource<Integer> completesThenMatches() {
        // Everything after the first onComplete must be dropped by the operator; the final error
        // can only go to RxJavaPlugins.onError.
        return observer -> {
            observer.onSubscribe(Disposables.empty());
            observer.onNext(1);
            observer.onComplete();
            observer.onNext(2);
            observer.onComplete();
            observer.onError(new IOException("late"));
        };
    }

    void assertLateErrorUndelivered() {
        assertEquals(1, undeliverable.size());
        // RxJavaPlugins wraps an undeliverable IOException in UndeliverableException, so the
        // message is read from the cause.
        assertEquals("late", undeliverable.get(0).getCause().getMessage());
    }

    @Test
    public void anyOperatorGivesTrueOnFirstMatchElseFalse() {
        List<Integer> pulled = new ArrayList<>();
        // range(1, 9) starts at 1 and 2 is the first even number, so only 1 and 2 may reach
        // doOnNext before the match disposes upstream.
        new AnyOperator<>(Observable.range(1, 9).doOnNext(pulled::add), even).test().assertResult(true);
        // The match disposes the source: nothing after it is pulled.
        assertEquals(Arrays.asList(1, 2), pulled);
        new AnyOperator<>(Observable.just(1, 3, 5), even).test().assertResult(false);
        new AnyOperator<>(Observable.just(1).concatWith(Observable.error(boom)), even).test().assertFailure(IOException.class);
        // 1 is odd, so the first onComplete yields false; the later 2 and completion are ignored,
        // and the late error is counted as undeliverable.
        new AnyOperator<>(completesThenMatches(), even).test().assertResult(false);
        assertLateErrorUndelivered();
        PublishSubject<Integer> subject = PublishSubject.create();
        // The predicate throws on 3, so the operator must fail downstream and dispose its
        // subscription, leaving the subject without observers.
        TestObserver<Boolean> failing = new AnyOperator<>(subject, failsOnThree).test();
        subject.onNext(1);
        subject.onNext(3);
        failing.assertFailure(IllegalStateException.class);
        assertFalse(subject.hasObservers());
    }

    @Test
    public void anyAsSingleOperatorGivesOneSuccessValue() {
        new AnyAsSingleOperator<>(Observable.just(1, 4, 6), even).test().assertResult(true);
        new AnyAsSingleOperator<>(Observable.just(1, 3), even).test().assertResult(false);
        new AnyAsSingleOperator<>(Observable.just(1).concatWith(Observable.error(boom)), even).test().assertFailure(IOException.class);
        new AnyAsSingleOperator<>(completesThenMatches(), even).test().assertResult(false);
        assertLateErrorUndelivered();
        new AnyAsSingleOperator<>(Observable.just(1, 3, 5), failsOnThree).test().assertFailure(IllegalStateException.class);
        // The Observable form applies the same check.
        new AnyAsSingleOperator<>(Observable.just(3, 8), even).fuseToObservable().test().assertResult(true);
        PublishSubject<Integer> subject = PublishSubject.create();
        // Disposing the Single's observer must reach the upstream subject.
        new AnyAsSingleOperator<>(subject, even).test().dispose();
        assertFalse(subject.hasObservers());
    }

    @Test
    public void filterOperatorPassesMatchingItems() {
        new FilterOperator<>(Observable.range(1, 6), even).test().assertResult(2, 4, 6);
        // 2 passes before the error, so the failure carries that one value.
        new FilterOperator<>(Observable.just(1, 2).concatWith(Observable.error(boom)), even).test().assertFailure(IOException.class, 2);
        PublishSubject<Integer> subject = PublishSubject.create();
        TestObserver<Integer> failing = new FilterOperator<>(subject, failsOnThree).test();
        subject.onNext(1);
        subject.onNext(3);
        failing.assertFailure(IllegalStateException.class);
        assertFalse(subject.hasObservers());
    }

    @Test
    public void filterOperatorInFusedModeFiltersInPoll() {
        List<Integer> polled = new ArrayList<>();
        // A one-element array lets the anonymous observer hand back the fusion mode it was
        // granted.
        int[] mode = {-1};
        new FilterOperator<>(Observable.range(1, 6), even).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                QueueDisposable<Integer> queue = (QueueDisposable<Integer>) d;
                // range supports synchronous fusion, so SYNC is granted. In that mode items are
                // taken only by poll, which ends with null, so the filter must skip odd values
                // inside poll itself; onNext is never called.
                mode[0] = queue.requestFusion(QueueFuseable.ANY);
                try {
                    for (Integer item = queue.poll(); item != null; item = queue.poll()) {
                        polled.add(item);
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            @Override public void onNext(Integer item) { }
            @Override public void onError(Throwable e) { }
            @Override public void onComplete() { }
        });
        assertEquals(QueueFuseable.SYNC, mode[0]);
        assertEquals(Arrays.asList(2, 4, 6), polled);
        // A fusing consumer downstream (concatMap) gets the same items.
        new FilterOperator<>(Observable.range(1, 6), even).concatMap(Observable::just).test().assertResult(2, 4, 6);
    }

    @Test
    public void emptyCompletableCompletesAtOnce() {
        // No item and an immediate completion; after 1 and 2 in concatWith it adds nothing and the
        // whole sequence completes.
        EmptyCompletable.EMPTY.test().assertResult();
        Observable.<Object>just(1, 2).concatWith(EmptyCompletable.EMPTY).test().assertResult(1, 2);
        // flatMap reads it through call() as a source with no item.
        Observable.just(1, 2).flatMap(x -> EmptyCompletable.EMPTY).test().assertResult();
    }
}
