package com.dalrevo.common.util;

import java.util.Locale;

/**
 * Formats values as readable text.
 */
public final class Formats {
    private Formats() {
    }

    /**
     * Formats a duration, such as "850 ns", "12.3 ms" or "4.56 s".
     *
     * @param nanoseconds The duration in nanoseconds.
     * @return The duration as text.
     */
    public static String formatNanoseconds(final long nanoseconds) {
        // The absolute value picks the unit, so negatives format alike, e.g. -1500 gives "-1.5
        // us". Locale.ROOT keeps '.' as the decimal point.
        if (Math.abs(nanoseconds) < 1000L) {
            return nanoseconds + " ns";
        } else if (Math.abs(nanoseconds) < 1000000L) {
            return String.format(Locale.ROOT, "%.1f us", nanoseconds / 1e3);
        } else if (Math.abs(nanoseconds) < 1000000000L) {
            return String.format(Locale.ROOT, "%.1f ms", nanoseconds / 1e6);
        }
        return String.format(Locale.ROOT, "%.2f s", nanoseconds / 1e9);
    }
}
