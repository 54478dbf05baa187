package com.dalrevo.common.math.curvefitting;

import com.dalrevo.common.math.Mapping;
import com.dalrevo.common.math.Matrix;
import com.dalrevo.common.util.Reflections;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Regular grid interpolator which in order to calculate interpolated value uses
 * nodes in some neighborhood of a point. For interpolation it uses the formula
 * 
 * <pre>
 * u = sum(w(u, u_i) * u_i) / sum(w(u,u_i))
 * </pre>
 * 
 * for each interpolated function value, where the sum is taken over all nodes
 * in the neighborhood of a point being interpolated and the weight is taken
 * equal to
 * 
 * <pre>
 * w(u, u_i) = ||u - u_i||_2 ^ -p,
 * </pre>
 * 
 * where <b>p</b> is an exponent which must be 1 or greater.
 * </p>
 * <p>
 * Neighborhood of a point is specified by the parameter <b>r</b>: it consists
 * of the nodes whose indices differ from the indices of the base cell of the
 * point by at most <b>r</b> along each coordinate axis. Nodes with
 * {@code null} or NaN values are skipped. If the point coincides with a node,
 * the value of that node is returned.
 * </p>
 */
public class IdwInterpolator extends AbstractRegularGridInterpolator {

	private final int r;
	private final double p;

	public IdwInterpolator(int r) {
		if (r < 0) {
			throw new IllegalArgumentException("r");
		}
		this.r = r;
		// With only r given, the weight is plain inverse distance (p = 1).
		this.p = 1d;
	}

	public IdwInterpolator(int r, double p) {
		if (r < 0) {
			throw new IllegalArgumentException("r");
		}
		if (p < 1.0) {
			throw new IllegalArgumentException("p");
		}
		this.r = r;
		this.p = p;
	}

	@Override
	public boolean dimensionSupported(int dimension) {
		// The 256 limit is enforced only here. Note that the neighbourhood holds (2r+1)^rank
		// offsets, so large ranks quickly become costly.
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
				int[] baseIndices = new int[rank];
				Matrix baseOffset = argument.subtract(gridOrigin);
				for (int i = 0; i < rank; ++i) {
					// Index of the cell containing the point along each axis. floor keeps points
					// left of the origin at negative indices; they are then skipped only if every
					// neighbour falls outside.
					baseIndices[i] = (int) Math.floor(baseOffset.get(i, 0) / spacing[i]);
				}
				List<Double> weights = new ArrayList<Double>();
				List<Double> values = new ArrayList<Double>();
				List<int[]> offsets = buildOffsets(rank, r);
				nextOffset: for (int[] offset : offsets) {
					int[] indices = new int[rank];
					System.arraycopy(baseIndices, 0, indices, 0, rank);
					for (int i = 0; i < rank; ++i) {
						indices[i] += offset[i];
						// Neighbours outside the array are dropped, so near edges fewer nodes take
						// part instead of an exception being thrown.
						if (indices[i] < 0 || indices[i] >= lengths[i]) {
							continue nextOffset;
						}
					}
					Double value = (Double) Reflections.getArrayValue(valuesArray, indices);
					if (value == null || Double.isNaN(value)) {
						continue;
					}
					double[] d = new double[rank];
					for (int i = 0; i < rank; ++i) {
						d[i] = spacing[i] * indices[i];
					}
					// node position and point are both taken relative to the grid origin
					double distance = Matrix.createColumn(d).subtract(baseOffset).holderNorm(2);
					// Exact coincidence with a node returns that node's value directly, which
					// avoids dividing by zero in the weight.
					if (distance == 0.0) {
						return value;
					}
					weights.add(1.0 / Math.pow(distance, p));
					values.add(value);
				}
				// If no valid node lies in the neighbourhood, the result stays NaN. Otherwise it
				// is sum(w_i * v_i) / sum(w), computed term by term.
				double z = Double.NaN;
				for (int i = 0; i < values.size(); ++i) {
					double numerator = weights.get(i) * values.get(i);
					double denominator = 0.0;
					for (int j = 0; j < values.size(); ++j) {
						denominator += weights.get(j);
					}
					if (denominator != 0) {
						if (Double.isNaN(z)) {
							z = 0.0;
						}
						z += numerator / denominator;
					}
				}
				return z;
			}
			
			private List<int[]> buildOffsets(int rank, int r) {
				return buildOffsets(null, 0, rank, r);
			}
			
			// Builds every offset vector with components in [-r, r] by fixing coordinate i and
			// recursing. For rank 2 and r = 1 this gives 9 offsets.
			private List<int[]> buildOffsets(int[] baseOffset, int i, int rank, int r) {
				List<int[]> result = new ArrayList<int[]>();
				for (int k = -r; k <= r; ++k) {
					int[] offset = null;
					if (baseOffset == null) {
						offset = new int[rank];
					} else {
						offset = new int[rank];
						System.arraycopy(baseOffset, 0, offset, 0, i);
					}
					offset[i] = k;
					if (i == rank - 1) {
						result.add(offset);
					} else {
						result.addAll(buildOffsets(offset, i + 1, rank, r));
					}
				}
				return result;
			}
		};
	}

}
