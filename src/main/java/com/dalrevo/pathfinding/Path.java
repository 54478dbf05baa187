package com.dalrevo.pathfinding;

import com.dalrevo.common.util.Strings;
import com.dalrevo.geospatial.Location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A route consisting of a sequence of points.
 */
public class Path<T extends Location<T>> implements Iterable<Path.Point<T>> {

	/**
	 * Adding goes through addPoint so consecutive duplicates stay collapsed.
	 */
	protected final List<Point<T>> points = new ArrayList<>();

	/**
	 * The last distinct location accepted; used only for duplicate detection.
	 */
	private T lastLocation = null;

	/**
	 * Creates an empty path.
	 */
	public Path() {
	}

	/**
	 * Creates the path consisting of the given {@code locations}.
	 * The first and the last locations are marked as knots.
	 */
	public Path(Collection<T> locations) {
		if (null == locations || locations.isEmpty()) return;
		boolean isFirst = true;
		Iterator<T> iterator = locations.iterator();
		while (iterator.hasNext()) {
			T location = iterator.next();
			if (null != location) {
				// The first and last non-null locations become knots; nulls are skipped, so a
				// trailing null leaves the last location as an ordinary point.
				addPoint(location, isFirst || !iterator.hasNext());
				isFirst = false;
			}
		}
	}

	/**
	 * @return Number of points defining the path.
	 */
	public int size() {
		return points.size();
	}

	/**
	 * @return {@code true} if the path doesn't contain
	 * points and {@code false} if it is not empty.
	 */
	public boolean isEmpty() {
		return points.size() == 0;
	}

	/**
	 * @return All points defining the path, including knot ones.
	 */
	public synchronized List<Point<T>> getPoints() {
		// This is a read-only view of the live list, not a snapshot, so later changes show
		// through.
		return Collections.unmodifiableList(points);
	}

	/**
	 * @return All knot points of the path.
	 */
	public synchronized List<T> getKnots() {
		List<T> knots = new ArrayList<>();
		for (Point<T> point : points) {
			if (point.isKnot)
				knots.add(point.location);
		}
		return Collections.unmodifiableList(knots);
	}

	/**
	 * Gets the point at the specified place on the path or throws an exception.
	 * Negative indices are counted from the end of the path.
	 */
	public synchronized Point<T> getPoint(int index) {
		int size = points.size();
		// An index of -1 maps to the last point; for size 5 it maps to 4.
		if (index < 0)
			index = size + index;
		if (index >= 0 && index < size) {
			return points.get(index);
		}
		throw new ArrayIndexOutOfBoundsException(String.format("The specified index %d is out of bounds of the path [0,%d]",
				index, size));
	}

	/**
	 * Gets the length of the path, measured along straight segments between neighboring points.
	 */
	public synchronized double getPathLength() {
		double pathLength = 0;
		Point<T> prevPoint = null;
		for (Point<T> point : points) {
			if (null != prevPoint) {
				pathLength += point.location.distanceTo(prevPoint.location);
			}
			prevPoint = point;
		}
		return pathLength;
	}

	/**
	 * Adds the given point to the end of the path.
	 *
	 * <p>Duplicates of the last path point are discarded. If the added point is a knot
	 * and the last added one wasn't, then the last point is discarded
	 * and replaced by the added knot one.
	 *
	 * @param point - point to add.
	 * @return True if an input location coincides with the previously added one.
	 */
	public boolean addPoint(Path.Point<T> point) {
		return (null != point) && addPoint(point.location, point.isKnot);
	}

	/**
	 * Adds the given location to the end of the path as a simple point.
	 *
	 * <p>Duplicates of the last path point are discarded.
	 *
	 * @param location - location to add.
	 * @return True if an input location coincides with the previously added one.
	 */
	public boolean addPoint(T location) {
		return addPoint(location, false);
	}

	/**
	 * Adds the given point to the end of the path.
	 *
	 * <p>Duplicates are discarded. If this point is a knot and the last added point
	 * wasn't, the last one is replaced by this one.
	 *
	 * @param location - point to add.
	 * @param isKnotPoint - knot flag.
	 * @return True if an input location coincides with the previously added one.
	 */
	public synchronized boolean addPoint(T location, boolean isKnotPoint) {
		if (null == location) return false;
		Point<T> newPoint = new Point<>(location, isKnotPoint);
		// This call updates lastLocation as a side effect whenever the location differs.
		boolean isTheSameAsLast = isSameAsLast(location);
		//Add only first point
		if (!isTheSameAsLast) {
			points.add(newPoint);
		} else if (isKnotPoint) {
			//Or mark as knot the existing location
			Path.Point<T> point = getPoint(-1);
			if (!point.isKnot) {
				// Points are immutable, so marking requires replacing the point rather than
				// editing it.
				points.set(points.size() - 1, newPoint);
			}
		}
		// The return value is true for a duplicate even when that duplicate upgraded the last
		// point to a knot.
		return isTheSameAsLast;
	}

	/**
	 * Adds the given points to the end of the path.
	 */
	public synchronized void addPath(Path<T> path) {
		if (null == path || path.isEmpty()) return;
		for (Path.Point<T> point : path) {
			addPoint(point.location(), point.isKnot);
		}
	}

	/**
	 * Remove a point located at the specified index in the path.
	 * Shifts any subsequent points to the left (subtracts one from their indices).
	 *
	 * @param index - the index of the point to remove; negative values are counted from the end.
	 * @return the point that was removed from the path.
	 */
	public synchronized Point<T> removePoint(int index) {
		int size = points.size();
		if (index < 0)
			index = size + index;
		if (index >= 0 && index < size) {
			Point<T> removed = points.remove(index);
			// The duplicate check compares with the last point, which may have just changed.
			lastLocation = points.isEmpty() ? null : points.get(points.size() - 1).location;
			return removed;
		}
		throw new ArrayIndexOutOfBoundsException(String.format("The specified index %d is out of bounds of the path [0,%d]", index, size));
	}

	/**
	 * Marks the specified point as a knot.
	 * @param index - index of the point to be set.
	 * @return the knot point at the specified index.
	 */
	public synchronized Point<T> markAsKnot(int index) {
		int size = points.size();
		if (index < 0)
			index = size + index;
		if (index >= 0 && index < size) {
			Point<T> knotPoint = getPoint(index);
			if (!knotPoint.isKnot) {
				// Replacing at the same index keeps the point's order in the path.
				Point<T> point = points.remove(index);
				knotPoint = new Point<>(point.location, true);
				points.add(index, knotPoint);
			}
			return knotPoint;
		}
		throw new ArrayIndexOutOfBoundsException(String.format("The specified index %d is out of bounds of the path [0,%d]", index, size));
	}

	/**
	 * Clears the path.
	 */
	public void clear() {
		// lastLocation must be reset too, otherwise the next added point could be dropped as a
		// duplicate.
		points.clear();
		lastLocation = null;
	}

	/**
	 * Compares a new arriving location to the previous one and remembers it if it differs.
	 * @return True if the given location equals the previous one or lies at zero distance from it.
	 */
	private boolean isSameAsLast(T location) {
		if (null == location)
			return false;
		if (null != lastLocation) {
			if (lastLocation.equals(location)) {
				return true;
			}
			// Catches locations that are not equal yet coincide, such as equal coordinates in
			// different representations.
			if (lastLocation.distanceTo(location) == 0.0) {
				return true;
			}
		}
		// Only non-duplicates are remembered, so a run of equal locations compares against the
		// first one.
		lastLocation = location;
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public Iterator<Path.Point<T>> iterator() {
		return points.iterator();
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("<Path>( ");
		if (isEmpty()) {
			sb.append("empty");
		} else {
			// A single point is printed inline, and multiple points go on separate lines.
			String lineSeparator = size() == 1 ? "" : Strings.NL1T;
			for (Point<T> point : this) {
				sb.append(lineSeparator).append(point.location.toString()).append(point.isKnot ? " (*)" : "");
			}
		}
		sb.append(" )");
		return sb.toString();
	}

	/**
	 * A single point on the path.
	 */
	public static class Point<L extends Location<L>> {

		private final L location;
		private final boolean isKnot;
		/**
		 * This is the only mutable field, and it is not part of duplicate or knot handling.
		 */
		private boolean isPhantom;

		/**
		 * Creates a new point.
		 */
		public Point(L location, boolean isKnot) {
			if (null == location)
				throw new IllegalArgumentException("The location is not specified.");
			this.location = location;
			this.isKnot = isKnot;
		}

		public L location() {
			return location;
		}

		public boolean isKnot() {
			return isKnot;
		}

		public void setPhantom(boolean isPhantom) {
			this.isPhantom = isPhantom;
		}

		public boolean isPhantom() {
			return this.isPhantom;
		}
	}
}
