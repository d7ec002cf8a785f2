package com.google.android.datatransport;

/**
 * Stand-in for the data-transport Encoding (transport-api), which is not on this class path: a
 * named payload encoding.
 */
public final class Encoding {

    private final String name;

    private Encoding(String name) {
        this.name = name;
    }

    public static Encoding of(String name) {
        return new Encoding(name);
    }

    public String getName() {
        return name;
    }
}
