package com.dalrevo.common.util;

import java.util.Arrays;
import java.util.StringJoiner;

/**
 * Joins the string forms of elements with a separator between them.
 */
public final class Joiner {
    /**
     * The separator placed between the elements.
     */
    private final String separator;

    private Joiner(final String separator) {
        this.separator = separator;
    }

    /**
     * Returns a joiner that uses the separator.
     *
     * @param separator The separator.
     * @return The joiner.
     */
    public static Joiner on(final String separator) {
        // A null separator is rejected here, not later at join time.
        Preconditions.checkNotNull(separator);
        return new Joiner(separator);
    }

    /**
     * Joins the elements of the array.
     *
     * @param parts The elements.
     * @return The joined string.
     */
    public String join(final Object[] parts) {
        return join(Arrays.asList(parts));
    }

    /**
     * Joins the elements of the iterable.
     *
     * @param parts The elements.
     * @return The joined string.
     */
    public String join(final Iterable<?> parts) {
        StringJoiner joiner = new StringJoiner(separator);
        for (Object part : parts) {
            // Null elements become "null", and an empty input gives "". For example, on(", ")
            // joining 1 and null gives "1, null".
            joiner.add(String.valueOf(part));
        }
        return joiner.toString();
    }
}
