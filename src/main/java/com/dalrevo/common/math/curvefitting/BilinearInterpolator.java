package com.dalrevo.common.math.curvefitting;

public class BilinearInterpolator {

	/**
	 * Interpolates a function at point (x, y) inside the rectangle [x1, x2] x [y1, y2].
	 * @param x
	 * @param y
	 * @param q values of a function being interpolated values in the
	 * 	following order: coordinates (x1,y1) -- (x2,y1) --- (x1,y2)
	 *        (x2,y2)
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return
	 */
	public double interpolate(double x, double y, double q[], double x1,
			double y1, double x2, double y2) {
		if (q.length < 4) {
			throw new IllegalArgumentException("There should be 4 data points");
		}

		// The equality checks that follow are a separate step, so a point on the border is
		// accepted but a zero-width rectangle is rejected.
		if (x2 < x1 || y2 < y1 || x < x1 || y < y1 || x2 < x || y2 < y) {
			throw new IllegalArgumentException(
					"Constraint violation: (x1 <= x <= x2) and (y1 <= y <= y2)");
		}

		if (x1 == x2 || y1 == y2) {
			throw new IllegalArgumentException(
					"Constraint violation: (x1 != x2) and (y1 != y2)");
		}

		// Each corner value is weighted by the area of the opposite sub-rectangle, normalised by
		// the whole area. At (x1, y1) the result is exactly q[0].
		return (q[0] * (x2 - x) * (y2 - y) + q[1] * (x - x1) * (y2 - y)
				+ q[2] * (x2 - x) * (y - y1) + q[3] * (x - x1) * (y - y1))
				/ ((x2 - x1) * (y2 - y1));
	}

	/**
	 * This is the instance of previous overloaded interpolate for the unit square.
	 * @param x must be in [0, 1]
	 * @param y must be in [0, 1]
	 * @param q values of a function being interpolated for x and y in the
	 * 	following order: <br />
	 *        (0,0) -- (1,0) --- (0,1) --(1,1)
	 * @return
	 */
	public double interpolate(double x, double y, double q[]) {
		if (q.length < 4) {
			throw new IllegalArgumentException("There should be 4 data points");
		}

		if (x < 0 || y < 0 || 1 < x || 1 < y) {
			throw new IllegalArgumentException(
					"Constraint violation: x, y in [0, 1]");
		}

		// This is the same formula with x1 = y1 = 0 and x2 = y2 = 1, so the denominator is 1.
		return q[0] * (1 - x) * (1 - y) + q[1] * x * (1 - y) + q[2] * (1 - x)
				* y + q[3] * x * y;
	}

}
