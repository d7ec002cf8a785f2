package android.support.v4.media;

// String helpers the shrinker left under this name.
public final class b_2 {
    public static String a(String first, String second) {
        return first + second;
    }

    public static StringBuilder b(String text) {
        return new StringBuilder(text);
    }
}
