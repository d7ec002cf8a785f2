package com.google.firebase.installations;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.heartbeatinfo.HeartBeatController;

/**
 * Stand-in for Firebase's FirebaseInstallationsRegistrar under its shrunk factory name (the served
 * firebase-installations' own class has no such member; this one takes its place): it makes the
 * served FirebaseInstallations for the container's FirebaseApp, on the shared background and
 * blocking executors.
 */
public final class FirebaseInstallationsRegistrar {

    public static Object a(ComponentContainer container) {
        return new FirebaseInstallations(container.get(FirebaseApp.class), container.getProvider(HeartBeatController.class),
                ExecutorsRegistrar.BG_EXECUTOR.get(), ExecutorsRegistrar.BLOCKING_EXECUTOR.get());
    }
}
