/*
 * Yields points spaced at a fixed step along the straight segment between two locations. The
 * length is computed once with a.distanceTo(b). TraceIterator turns the step into a per-component
 * increment by dividing each component difference by length / step. Tracing stops at offsetLimit,
 * with a shorter last step when the limit is not a multiple of the step, and returns a and b
 * themselves at the ends.
 */
package com.dalrevo.geospatial;

import com.dalrevo.common.util.Preconditions;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class Segment<T extends Location<T>> {

	private static final double DEFAULT_STEP = 3.0;

	private final T a;
	private final T b;

	private final double length;

	public Segment(T a, T b) {
		Preconditions.checkNotNull(a);
		Preconditions.checkNotNull(b);

		this.a = a;
		this.b = b;
		this.length = a.distanceTo(b);
	}

	public double length() {
		return length;
	}

	public Iterable<T> trace() {
		return trace(DEFAULT_STEP, length);
	}

	public Iterable<T> trace(double step) {
		return trace(step, length);
	}

	public Iterable<T> trace(double step, double offsetLimit) {
		// Each call creates a fresh iterator, and the returned Iterable hands out that same
		// instance from iterator().
		return new Trace<>(new TraceIterator(step, offsetLimit));
	}

	private static final class Trace<T extends Location<T>> implements Iterable<T> {

		private final Iterator<T> iterator;

		private Trace(Iterator<T> iterator) {
			Preconditions.checkNotNull(iterator);
			this.iterator = iterator;
		}

		@Override
		public Iterator<T> iterator() {
			return iterator;
		}
	}

	private class TraceIterator implements Iterator<T> {

		private final Location.Factory<T> locationFactory = a.getFactory();

		private static final double THRESHOLD = 1e-09;

		private final double step;
		private final double offsetLimit;
		private final double[] offsetComponents;

		private double offset;
		private double[] next;

		public TraceIterator(double step, double offsetLimit) {
			Preconditions.checkArgument(step > 0);

			this.step = step;
			this.offsetLimit = offsetLimit;

			double[] ac = a.getComponents();
			double[] bc = b.getComponents();

			offsetComponents = new double[ac.length];
			// For a segment shorter than the threshold, the increments stay zero, so the trace
			// returns a and stops once the offset limit is reached.
			if (length > THRESHOLD) {
				// For a = (0,0), b = (10,0) and step 3, n is 10/3 and the increment is (3,0). The
				// trace yields (0,0), (3,0), (6,0), (9,0), then a partial step of 1/3 to (10,0),
				// which is returned as b.
				double n = length / step;
				for (int i = 0; i < offsetComponents.length; i++) {
					offsetComponents[i] = (bc[i] - ac[i]) / n;
				}
			}

			next = Arrays.copyOf(ac, ac.length);
			offset = 0.0;
		}

		@Override
		public boolean hasNext() {
			return next != null;
		}

		@Override
		public T next() {
			if (next == null) {
				throw new NoSuchElementException();
			}

			T e;
			// Endpoints return the original objects rather than locations rebuilt from accumulated
			// components that may carry rounding error.
			if (offset < THRESHOLD) {
				e = a;
			} else if (Math.abs(offset - length) < THRESHOLD) {
				e = b;
			} else {
				e = locationFactory.newLocation(next);
			}

			double left = offsetLimit - offset;
			// When the remaining distance is within the threshold, next becomes null after this
			// point is returned, so the point at offsetLimit is still included.
			if (left > THRESHOLD) {
				if (left >= step) {
					for (int i = 0; i < next.length; i++) {
						next[i] += offsetComponents[i];
					}
					offset += step;
				} else {
					// last partial step up to the offset limit
					double k = left / step;
					for (int i = 0; i < next.length; i++) {
						next[i] += k * offsetComponents[i];
					}
					offset += left;
				}
			} else {
				next = null;
			}

			return e;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
