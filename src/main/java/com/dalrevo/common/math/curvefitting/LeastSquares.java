package com.dalrevo.common.math.curvefitting;

import com.dalrevo.common.math.Matrix;

/**
 * Solves Least Squares Fit Problem for an overdetermined system.
 */
public final class LeastSquares {
	
	private LeastSquares() {}
	
	/**
	 * @param arguments matrix of arguments of a given function, algorithm provides
	 * 	best approximation parameters for vector of values <code>results</code>
	 * 	(which are passed as the second argument of this method)
	 * 	in least squares sense
	 * @param results matrix of values of a given function at the argument values
	 * 	given by <code>arguments</code>
	 * @return
	 */
	public static Matrix calculate(Matrix arguments, Matrix results) throws IllegalArgumentException {
		if (arguments.rowsCount() != results.rowsCount()) {
			throw new IllegalArgumentException("Number of arguments is not equal to number of results.");
		}
		Matrix transposed = arguments.transpose();
		// Normal equations: (A^T A)^-1 A^T b. This requires A^T A to be invertible, so the columns
		// of arguments must be linearly independent.
		return transposed.multiply(arguments).invert().multiply(transposed.multiply(results));
	}
	
}
