package com.google.firebase.abt.component;

import android.content.Context;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.components.ComponentContainer;

/**
 * Stand-in for Firebase's AbtRegistrar under its shrunk factory name (the served firebase-abt's own
 * class has no such member; this one takes its place): it makes the served AbtComponent from the
 * container's Context and analytics connector.
 */
public final class AbtRegistrar {

    public static Object a(ComponentContainer container) {
        return new AbtComponent(container.get(Context.class), container.getProvider(AnalyticsConnector.class));
    }
}
