package com.dalrevo.common.util;

import java.util.Date;

/**
 * Represents the time interval, which has the beginning and the end.
 * Used to fix the data presence intervals. This class is immutable.
 * 
 */
public class TimeRange {
    /**
     * The date and time that begins the period.
     * <p>
     * If it is null, that means that there is no the beginning
     * of time range and data behind this time range.</p>
     */
    private final Date from;
    /**
     * The date and the time that ends the period.
     * <p>
     * If it is null, that means that there is no the ending
     * of time range and data behind this time range.</p>
     */
    private final Date to;

    /**
     * Initializes new instance of TimeRange class using the starting and ending time point.
     *
     * @param from The date and the time that begins the period.
     * @param to The date and the time that ends the period.
     */
    public TimeRange(final Date from, final Date to) {
        this.from = from;
        this.to = to;
    }

    /**
     * Initializes new instance of TimeRange class using the starting and ending time milliseconds.
     *
     * @param startMillisecond The amount of milliseconds, that have passed
     *                        since midnight of January 1, 1970 UTC and begins the period.
     * @param endMillisecond The amount of milliseconds, that have passed
     *                      since midnight of January 1, 1970 UTC and ends the period
     */
    public TimeRange(final long startMillisecond, final long endMillisecond) {
        this(new Date(startMillisecond), new Date(endMillisecond));
    }

    /**
     * Returns the time point that is the beginning of the period.
     * 
     * @return The time point that is the beginning of the period.
     */
    public Date from() {
        return from;
    }
    
    /**
     * Returns the time point that is the end of the period.
     * 
     * @return The time point that is the end of the period.
     */
    public Date to() {
        return to;
    }

    /**
     * Returns the time range that is contained from the time beyond the horizon to the time beyond eternity.
     * <p>
     * Allows to set the range that properly overlaps any time ranges.</p>
     *
     * @return Time range that is the same as eternity.
     */
    public static TimeRange eternity() {
        return new TimeRange(null, null);
    }

    /**
     * Indicates whether the range is eternal, that means that does not has limits.
     * 
     * @return True if the range does not has limits; false, if the range has any one limit of both.
     */
    public boolean isEternal() {
        return from == null && to == null;
    }

    /**
     * Returns the flag that indicates whether the time point is contained in the range.
     *
     * @param point The point to check its existence in the range.
     * @return True if the time point is contained in the range; false, if not.
     */
    public boolean contains(final Date point) {
        Preconditions.checkNotNull(point);

        // Both ends are inclusive: a point equal to from or to is contained, and a null end leaves
        // that side unbounded.
        return (from == null || !point.before(from)) && (to == null || !point.after(to));
    }

    /**
     * Returns the flag that indicates whether the range is intersected with another range.
     * If the range is eternal, it always includes all the others.
     *
     * @param another The range to compare.
     * @return True if the specified range is intersected with the current range; false, if not.
     */
    public boolean intersects(final TimeRange another) {
        Preconditions.checkNotNull(another);

        // Ranges that only touch at one instant intersect, because both comparisons are inclusive;
        // a null end on either range removes that bound.
        return (from == null || another.to == null || !from.after(another.to))
                && (to == null || another.from == null || !to.before(another.from));
    }

    /**
     * Returns the one range that is contained at least all the points,
     * as two these ranges are connected (merged into one).
     *
     * @param another The range to combine.
     * @return Range that unites the two ranges.
     */
    public TimeRange union(final TimeRange another) {
        Date min = this.from;
        // A null start in either range wins, so the union stays unbounded at that side.
        if (another.from == null || min != null && another.from.before(min)) {
            min = another.from;
        }

        Date max = this.to;
        // Gaps between disjoint ranges are filled, e.g. [1,2] united with [5,6] gives [1,6].
        if (another.to == null || max != null && another.to.after(max)) {
            max = another.to;
        }

        return new TimeRange(min, max);
    }
    
    /**
     * Returns a string representation of the object. 
     */
    @Override
    public String toString() {
        return "[" + (from == null ? "-∞" : from.toString()) + ", "
                + (to == null ? "∞" : to.toString()) + "]";
    }
}
