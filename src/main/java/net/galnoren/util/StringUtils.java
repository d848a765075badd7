package net.galnoren.util;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Null-safe equality: two nulls are equal, a null never equals a string.
     */
    public static boolean equals(String a, String b) {
        return (null == a) ? (null == b) : a.equals(b);
    }

} // end of class
