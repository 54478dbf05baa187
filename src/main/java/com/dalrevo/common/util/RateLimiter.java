package com.dalrevo.common.util;

/**
 * Grants permits no more often than once in the given interval, without blocking.
 * This class is thread-safe.
 */
public class RateLimiter {
    /**
     * The shortest time between two granted permits, in nanoseconds.
     */
    private final long minIntervalNanos;
    /**
     * The time of the last granted permit, from System.nanoTime().
     */
    private long lastGranted;
    /**
     * The flag that a permit has been granted.
     */
    private boolean granted = false;

    /**
     * Initializes new instance of RateLimiter class.
     *
     * @param minIntervalMillis The shortest time between two granted permits, in milliseconds.
     */
    public RateLimiter(final long minIntervalMillis) {
        Preconditions.checkArgument(minIntervalMillis >= 0);
        // An interval of 0 grants a permit on every call.
        this.minIntervalNanos = minIntervalMillis * 1000000L;
    }

    /**
     * Takes a permit if at least the interval has passed since the last granted one.
     * The first call always takes one.
     *
     * @return True if the permit was granted.
     */
    public synchronized boolean tryAcquire() {
        long now = System.nanoTime();
        // The flag is needed because lastGranted means nothing before the first grant. Comparing a
        // difference of nanoTime values stays correct even when the clock wraps. With 100 ms, a
        // call 40 ms after a grant is refused and one 100 ms after is granted.
        if (granted && now - lastGranted < minIntervalNanos) {
            return false;
        }
        granted = true;
        // Refused calls never move lastGranted, so steady callers still get one permit per
        // interval.
        lastGranted = now;
        return true;
    }
}
