/*
 * Builds a mapping that interpolates grid values multilinearly. The grid is validated once; then
 * for each point the mapping finds the enclosing cell, reads its 2^rank corner values and blends
 * them one axis at a time by the point's fractional position. Points outside the grid raise
 * UnsupportedOperationException.
 */
package com.dalrevo.common.math.curvefitting;

import com.dalrevo.common.math.Mapping;
import com.dalrevo.common.math.Matrix;
import com.dalrevo.common.util.Reflections;

/**
 * Function given by values on a regular rectangular grid is interpolated by
 * this class with functions which are linear in each variable within every
 * cell of the grid (usually called <i>multilinear</i> interpolation). The
 * cells, in which the function is interpolated, are hyperrectangles.
 */
public class PolylinearInterpolator extends AbstractRegularGridInterpolator {

	@Override
	public boolean dimensionSupported(int dimension) {
		return dimension > 0 && dimension < 256;
	}

	@Override
	public Mapping<Matrix, Double> interpolate(final Matrix gridOrigin, final double[] spacing,
			final Object valuesArray) throws IllegalArgumentException {
		final IllegalArgumentException e = checkInterpolationArguments(gridOrigin, spacing, valuesArray);
		if (e != null) {
			throw e;
		}
		final int rank = gridOrigin.rowsCount();
		final int[] lengths = Reflections.arrayDimensions(valuesArray);
		return new Mapping<Matrix, Double>() {
			@Override
			public Double apply(Matrix argument) throws IllegalArgumentException {
				if (argument == null || argument.columnsCount() != 1 || rank != argument.rowsCount()) {
					throw new IllegalArgumentException(
							"Argument must be a non-null column matrix with " + Integer.toString(rank) + " rows.");
				}
				Matrix offsets = argument.subtract(gridOrigin);
				int[] indices = new int[rank];
				for (int i = 0; i < rank; ++i) {
					indices[i] = (int) Math.floor(offsets.get(i, 0) / spacing[i]);
					// A point on the upper boundary floors to the last node, which has no cell
					// above it, so it is moved into the last cell with fraction 1. For 5 nodes,
					// spacing 1 and offset 4, index 4 becomes 3.
					if ((indices[i] == lengths[i] - 1) && (Math.abs(offsets.get(i, 0) - spacing[i] * (lengths[i] - 1)) < 1E-32)) {
						indices[i] = lengths[i] - 2;
					}
					if (indices[i] < 0 || indices[i] >= lengths[i] - 1) {
						throw new UnsupportedOperationException("Extrapolation is unsupported.");
					}
					// The offset is replaced by the fractional position within the cell, from 0 to
					// 1.
					offsets.set(i, 0, offsets.get(i, 0) / spacing[i] - indices[i]);
				}
				double[] values = new double[(1 << rank)];
				int[] shifted = new int[rank];
				for (int i = 0; i < values.length; ++i) {
					for (int j = 0; j < rank; ++j) {
						// Bit j of i picks the lower or the upper node along axis j.
						if (((i >> j) & 1) == 0) {
							shifted[j] = indices[j];
						} else {
							shifted[j] = indices[j] + 1;
						}
					}
					values[i] = (Double) Reflections.getArrayValue(valuesArray, shifted);
				}
				// Each pass merges pairs that differ in the lowest bit, interpolating along axis
				// index, and halves the live part of the array in place. For rank 2 and fractions
				// (0.25, 0.5), values[0]=0.75v0+0.25v1 and values[1]=0.75v2+0.25v3, then the
				// result is 0.5 of each.
				for (int i = rank - 1; i >= 0; --i) {
					int index = rank - i - 1;
					for (int j = 0; j < 1 << i; ++j) {
						values[j] = (1.0 - offsets.get(index, 0)) * values[j << 1] +
								offsets.get(index, 0) * values[(j << 1) + 1];
					}
				}
				return values[0];
			}
		};
	}

}
