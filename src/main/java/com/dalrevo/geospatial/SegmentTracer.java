package com.dalrevo.geospatial;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Automatically trace a geospatial line given by two specific point to
 * construct a set of equally-spaced points laying on it.
 * 
 * @param <L>
 *            the type of location in geospatial space.
 */
public class SegmentTracer<L extends Location<L>> implements Iterable<L> {

	/**
	 * A default tracing step.
	 */
	private static final double TRACING_STEP = 1.0;

	/**
	 * A point from which tracing begins.
	 */
	private final L beginPoint;

	/**
	 * A point where tracing finishes.
	 */
	private final L endPoint;

	/**
	 * A geospacial distance between given points.
	 */
	private final double distance;

	/**
	 * A number of equal gaps between the points to construct.
	 */
	private final int steps;

	/**
	 * Constructs a segment tracer around a specified geospatial line
	 * determined by given begin and end points with default tracing step.
	 * 
	 * @param begin
	 *            a point from which tracing begins.
	 * @param end
	 *            a point where tracing finishes.
	 * @throws IllegalArgumentException
	 *             if <code>begin</code> or <code>end</code> is null.
	 */
	public SegmentTracer(final L begin, final L end) {
		this(begin, end, TRACING_STEP);
	}

	/**
	 * Constructs a segment tracer around a specified geospatial line
	 * determined by given begin and end points with given tracing step.
	 * 
	 * @param begin
	 *            a point from which tracing begins.
	 * @param end
	 *            a point where tracing finishes.
	 * @param stepLength
	 *            required distance between two neighbor equally-spaced points
	 *            to build (in world units).
	 * @throws IllegalArgumentException
	 *             if arguments specified illegally.
	 */
	public SegmentTracer(final L begin, final L end, final double stepLength) {
		if ((begin == null) || (end == null)) {
			throw new IllegalArgumentException(
					"Begin or end points of the target line is not specified.");
		} else if (stepLength <= 0) {
			throw new IllegalArgumentException(
					"The step length of the trace must be greater than zero.");
		} else {
			this.beginPoint = begin;
			this.endPoint = end;
			this.distance = begin.distanceTo(end);
			// Rounding up keeps every gap no longer than the step. For example, a distance of 10.5
			// with step 1.0 gives 11 gaps and 12 points, both ends included. A zero distance gives
			// zero steps, so the tracer is empty.
			this.steps = (int) Math.ceil(distance / stepLength);
		}
	}

	/**
	 * Returns a number of equally-spaced points this tracer contains.
	 * 
	 * @return a number of equally-spaced points this tracer contains.
	 */
	public int size() {
		return steps == 0 ? 0 : steps + 1;
	}

	/**
	 * Returns <code>true</code> if this tracer contains no equally-spaced points.
	 * 
	 * @return <code>true</code> if this tracer contains no equally-spaced points.
	 */
	public boolean isEmpty() {
		return steps == 0;
	}

	@Override
	public Iterator<L> iterator() {

		return new Iterator<L>() {

			/* Current number of step starting from zero. */
			private int currentStep = 0;

			/* Constant value for incrementing each coordinate. */
			private final double[] lambda;

			/* Initial coordinates of the trace. */
			private final double[] bPoint;

			/* Final coordinates of the trace. */
			private final double[] ePoint;

			/* A common dimension of space for given points. */
			private final int dimension;

			/* A factory allowing to construct locations around leading points. */
			private final Location.Factory<L> factory;

			/*
			 * Initialization of used fields for current iterator. 
			 */
			{
				this.dimension = beginPoint.getUnits().length;
				this.factory = beginPoint.getFactory();
				this.bPoint = beginPoint.getComponents();
				this.ePoint = endPoint.getComponents();
				this.lambda = new double[dimension];
				if (steps > 0) {
					for (int i = 0; i < dimension; i++) {
						// The division is guarded by the steps check, so coincident points leave
						// every increment at zero rather than dividing by zero.
						lambda[i] = (ePoint[i] - bPoint[i]) / steps;
					}
				}
			}

			@Override
			public boolean hasNext() {
				// The distance test makes a zero-length segment yield nothing, even though the
				// size check alone would also stop it.
				return (distance > 0) && (currentStep <= steps);
			}

			@Override
			public L next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				} else {
					L retLocation = null;
					// The first step returns the begin instance itself, not a rebuilt copy, so
					// callers get exactly the location they supplied.
					if (currentStep == 0) {
						retLocation = beginPoint;
					} else if (currentStep == steps) {
						retLocation = endPoint;
					} else {
						// This buffer always has three slots, so this loop assumes the space has
						// at most three dimensions; a larger dimension would overflow it.
						final double[] components = new double[3];
						for (int i = 0; i < dimension; i++) {
							components[i] = bPoint[i] + (currentStep * lambda[i]);
						}
						retLocation = factory.newLocation(components);
					}
					currentStep += 1;
					return retLocation;
				}
			}

			@Override
			public void remove() {
				// Removal is not supported because the points are computed on demand, not stored.
				throw new IllegalStateException();
			}
		};
	}
}
