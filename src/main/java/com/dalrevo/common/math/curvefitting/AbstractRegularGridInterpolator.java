package com.dalrevo.common.math.curvefitting;

import com.dalrevo.common.math.Mapping;
import com.dalrevo.common.math.Matrix;
import com.dalrevo.common.util.Reflections;

/**
 * Base class for regular grid interpolators.
 */
public abstract class AbstractRegularGridInterpolator implements RegularGridInterpolator {
	
	@Override
	public abstract boolean dimensionSupported(int dimension);
	
	@Override
	public abstract Mapping<Matrix, Double> interpolate(final Matrix gridOrigin, final double[] spacing,
			final Object valuesArray) throws IllegalArgumentException;
	
	/**
	 * Check arguments of {@link #interpolate(Matrix, double[], Object)} method for correctness.
	 * If they are correct, returns {@code null}, otherwise returns a corresponding
	 * {@link IllegalArgumentException}.
	 * @param gridOrigin
	 * @param spacing
	 * @param valuesArray
	 * @return
	 */
	protected IllegalArgumentException checkInterpolationArguments(final Matrix gridOrigin, final double[] spacing,
			final Object valuesArray) {
		// Problems are returned rather than thrown, so each subclass decides when to throw. null
		// means all checks passed.
		if (gridOrigin == null || spacing == null || valuesArray == null) {
			return new IllegalArgumentException("All the arguments must be not null.");
		}
		if (gridOrigin.columnsCount() != 1) {
			return new IllegalArgumentException("Matrix representing grid origin must be a column.");
		}
		int rank = gridOrigin.rowsCount();
		// Boxed Double arrays are accepted as well as primitive ones, because subclasses read
		// elements through reflection and cast them to Double.
		Class<?> elementType = Reflections.getElementType(valuesArray);
		if (!elementType.equals(Double.class) && !elementType.equals(double.class)) {
			return new IllegalArgumentException(
					"The last argument must be an array of double or of Double.");
		}
		// The array must have one nesting level per spatial coordinate. For example, a 2-row
		// origin needs double[][].
		if (Reflections.arrayRank(valuesArray) != rank) {
			return new IllegalArgumentException(
					"Rank of an array passed must be the same as space dimension (number of rows in the matrix).");
		}
		if (spacing.length != rank) {
			return new IllegalArgumentException(
					"Array of spatial steps must be of the same length as space dimension (number of rows in the matrix).");
		}
		return null;
	}

}
