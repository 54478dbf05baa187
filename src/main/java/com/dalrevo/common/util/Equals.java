package com.dalrevo.common.util;

import java.util.Objects;

/**
 * Compares objects that may be null.
 */
public final class Equals {
    private Equals() {
    }

    /**
     * Indicates whether two objects are equal; two nulls are equal.
     *
     * @param a The first object.
     * @param b The second object.
     * @return True if both are null or a equals b.
     */
    public static boolean equals(final Object a, final Object b) {
        // One null and one non-null give false. Otherwise the result is a.equals(b).
        return Objects.equals(a, b);
    }
}
