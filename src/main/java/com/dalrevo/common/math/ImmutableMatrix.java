package com.dalrevo.common.math;

/**
 * Matrices once created cannot be changed.
 */
public class ImmutableMatrix extends Matrix {
	/**
	 * No-argument constructor for subclasses; it leaves the fields to the Matrix no-argument
	 * constructor.
	 */
	protected ImmutableMatrix() {
		super();
	}

	/**
	 * Creates zero square matrix of the specified dimension.
	 * For example <code>new Matrix(2)</code> is <code>new Matrix(2, 2)</code>.
	 */
	public ImmutableMatrix(int dimension) throws IllegalArgumentException {
		super(dimension);
	}

	/**
	 * Creates zero matrix of rows x columns dimension.
	 */
	public ImmutableMatrix(int rows, int columns) throws IllegalArgumentException {
		super(rows, columns);
	}

	/**
	 * Creates a matrix with the values from the specified double array.
	 * Constructed matrix does not have reference to the elements array.
	 */
	public ImmutableMatrix(double[][] elements) throws IllegalArgumentException {
		super(elements);
	}

	/**
	 * Makes a copy of the matrix from the specified one.
	 */
	public ImmutableMatrix(Matrix a) throws IllegalArgumentException {
		super(a);
	}

	/**
	 * Overrides every mutator of Matrix so the elements cannot change after construction; a
	 * mutator added to Matrix later must also be overridden here.
	 */
	@Override
	public final void set(int i, int j, double aij) throws UnsupportedOperationException {
		// Always throws since the matrix is immutable.
		throw new UnsupportedOperationException("This matrix is immutable thus elements cannot be set.");
	}

	@Override
	public final void swapRows(int i, int j) throws UnsupportedOperationException {
		// Always throws since the matrix is immutable.
		throw new UnsupportedOperationException("This matrix is immutable thus elements cannot be set.");
	}

	/**
	 * Not supported: always throws since the matrix is immutable.
	 */
	@Override
	public final void swapColumns(int i, int j) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("This matrix is immutable thus elements cannot be set.");
	}

	/**
	 * Not supported: always throws since the matrix is immutable.
	 */
	@Override
	public final void combineRows(int a, int b, double a1, double a2) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("This matrix is immutable thus elements cannot be set.");
	}

	/**
	 * Not supported: always throws since the matrix is immutable.
	 */
	@Override
	public final void combineColumns(int a, int b, double a1, double a2) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("This matrix is immutable thus elements cannot be set.");
	}

	/**
	 * Not supported: always throws since the matrix is immutable.
	 */
	@Override
	public final void multiplyRow(int i, double m) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("This matrix is immutable thus elements cannot be set.");
	}

	/**
	 * Not supported: always throws since the matrix is immutable.
	 */
	@Override
	public final void multiplyColumn(int j, double m) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("This matrix is immutable thus elements cannot be set.");
	}
}
