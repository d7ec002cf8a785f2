/*
 * Appends both strings to the given builder, which keeps them, and returns everything the builder
 * holds.
 */
package util;

public final class StringUtils {
    public static String concat(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }
}
