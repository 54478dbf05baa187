package com.dalrevo.common.math;

import com.dalrevo.common.util.Preconditions;

import java.util.Arrays;

/**
 * Vector in Euclidean space.
 */
public class Vector {
	
	private final int n;
	
	private final double[] values;
	
	/**
	 * The length is computed lazily once. This holds only while values is not changed after the
	 * first getLength call.
	 */
	private Double cachedLength = null;
	
	/**
	 * @param n
	 * @throws IllegalArgumentException if {@code n <= 0}
	 */
	public Vector(int n) {
		Preconditions.checkArgument(n > 0);
		values = new double[n];
		this.n = n;
	}
	
	/**
	 * @param n
	 * @param value every component of the vector is initialized with this value
	 */
	public Vector(int n, double value) {
		Preconditions.checkArgument(n > 0);
		values = new double[n];
		this.n = n;
		for (int i = 0; i < this.n; ++i) {
			values[i] = value;
		}
	}
	
	/**
	 * The array is copied, so later changes to the caller's array do not affect this vector. A
	 * zero-length array is accepted here, although the sized constructors reject n <= 0.
	 */
	public Vector(double ... values) {
		Preconditions.checkNotNull(values);
		n = values.length;
		this.values = Arrays.copyOf(values, values.length);
	}
	
	/**
	 * Returns the dimension of space to which the vector belongs.
	 * @return
	 */
	public int getSize() {
		return n;
	}
	
	public double getComponent(int pos) {
		Preconditions.checkIndex(pos, n);
		return values[pos];
	}
	
	/**
	 * Equivalent to getComponent(0).
	 *
	 * @return
	 */
	public double x() {
		return getComponent(0);
	}
	
	/**
	 * Equivalent to getComponent(1).
	 *
	 * @return
	 */
	public double y() {
		return getComponent(1);
	}
	
	/**
	 * Equivalent to getComponent(2).
	 *
	 * @return
	 */
	public double z() {
		return getComponent(2);
	}

	/**
	 * Returns the result of multiplication of this vector by a scalar number.
	 * @param value multiplier
	 * @return
	 */
	public Vector multiply(double value) {
		Vector result = new Vector(n);
		for (int i = 0; i < n; ++i) {
			result.values[i] = value * values[i];
		}
		return result;
	}
	
	/**
	 * Returns the result of division of components of this vector by a scalar constant.
	 * @param value divisor
	 * @return
	 */
	public Vector divide(double value) {
		Vector result = new Vector(n);
		for (int i = 0; i < n; ++i) {
			result.values[i] = values[i] / value;
		}
		return result;
	}
	
	/**
	 * Returns the vector with all components of the same absolute values as in this vector
	 * and with opposite signs.
	 * @return
	 */
	public Vector negate() {
		Vector result = new Vector(n);
		for (int i = 0; i < n; ++i) {
			result.values[i] = -values[i];
		}
		return result;
	}
	
	/**
	 * Returns the result of vector subtraction.
	 * @param vector
	 * @return
	 */
	public Vector subtract(Vector vector) {
		Vector result = new Vector(n);
		for (int i = 0; i < n; ++i) {
			// Only this vector's n components are used. A shorter argument throws
			// ArrayIndexOutOfBoundsException, and the extra components of a longer one are
			// ignored. The same holds for add.
			result.values[i] = values[i] - vector.values[i];
		}
		return result;
	}
	
	public Vector add(Vector vector) {
		Vector result = new Vector(n);
		for (int i = 0; i < n; ++i) {
			result.values[i] = values[i] + vector.values[i];
		}
		return result;
	}
	
	public double getLength() {
		if (cachedLength != null) {
			return cachedLength;
		}
		double sum = 0;
		for (int i = 0; i < n; ++i) {
			sum += values[i] * values[i];
		}
		cachedLength = Math.sqrt(sum);
		return cachedLength;
	}
	
	/**
	 * Returns the normalized vector codirected with this vector.
	 * @return
	 */
	public Vector getUnitVector() {
		Vector result = new Vector(n);
		double length = getLength();
		for (int i = 0; i < n; ++i) {
			// A zero vector gives a zero vector instead of NaN components.
			result.values[i] = length != 0.0 ? values[i] / length : 0.0;
		}
		return result;
	}
	
	/**
	 * Returns the angle between two vectors in space.
	 * @param vector
	 * @return
	 */
	public double getAngle(Vector vector) {
		// If either vector has zero length, the division yields NaN.
		return Math.acos(scalarProduct(vector) / (getLength() * vector.getLength()));
	}
	
	/**
	 * Returns the projection of this vector onto the given vector.
	 * @param vector
	 * @return
	 */
	public Vector projectTo(Vector vector) {
		// The coefficient is (a·b)/(b·b). For a = (2, 2) and b = (1, 0) this gives 2, so the
		// result is (2, 0).
		return vector.multiply(scalarProduct(vector) / vector.scalarProduct(vector));
	}
	
	/**
	 * Returns the scalar projection of this vector onto the given vector.
	 * @param vector
	 * @return
	 */
	public double scalarProjectTo(Vector vector) {
		return scalarProduct(vector) / Math.sqrt(vector.scalarProduct(vector));
	}
	
	/**
	 * Returns the scalar product (also known as dot product) of two vectors.
	 * @param vector
	 * @return
	 * 
	 * @exception NullPointerException if {@code vector == null}
	 * @exception IllegalArgumentException if {@code vector.n != n}
	 */
	public double scalarProduct(Vector vector) {
		Preconditions.checkNotNull(vector);
		Preconditions.checkArgument(vector.n == n);
		double result = 0.0;
		for (int i = 0; i < n; ++i) {
			result += values[i] * vector.values[i];
		}
		return result;
	}
	
	/**
	 * Returns the 2D cross product (here defined as the similar operation more) of two vectors
	 * considered lying on the same plane.
	 * @param vector
	 * @return
	 * 
	 * @exception IllegalArgumentException if {@code n != 2} or {@code vector.n != n}
	 */
	public double crossProduct2d(Vector vector) {
		// Only the argument's size is checked against 2, and then this vector's size against it.
		// Together they require both sizes to be 2.
		Preconditions.checkArgument(vector.n == 2);
		Preconditions.checkArgument(vector.n == n);
		return values[0] * vector.values[1] - values[1] * vector.values[0];
	}
	
	/**
	 * Returns the 3D cross product (recall that this operation is defined in Euclidean 3D space only)
	 * of two vectors.
	 * @param vector
	 * @return
	 * 
	 * @exception IllegalArgumentException if {@code n != 3} or {@code vector.n != n}
	 */
	public Vector crossProduct(Vector vector) {
		// Both vectors must be 3D, by the same chained check as crossProduct2d.
		Preconditions.checkArgument(vector.n == 3);
		Preconditions.checkArgument(vector.n == n);
		Vector result = new Vector(n);
		result.values[0] = values[1] * vector.values[2] - values[2] * vector.values[1];
		result.values[1] = values[2] * vector.values[0] - values[0] * vector.values[2];
		result.values[2] = values[0] * vector.values[1] - values[1] * vector.values[0];
		return result;
	}
	
	public double[] toArray() {
		return Arrays.copyOf(values, values.length);
	}
	
	@Override
	public String toString() {
		String val = "(";
		for (int i = 0; i < n; ++i) {
			val += values[i];
			if (i != n - 1) {
				val += ";";
			}
		}
		val += ")";
		return val;
	}

}
