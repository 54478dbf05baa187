package com.dalrevo.common.util;

/**
 * Holds two values; either of them may be null. This class is immutable.
 *
 * @param <A> The type of the first value.
 * @param <B> The type of the second value.
 */
public class Pair<A, B> {
    /**
     * The first value.
     */
    private final A first;
    /**
     * The second value.
     */
    private final B second;

    /**
     * Initializes new instance of Pair class.
     *
     * @param first The first value.
     * @param second The second value.
     */
    public Pair(final A first, final B second) {
        // There is no equals or hashCode, so two pairs compare by identity. The pair is immutable
        // only as far as its values are.
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
