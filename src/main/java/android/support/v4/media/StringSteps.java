/*
 * Stateless static helpers; each call returns a new object built only from its arguments.
 */
package android.support.v4.media;

// Two string steps: a concatenation and a StringBuilder started with a text.
public final class StringSteps {
    public static String a(String first, String second) {
        return first + second;
    }

    public static StringBuilder b(String text) {
        return new StringBuilder(text);
    }
}
