package com.dalrevo.common.math.geometry;

import com.dalrevo.common.math.ImmutableMatrix;
import com.dalrevo.common.math.Matrix;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Points are stored as immutable copies in a HashSet, so equal points collapse into one. Every
 * point is a column with exactly dimension rows.
 */
public class FiniteSet implements PointsSet {
	
	/**
	 * Points set is supposed to be immutable.
	 */
	protected Set<ImmutableMatrix> points;
	/**
	 * Positive whenever the set was built by a public constructor. The constructor checks this
	 * before any point is read.
	 */
	protected int dimension;
	
	/**
	 * Protected constructor for up-casters. 
	 */
	protected FiniteSet() {
		
	}
	
	/**
	 * Creates finite set from list of matrices given.
	 * @param matrices points to set consist of.
	 * @throws IllegalArgumentException if argument is null or has inconsistent points list.
	 */
	public FiniteSet(int spaceDimension, Matrix... matrices) throws IllegalArgumentException {
		if (matrices == null) {
			throw new IllegalArgumentException("List of points must be not null.");
		}
		
		if (spaceDimension <= 0) {
			throw new IllegalArgumentException("Only spaces with positive dimension are supported.");
		}
		
		points = new HashSet<ImmutableMatrix>(matrices.length);
		dimension = spaceDimension;
		
		for (int i = 0; i < matrices.length; i++) {
			if (matrices[i] == null || matrices[i].columnsCount() != 1 || matrices[i].rowsCount() != spaceDimension) {
				throw new IllegalArgumentException("Every point supplied must be a non-null column matrix with number of rows matching the space dimension.");
			}
			// Copying detaches the set from later changes to the caller's matrices. Duplicate
			// arguments are stored once, so count() can be less than matrices.length.
			points.add(matrices[i].immutableCopy());
		}
	}
	
    /**
     * Creates finite set from set of (dimension x 1) matrices given.
     * @param spaceDimension Dimension of space set points live in.
     * @param matrices points to set consist of.
     * @throws IllegalArgumentException if argument is null or has inconsistent points list.
     */
	public FiniteSet(int spaceDimension, Set<Matrix> matrices) throws IllegalArgumentException {		
		if (matrices == null) {
			throw new IllegalArgumentException("Points set must be not null.");
		}
		
		if (spaceDimension <= 0) {
			throw new IllegalArgumentException("Only spaces with positive dimension are supported.");
		}
		
		points = new HashSet<ImmutableMatrix>(matrices.size());
		dimension = spaceDimension;
		
		for (final Matrix p: matrices) {
			if (p == null || p.columnsCount() != 1 || p.rowsCount() != spaceDimension) {
				throw new IllegalArgumentException("Every point supplied must be a non-null column matrix with number of rows matching the space dimension.");				
			}
			points.add(p.immutableCopy());
		}
	}
	
	/**
	 * Returns an unmodifiable view of internal points set.
	 * @return
	 */
	public Set<ImmutableMatrix> getPoints() {
		// Callers cannot add or remove points through this view.
		return Collections.unmodifiableSet(points);
	}
	
	/**
	 * Calculates points count inside the set.
	 * @return
	 */
	public int count() {
		return points.size();
	}
	
	/**
	 * Calculates union of two finite sets.
	 * @param otherSet
	 * @return
	 */
	public FiniteSet union(FiniteSet otherSet) {
		return union(this, otherSet);
	}
	
	/**
	 * Calculates union of several sets simultaneously.
	 * @param toUnite
	 * @return
	 * @throws IllegalArgumentException if any of the set given is null or has dimension different to dimension of the first set.
	 */
	public static FiniteSet union(FiniteSet... toUnite) throws IllegalArgumentException {
		if (toUnite == null) {
			throw new IllegalArgumentException("Null array of sets passed.");
		}
		
		// An empty argument list yields null, not an empty set, so callers must check for it.
		if (toUnite.length == 0) {
			return null;
		} 
		
		int count = 0;
		
		for (int i = 0; i < toUnite.length; i++) {
			// Every set must match the dimension of the first one. Nulls are rejected before
			// anything is merged, so a bad argument leaves no partial result.
			if (toUnite[i] == null || toUnite[i].dimension != toUnite[0].dimension) {
				throw new IllegalArgumentException("A null set or a set of wrong dimension was passed.");
			}
			// The sum of sizes is only an upper bound used as the capacity hint. For example, sets
			// of 3 and 2 points sharing one point give capacity 5 and a result of 4.
			count += toUnite[i].points.size();
		}
		
		FiniteSet result = new FiniteSet();
		result.dimension = toUnite[0].dimension;
		result.points = new HashSet<ImmutableMatrix>(count);
		
		for (int i = 0; i < toUnite.length; i++) {
			// The same ImmutableMatrix references are added, not copies. addAll drops points
			// already present.
			result.points.addAll(toUnite[i].points);
		}
		
		return result;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + dimension;
		result = prime * result + ((points == null) ? 0 : points.hashCode());
		return result;
	}
		
	/**
	 * Because classes are compared with getClass(), an instance of a subclass never equals a plain
	 * FiniteSet.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FiniteSet other = (FiniteSet) obj;
		if (dimension != other.dimension)
			return false;
		if (points == null) {
			if (other.points != null)
				return false;
		} else if (!points.equals(other.points))
			return false;
		return true;
	}

	@Override
	public int spaceDimension() {
		return dimension;
	}
	
	@Override
	public FiniteSet applyTransform(Matrix transform) throws IllegalArgumentException {
		if (transform == null || !transform.isSquare() || transform.rowsCount() != dimension) {
			throw new IllegalArgumentException("Transform matrix must be not null and have dimension equal to enveloping space dimension.");
		}
		
		FiniteSet result = new FiniteSet();
		result.dimension = dimension;
		result.points = new HashSet<ImmutableMatrix>(points.size());
		
		for (final Matrix p: points) {
			// Under a singular transform, distinct points can map to the same image, so the result
			// may hold fewer points.
			result.points.add(transform.multiply(p).immutableView());
		}
		return result;
	}
	
	@Override
	public FiniteSet applyAffineTransform(Matrix affineTransform) throws IllegalArgumentException {
		if (affineTransform==null || !affineTransform.isSquare() || affineTransform.rowsCount()!=dimension+1) {
			throw new IllegalArgumentException("Affine transform matrix is not valid: null or of wrong dimension.");
		}
		
		for (int i = 0; i <= dimension; i++) {
			// The last row is compared with exact equality, with no tolerance. For dimension 2 the
			// matrix is 3x3 and its row 2 must be (0, 0, 1).
			if (i<dimension&&affineTransform.get(dimension, i)!=0.0 || i==dimension&&affineTransform.get(dimension, i)!=1.0) {
				throw new IllegalArgumentException("Affine transform is not valid: last row must be (0.0, ..., 0.0, 1.0).");
			}
		}
		
		FiniteSet result = new FiniteSet();
		result.dimension = dimension;
		result.points = new HashSet<ImmutableMatrix>(points.size());
		
		for (Matrix p: points) {
			// Each point is extended to [p; 1], multiplied, and then rows 0..dimension-1 are kept,
			// which drops the trailing 1. For example, (x, y) becomes (x, y, 1) before
			// multiplication.
			result.points.add(affineTransform.multiply(Matrix.createColumn(p, Matrix.fromScalar(1.0))).selectRowRange(0, dimension-1).immutableView());
		}
		
		return result;
	}

	@Override
	public FiniteSet translate(Matrix vector) {
		if (vector == null || vector.columnsCount() != 1 || vector.rowsCount() != dimension) {
			throw new IllegalArgumentException("Invalid translation vector.");
		}
		
		FiniteSet result = new FiniteSet();
		result.dimension = dimension;
		result.points = new HashSet<ImmutableMatrix>(points.size());
		
		for (final Matrix p: points) {
			result.points.add(p.add(vector).immutableView());
		}
		
		return result;
	}
	
	@Override
	public double measure() {
		// Any finite point set has zero volume in a space of positive dimension.
		return 0.0;
	}
}
