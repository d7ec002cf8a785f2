package com.google.firebase.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import y5.n_2;

/**
 * Stand-in for Firebase's ExecutorsRegistrar, which is not on this class path: its shared
 * executors (background, lite and blocking), each made on first use.
 */
public final class ExecutorsRegistrar {

    public static final n_2<ScheduledExecutorService> a =
            new n_2<>(Executors::newSingleThreadScheduledExecutor);
    public static final n_2<ScheduledExecutorService> b =
            new n_2<>(Executors::newSingleThreadScheduledExecutor);
    public static final n_2<ScheduledExecutorService> c =
            new n_2<>(Executors::newSingleThreadScheduledExecutor);
}
