package com.dalrevo.common.math.curvefitting;

import com.dalrevo.common.math.Mapping;
import com.dalrevo.common.math.Matrix;

/**
 * Builds interpolating functions from values stored on a regular grid. dimensionSupported lets
 * callers check whether an implementation handles the grid's dimension.
 */
public interface RegularGridInterpolator {
	
	/**
	 * Checks whether spaces of specifed dimension are supported.
	 * @param dimension
	 * @return
	 */
	boolean dimensionSupported(int dimension);
	
	/**
	 * Returns a {@link Mapping} instance which uses the grid for interpolation.
	 * @param gridOrigin column matrix representing grid origin in coordinate system
	 * 	of coordinate axes, which itself includes the grid
	 * @param spacing array of spatial step lengths along coordinate axes
	 * @param valuesArray <code>double[][]</code> or equivalent
	 * @return a {@link Mapping} instance
	 * @exception IllegalArgumentException if any argument is null or if <code>spacing.length
	 * 	!= gridOrigin.rowsCount()</code> or if <code>valuesArray</code>'s base object type is
	 * 	not double or {@link Double}
	 */
	Mapping<Matrix, Double> interpolate(final Matrix gridOrigin, final double[] spacing,
			final Object valuesArray) throws IllegalArgumentException;

}
