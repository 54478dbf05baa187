package com.dalrevo.common.util;

/**
 * Checks the arguments that a method receives and throws the matching exception
 * when a check fails.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /**
     * Checks that the reference is not null.
     *
     * @param reference The reference to check.
     * @throws NullPointerException If the reference is null.
     */
    public static void checkNotNull(final Object reference) {
        // The exception carries no message.
        if (reference == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Checks the condition on the arguments.
     *
     * @param expression The condition that must hold.
     * @throws IllegalArgumentException If the condition is false.
     */
    public static void checkArgument(final boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Checks that the string is neither null nor empty.
     *
     * @param value The string to check.
     * @throws IllegalArgumentException If the string is null or empty.
     */
    public static void checkNotEmpty(final String value) {
        // A null string is reported as IllegalArgumentException here, not NullPointerException. A
        // string of spaces passes.
        if (Strings.isNullOrEmpty(value)) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Checks that the index lies in [0, size).
     *
     * @param index The index to check.
     * @param size The size of the indexed sequence.
     * @throws IndexOutOfBoundsException If the index is out of range.
     */
    public static void checkIndex(final int index, final int size) {
        // A size of 0 rejects every index. For example, index 3 with size 3 fails.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index " + index + " out of bounds for size " + size);
        }
    }
}
