package com.google.android.datatransport.runtime;

import com.google.android.datatransport.Priority;

/**
 * Stand-in for the data-transport TransportContext (transport-runtime), which is not on this class
 * path: a backend name, a priority and optional extras, made by its Builder.
 */
public final class TransportContext {

    private final String backendName;
    private final byte[] extras;
    private final Priority priority;

    private TransportContext(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    public String getBackendName() {
        return backendName;
    }

    public byte[] getExtras() {
        return extras;
    }

    public Priority getPriority() {
        return priority;
    }

    public static Builder builder() {
        return new Builder().setPriority(Priority.DEFAULT);
    }

    public static final class Builder {
        private String backendName;
        private byte[] extras;
        private Priority priority;

        public Builder setBackendName(String backendName) {
            this.backendName = backendName;
            return this;
        }

        public Builder setExtras(byte[] extras) {
            this.extras = extras;
            return this;
        }

        public Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public TransportContext build() {
            return new TransportContext(backendName, extras, priority);
        }
    }
}
