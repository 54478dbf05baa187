package com.dalrevo.common.math;

/**
 * Various static method for working with angles (dealing with
 * angle in two specific range and so on).
 */
public final class Angles {
	/**
	 * Ratio of circle's length to its radius.
	 */
	public static final double TWO_PI = 2 * Math.PI;

	private Angles() {
		//not called
	}

	/**
	 * Works like mathematical operation <b>mod</b>.
	 * Returns <code>d1 - d2 * Math.floor(d1 / d2)</code>.
	 * Returns <code>d1</code> if <code>d2</code> is <b>0</b>.
	 */
	public static double mod(double d1, double d2) {
		// Uses floor rather than the % operator, so the result takes the sign of d2: mod(-1, 4) is
		// 3, not -1.
		return d2 == 0 ? d1 : d1 - d2 * Math.floor(d1 / d2);
	}

	/**
	 * Move angle to [-Pi; Pi) range.
	 * For example returns <b>Pi / 2</b> if <code>val</code> is
	 * <b>5 * Pi / 2</b>.
	 */
	public static double wrapToPi(double val) {
		// Shifting by Pi before the mod and back after puts Pi itself at -Pi, which keeps the
		// upper bound open.
		return mod(val + Math.PI, TWO_PI) - Math.PI;
	}

	/**
	 * Move angle to [0; 2*Pi) range.
	 * For example returns <code>3 * Pi / 2</code> if <code>val</code> is
	 * <code>-Pi / 2</code>.
	 */
	public static double wrapTo2Pi(double val) {
		return mod(val, TWO_PI);
	}

	/**
	 * Check that <code>testedVal</code> belongs to the segment from <code>leftBound</code> to
	 * <code>rightBound</code> going in the direction of increasing angle from <code>leftBound</code>
	 * to <code>rightBound</code>.
	 *
	 * @param leftBound   left bound of segment (angle in radians).
	 * @param rightBound  right bound of segment (angle in radians).
	 * @param testedVal   tested angle (in radians).
	 * @param includeBounds determines whether bound values (<code>leftBound</code>, <code>rightBound</code>)
	 *            should be included into the segment. If <b>FALSE</b> segment is <i>(A, B)</i>, otherwise
	 *            it is <i>[A, B]</i>.
	 * @return                  <b>TRUE</b> if <code>testedVal</code> in segment.
	 */
	public static boolean isBetween(double leftBound, double rightBound, double testedVal, boolean includeBounds) {
		leftBound = wrapTo2Pi(leftBound);
		rightBound = wrapTo2Pi(rightBound);
		testedVal = wrapTo2Pi(testedVal);

		// Normal case: the arc does not cross zero after wrapping.
		if (leftBound < rightBound) {
			return includeBounds ? leftBound <= testedVal && testedVal <= rightBound
					: leftBound < testedVal && testedVal < rightBound;
		}
		// The arc crosses zero, e.g. from 3*Pi/2 to Pi/2, so the right bound is lifted by 2*Pi, and
		// so is a tested value below leftBound (e.g. 0.1 here).
		if (leftBound > rightBound) {
			if (testedVal < leftBound) {
				testedVal += TWO_PI;
			}
			return includeBounds ? leftBound <= testedVal && testedVal <= rightBound + TWO_PI
					: leftBound < testedVal && testedVal < rightBound + TWO_PI;
		}
		// Equal bounds describe a single point, which only counts when bounds are included.
		return leftBound == testedVal && includeBounds;
	}

	/**
	 * Calls <code>isBetween(leftBound, rightBound, testedVal, true)</code>.
	 */
	public static boolean isBetween(double leftBound, double rightBound, double testedVal) {
		return isBetween(leftBound, rightBound, testedVal, true);
	}
}
