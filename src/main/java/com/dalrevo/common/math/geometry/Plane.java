package com.dalrevo.common.math.geometry;

import com.dalrevo.common.math.Matrix;

/**
 * A plane is the pivot point plus the span of its tangent vectors. Tangent vectors are not checked
 * for independence, and zero vectors are accepted.
 */
public class Plane implements PointsSet {
	
	/**
	 * Pivot point radius-vector.
	 */
	protected Matrix pivot;
	
	/**
	 * List of tangent vectors.
	 */
	protected Matrix[] tan;
		
	/**
	 * Protected constructor.
	 */
	protected Plane() {
		
	}
	
	/**
	 * Construct plane passing through the point given pivot with tangent space generated with tangent vectors supplied. 
	 * @param pivotPoint Pivot point radius-vector.
	 * @param tangentVectors Tangent vectors, from where the plane passes. There may be zero vectors supplied.
	 * @throws IllegalArgumentException If input data is invalid or inconsistent.
	 */
	public Plane(final Matrix pivotPoint, final Matrix... tangentVectors) throws IllegalArgumentException {
		if (pivotPoint == null || tangentVectors == null) {
			throw new IllegalArgumentException("Both pivot point and tangent vectors array must be not null.");
		}
		
		if (pivotPoint.columnsCount() != 1) {
			throw new IllegalArgumentException("Pivot point must be supplied as column matrix [vector].");
		}
		
		// The constructor and getters copy matrices, so callers cannot change a plane's state
		// through shared references.
		pivot = pivotPoint.copy();
		tan = new Matrix[tangentVectors.length];
		
		for (int i = 0; i < tangentVectors.length; ++i) {
			if (tangentVectors[i] == null || tangentVectors[i].columnsCount() != 1 || pivotPoint.rowsCount() != tangentVectors[i].rowsCount()) {
				throw new IllegalArgumentException("Invalid tangent vector supplied.");
			}
			
			tan[i] = tangentVectors[i].copy();
		}
	}
	
	/**
	 * Calculates dimension of plane considered. Equals to number of tangent vectors.
	 * @return Dimension of plane considered.
	 */
	public int dimension() {
		// This counts the vectors supplied, not their rank.
		return tan.length;
	}
	
	/**
	 * Calculates codimension of plane considered. Equals to number of linear constraints taken to define plane.
	 * @return Codimension of plane considered.
	 */
	public int codimension() {
		// Because it is based on the vector count, dependent or surplus vectors distort this
		// value. For example, 3 tangent vectors in a 2-space give -1.
		return pivot.rowsCount() - tan.length;
	}
	
	@Override
	public int spaceDimension() {
		return pivot.rowsCount();
	}
	
	/**
	 * Returns pivot point radius vector.
	 * @return Pivot point radius vector.
	 */
	public Matrix getPivotPoint() {
		return pivot.copy();
	}
	
	/**
	 * Returns tangent vector with number given.
	 * @param index Tangent vector index.
	 * @return Tangent vector with given index.
	 */
	public Matrix getTangentVector(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= tan.length) {
			throw new IndexOutOfBoundsException("Tangent vectors are indexed with numbers form zero to the dimension of the plane minus one.");
		}
		return tan[index].copy();
	}
	
	/**
	 * Creates a Plane with single tangent vector supplied.
	 * @param pivotPoint Radius-vector of pivot point.
	 * @param directingVector Directing vector of the line to create.
	 * @return A plane with single tangent vector in tangent space.
	 * @throws IllegalArgumentException If null or invalid values was supplied.
	 */
	public static Plane line(Matrix pivotPoint, Matrix directingVector) {
		return new Plane(pivotPoint, directingVector);
	}
	
	/**
	 * Returns intersection of this and a plane given, if one is a point, an empty plane, 
	 * a line or a plane itself. In case of non-trivial intersection that is not single 
	 * point set in result radius-vector of any point from such a non-zero dimensional 
	 * closed set returned. See Comments for details.
	 * Note that if {@code this} and {@code p} are equal, then it's ok to expect that 
	 * their exact copy will be returned by a method invocation.
	 * Note also that if one plane is contained in another, then it's ok to expect that 
	 * intersection value is the smaller one.
	 * @param p a plane to intersect with.
	 * @return Intersection plane.
	 * @throws IllegalArgumentException If null value was specified.
	 * @throws ArithmeticException If numerical calculation error occurred.
	 */
	public Plane intersection(final Plane p) throws IllegalArgumentException {		
		if (p == null) {
			throw new IllegalArgumentException("Plane to intersect with must be not null.");
		}
		
		// This is an absolute tolerance for treating a value as zero, so it does not scale with
		// the magnitude of the coordinates.
		final double threshold = 1.0e-10;
		
		// Trivial cases - just points.
		if (tan.length == 0 && p.tan.length == 0) {
			// Two points that differ by less than threshold in cubicNorm count as the same point.
			// Otherwise null signals an empty intersection.
			if (p.pivot.subtract(pivot).cubicNorm() < threshold) {
				return new Plane(pivot);
			} else {
				return null;
			}
		}

		// Here we guarantee that number of tangent vectors for this plane is not less then that for another one. 
		if (tan.length < p.tan.length) {
			// After the swap, this plane holds at least as many tangent vectors as p, so the
			// recursion stops after one call. The case where both have zero vectors is handled
			// above.
			return p.intersection(this);
		}
		
		// Analytic intersection calculated with QR-decomposition. More details in comments below.
		final Matrix basis = Matrix.createRow(tan);
		final Matrix basesUnion = Matrix.createRow(basis, Matrix.createRow(p.tan));
		
		Matrix[] qr = basesUnion.decomposeRrqr();
		
		Matrix kernel = Matrix.kernel(qr); 		
		Matrix rightside = qr[1].transpose().multiply(p.pivot.subtract(pivot));

		/*
		 * Now basesUnion = Q * R * P6, since basesUnion = basis * A for some square matrix A. The latest means A = inverse(basis) * R * P6
		 * and as we can see, if it is not sparse enough, we can not perform ubiquitous Gauss-type reductions. (Though Caley-Hamilton algorithm
		 * may be used here for better numerical complexity.) Since R(:; dim(intersection)) = Q^T * rightside, we modify A, set A(:; dim(intersection)) 
		 * to ( 0 ).
		 *          ( I ) 
		 * Now solving equation (basis * A)(:; dim(intersection)) = rightside, we finally get the particular point of intersection as 
		 * (basis * A)(:; dim(intersection)) = inverse(Q) * rightside. The same performed with other columns of A gets the kernel of np.kernel. 
		 */
		
		int n = qr[2].rowsCount() - 1;
		// Trailing rows whose qr[2] diagonal is near zero, or that lie beyond its columns, add no
		// unknowns. Their right side must also be near zero, or the system has no solution and the
		// planes do not meet.
		while (n >= 0 && (n > qr[2].columnsCount() - 1 || Math.abs(qr[2].get(n, n)) < threshold)) {
			if (Math.abs(rightside.get(n, 0)) < threshold) {
				--n;
			} else {
				return null;
			}
		}
		
		double[] intersectionPointCoords = new double[qr[2].columnsCount()];
		
		for (int i = n; i < qr[2].columnsCount() - 1; i++) {
			intersectionPointCoords[i] = 0.0;
		}
		
		// Back substitution runs from row n upwards using the upper-triangular part of qr[2].
		for (int i = n; i >= 0; --i) {
			intersectionPointCoords[i] = rightside.get(i, 0);
			for (int j = i + 1; j < qr[2].columnsCount(); j++) {
				intersectionPointCoords[i] -= qr[2].get(i, j) * intersectionPointCoords[j];
			}
			intersectionPointCoords[i] /= qr[2].get(i, i);
		}
		
		// Only the coefficients for this plane's own tangents are used with basis, so the point is
		// expressed on this plane.
		final Matrix intersectionPoint = pivot.add(basis.multiply(qr[0].multiply(Matrix.createColumn(intersectionPointCoords)).selectRowRange(0, tan.length - 1)));
		
		// When a kernel exists, the result is spanned by combinations of this plane's basis.
		// Otherwise the intersection is the single point found.
		if (kernel != null && tan.length != 0) {
			final Matrix intersectionTangents = basis.multiply(kernel.selectRowRange(0, tan.length - 1)); 
			return new Plane(intersectionPoint, intersectionTangents.shredToColumns());
		}
		
		return new Plane(intersectionPoint);
	}
	
	@Override
	public Plane applyTransform(Matrix transform) throws IllegalArgumentException {
		if (transform == null || !transform.isSquare() || transform.columnsCount() != pivot.rowsCount()) {
			throw new IllegalArgumentException("Invalid transform supplied.");
		}
		
		Matrix[] transformedBasis = new Matrix[tan.length];
		int i = 0;
		for (final Matrix t: tan) {
			transformedBasis[i++] = transform.multiply(t);
		}
		return new Plane(transform.multiply(pivot), transformedBasis);
	}

	@Override
	public Plane translate(final Matrix vector) {
		if (vector == null || vector.columnsCount() != 1 || vector.rowsCount() != pivot.rowsCount()) {
			throw new IllegalArgumentException("Invalid translation vector.");
		}
		// The constructor copies tan, so the translated plane does not share tangent vectors with
		// this one.
		return new Plane(vector.add(pivot), tan);
	}

	@Override
	public double measure() {
		// Only a plane with as many tangent vectors as the space dimension gets infinite volume.
		// Lower counts give zero.
		if (tan.length == pivot.rowsCount()) {
			return Double.POSITIVE_INFINITY;
		} else {
			return 0.0;
		}
	}
	
	@Override
	public Plane applyAffineTransform(Matrix transform) {
		if (transform==null||!transform.isSquare()||transform.rowsCount()!=pivot.rowsCount()+1) {
			throw new IllegalArgumentException("Affine transform matrix is not valid: null or of wrong dimension.");
		}
		
		for (int i = 0; i < transform.columnsCount(); i++) {
			// The last row must be exactly (0, ..., 0, 1), as in FiniteSet.
			if (i == transform.columnsCount() - 1 && transform.get(transform.rowsCount() - 1, i) != 1.0 || i < transform.columnsCount() - 1 && transform.get(transform.rowsCount() - 1, i) != 0.0) {
				throw new IllegalArgumentException("Affine transform is not valid: last row must be (0.0, ..., 0.0, 1.0).");
			}
		}
		
		// The constructor is bypassed here, so its argument checks and copies are not applied to
		// the fields set below.
		Plane result = new Plane();
		
		Matrix mat = transform.multiply(Matrix.createColumn(pivot, Matrix.fromScalar(1.0)));

		result.pivot = mat.selectRowRange(0, pivot.rowsCount()-1);
		result.tan = new Matrix[tan.length];
		
		// Tangent vectors are directions, so only the upper-left linear block applies and the
		// translation column does not move them. For a 2-space, this is the top-left 2x2 block of
		// a 3x3 matrix.
		mat = transform.selectRowRange(0, pivot.rowsCount()-1).selectColumnRange(0, pivot.rowsCount()-1);
		
		for (int i = 0; i < tan.length; i++) {
			result.tan[i] = mat.multiply(tan[i]);
		}

		return result;
	}
}
