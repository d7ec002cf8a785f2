package com.google.firebase.concurrent;

import com.google.firebase.components.Lazy;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Stand-in for Firebase's ExecutorsRegistrar: firebase-common is on the class path, but its executor
 * fields are not public, so this class takes its place there: its shared executors (background,
 * lite and blocking), each made on first use.
 */
public final class ExecutorsRegistrar {

    public static final Lazy<ScheduledExecutorService> BG_EXECUTOR =
            new Lazy<>(Executors::newSingleThreadScheduledExecutor);
    public static final Lazy<ScheduledExecutorService> LITE_EXECUTOR =
            new Lazy<>(Executors::newSingleThreadScheduledExecutor);
    /**
     * One thread here, so blocking tasks wait in turn; Firebase's pool grows instead.
     */
    public static final Lazy<ScheduledExecutorService> BLOCKING_EXECUTOR =
            new Lazy<>(Executors::newSingleThreadScheduledExecutor);
}
