package com.google.firebase.datatransport;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.Transport;
import com.google.android.datatransport.TransportFactory;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.firebase.components.ComponentContainer;

/**
 * Stand-in for Firebase's TransportRegistrar (its component factories, shrunk to one-letter
 * names), which is not on this class path. Each makes a plain TransportFactory: the served
 * transport-runtime makes the real one, but cannot start here, where the stand-in SQLiteEventStore
 * takes its event store's place. Its transports encode each event with the caller's transformer and
 * deliver it nowhere.
 */
public final class TransportRegistrar {

    public static Object a(ComponentContainer container) {
        return factory();
    }

    public static Object b(ComponentContainer container) {
        return factory();
    }

    public static Object c(ComponentContainer container) {
        return factory();
    }

    private static TransportFactory factory() {
        return new TransportFactory() {
            @Override
            public <T> Transport<T> getTransport(String name, Class<T> payloadType, Transformer<T, byte[]> transformer) {
                return getTransport(name, payloadType, Encoding.of("proto"), transformer);
            }

            @Override
            public <T> Transport<T> getTransport(String name, Class<T> payloadType, Encoding encoding, Transformer<T, byte[]> transformer) {
                return new Transport<T>() {
                    @Override
                    public void send(Event<T> event) {
                        schedule(event, error -> { });
                    }

                    @Override
                    public void schedule(Event<T> event, TransportScheduleCallback callback) {
                        // The transformer runs but its bytes, the name and the encoding are
                        // dropped, and the callback always gets null: every event reports success
                        // though nothing is sent.
                        transformer.apply(event.getPayload());
                        callback.onSchedule(null);
                    }
                };
            }
        };
    }
}
