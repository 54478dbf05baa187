package com.dalrevo.common.util;

/**
 * String constants and helpers.
 */
public final class Strings {
    /**
     * The line separator of the system.
     */
    public static final String NL = System.lineSeparator();

    /**
     * The line separator followed by one tab.
     */
    public static final String NL1T = NL + "\t";

    private Strings() {
    }

    /**
     * Indicates whether the string is null or empty.
     *
     * @param value The string to check.
     * @return True if the string is null or has no characters.
     */
    public static boolean isNullOrEmpty(final String value) {
        // Only null and "" count. A string of spaces is not empty.
        return value == null || value.isEmpty();
    }
}
