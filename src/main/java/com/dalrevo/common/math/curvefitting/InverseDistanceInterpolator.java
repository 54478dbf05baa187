package com.dalrevo.common.math.curvefitting;

import com.dalrevo.common.math.Mapping;
import com.dalrevo.common.math.Matrix;
import com.dalrevo.common.util.Reflections;

/**
 * Interpolator of a function the values of which are given on a regular
 * rectangular grid. This interpolator uses the formula
 * 
 * <pre>
 * u = sum(w(u, u_i) * u_i) / sum(w(u,u_i))
 * </pre>
 * 
 * for each interpolated function value, where the sum is taken over all nodes
 * of bounding cell of a grid of a point being interpolated and the weight is
 * taken equal to
 * 
 * <pre>
 * w(u, u_i) = ||u - u_i||_p ^ -exponent,
 * </pre>
 * 
 * where <b>p</b> is a norm exponent (the InverseDistanceInterpolator requires
 * <b>p</b> to be 1 or greater) and the norm is Holder p-norm.
 * 
 * <p>
 * If the norm exponent is omitted in the constructor (see
 * {@link #InverseDistanceInterpolator(double)}), it is taken equal to the
 * exponent.
 * </p>
 */
public class InverseDistanceInterpolator extends AbstractRegularGridInterpolator {
	
	private double p;
	private double exponent;
	
	/**
	 * Creates a new instance with specified exponent.
	 * @param exponent
	 * @throws IllegalArgumentException if exponent is strictly less than 1.0
	 */
	public InverseDistanceInterpolator(double exponent) throws IllegalArgumentException {
		if (exponent < 1.0) {
			throw new IllegalArgumentException("Exponent must be greater or equal to 1.0.");
		}
		this.p = exponent;
		this.exponent = exponent;
	}
	
	/**
	 * Creates a new instance with specified exponent.
	 * @param p norm exponent
	 * @param exponent
	 * @throws IllegalArgumentException if p is strictly less than 1.0 or exponent
	 * 	is less than or equal to 0.0
	 */
	public InverseDistanceInterpolator(double p, double exponent) throws IllegalArgumentException {
		if (p < 1.0) {
			throw new IllegalArgumentException("Norm exponent p must be greater or equal to 1.0.");
		}
		if (exponent <= 0.0) {
			throw new IllegalArgumentException("Exponent must be strictly positive.");
		}
		this.p = p;
		this.exponent = exponent;
	}

	@Override
	public boolean dimensionSupported(int dimension) {
		return (dimension == 1) || (dimension == 2);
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
					// A point lying exactly on the last grid line is moved into the last cell, so
					// it can still be interpolated there.
					if ((indices[i] == lengths[i] - 1) && (Math.abs(offsets.get(i, 0) - spacing[i] * (lengths[i] - 1)) < 1E-32)) {
						indices[i] = lengths[i] - 2;
					}
					// The cell index must lie in [0, length - 2], because both the node at index
					// and at index + 1 are read. Anything outside this range throws.
					if (indices[i] < 0 || indices[i] >= lengths[i] - 1) {
						throw new UnsupportedOperationException("Extrapolation is unsupported.");
					}
					// From here on, offsets holds the position inside the cell, relative to its
					// lower corner.
					offsets.set(i, 0, offsets.get(i, 0) - indices[i] * spacing[i]);
				}
				double[] values = new double[(1 << rank)];
				double[] distances = new double[(1 << rank)];
				int[] shifted = new int[rank];
				for (int i = 0; i < values.length; ++i) {
					Matrix corner = Matrix.zero(rank, 1);
					for (int j = 0; j < rank; ++j) {
						// Bit j of i selects the lower (0) or upper (1) node along axis j. For
						// rank 2, i = 3 is the upper-right corner.
						if (((i >> j) & 1) == 0) {
							shifted[j] = indices[j];
							corner.set(j, 0, 0.0);
						} else {
							shifted[j] = indices[j] + 1;
							corner.set(j, 0, spacing[j]);
						}
					}
					// When both exponents match, the raised norm avoids taking a root and then a
					// power.
					if (p == exponent) {
						distances[i] = corner.subtract(offsets).raisedHolderNorm(p);
					} else {
						distances[i] = Math.pow(corner.subtract(offsets).holderNorm(p), exponent);
					}
					values[i] = (Double) Reflections.getArrayValue(valuesArray, shifted);
				}
				double numerator = 0.0;
				double denominator = 0.0;
				for (int i = 0; i < (1 << rank); ++i) {
					double weight = 1.0;
					for (int j = 0; j < (1 << rank); ++j) {
						// Weighting each node by the product of all other distances equals 1/d_i
						// normalised, and it also handles d_i = 0: that node then gets the only
						// nonzero weight. If two distances are zero, 0/0 gives NaN.
						if (i != j) {
							weight *= distances[j];
						}
					}
					numerator += weight * values[i];
					denominator += weight;
				}
				return numerator / denominator;
			}
		};
	}

}
