package com.dalrevo.common.math;

import com.dalrevo.common.util.Joiner;

import java.util.Arrays;

/**
 * An implementation of algebraic matrix, providing all basic operations one may encounter when dealing with
 * linear algebra tasks, and some more.
 */
public class Matrix {

	protected double[][] elements; /**< Matrix elements. */
	protected int rows; /**<  Amount of matrix rows. */
	protected int columns; /**< Amount of matrix columns. */
	
	/**
	 * This constructor leaves rows, columns and elements unset. Every caller must assign all three
	 * before the matrix is used.
	 */
	protected Matrix () {}
	
	/**
	 * Constructs a new matrix with specified dimensions, filled with zeroes.
	 * @param rows amount of rows in a new matrix
	 * @param columns amount of columns in a new matrix
	 * @throws IllegalArgumentException if either of parameters is not positive.
	 */
	public Matrix(int rows, int columns) throws IllegalArgumentException {
		if (rows < 1 || columns < 1)
			throw new IllegalArgumentException("Matrix dimensions must be positive.");
		this.rows = rows; this.columns = columns;
		elements = new double[rows][columns]; 
	}

	/**
	 * Constructs new square matrix, filled with zeroes.
	 * @param dimension dimension of a new matrix.
	 */
	public Matrix(int dimension) {
		this(dimension, dimension);
	}
	
	/**
	 * Constructs new matrix from passed array. All internal arrays must be same length and of non-zero-length.
	 * If arrays differ in length or are of zero length, exception will be thrown.
	 * @param elements two-dimensional array of elements.
	 * @throws IllegalArgumentException if array contains rows of either different or zero length.
	 */
	public Matrix(double[][] elements) throws IllegalArgumentException {
		// Arrays.copyOf per row means the caller's array can later change without affecting this
		// matrix.
		rows = elements.length;

		if (rows == 0)
			throw new IllegalArgumentException("Cannot construct matrix: array is empty.");
		columns = elements[0].length;
		if (columns == 0)
			throw new IllegalArgumentException("Cannot construct matrix: empty rows are not permitted.");
		
		for (int i = 1; i < elements.length; i++)
			if (elements[i].length != columns)
				throw new IllegalArgumentException("Cannot construct matrix: row lengths do not agree.");
				
		this.elements = new double[rows][];
		for (int i = 0; i < rows; i++)
			this.elements[i] = Arrays.copyOf(elements[i], elements[i].length);
	}
	
	/**
	 * The elements array is shared, not copied, so changes to either matrix are visible through
	 * the other. immutableView() relies on this.
	 */
	protected Matrix(Matrix same) throws IllegalArgumentException {
		if (same == null)
			throw new IllegalArgumentException("Cannot create synonym for a null object.");
		rows = same.rows;
		columns = same.columns;
		elements = same.elements;
	}
	
	/**
	 * Constructs and returns matrix filled with zeroes with given number of rows and colums.
	 * @param rows number of rows in a desired matrix.
	 * @param columns number of columns in a desired matrix.
	 * @return matrix of specified dimensions filled with zeroes.
	 */
	public static Matrix zero(int rows, int columns) {
		return new Matrix(rows, columns);
	}

	/**
	 * Constructs and returns matrix filled with zeroes with passed dimension.
	 * @param dimension dimension of a square matrix.
	 * @return square matrix filled with zeroes.
	 */
	public static Matrix zero(int dimension) {
		return new Matrix(dimension);
	}
	
	/**
	 * Returns matrix of rotation transformation of two-dimensional space.
	 * <br>These vector transformation is produced when vector is multuplied by rotation matrix:
	 * <br><math>v`=Rv</math>.
	 * <br>For two-dimensional space rotation to be clockwise, angle must be negative.
	 * @param angle rotation angle in radians.
	 * @return two-dimensional rotation matrix.
	 */
	public static Matrix rotation2D(double angle) {
		Matrix result = new Matrix(2);
		// The matrix is [[cos, -sin], [sin, cos]]. A positive angle turns vectors
		// counter-clockwise when they are multiplied from the left.
		result.elements[0][0] = result.elements[1][1] = Math.cos(angle);
		result.elements[1][0] = Math.sin(angle);
		result.elements[0][1] = -result.elements[1][0];
		return result;
	}
	
	/**
	 * Constructs and returns three-dimensional rotation matrix using the axis-angle method.
	 * @param angle rotation angle in radians.
	 * @param vector column vector specifying direction of rotation axis.
	 * @return three-dimensional rotation matrix.
	 * @throws IllegalArgumentException if <b>vector</b> parameter is not valid three-dimensional column vector.
	 */
	public static Matrix rotation3D(double angle, Matrix vector) throws IllegalArgumentException {
		// The zero-norm check rejects an all-zero axis before it is divided by its length.
		if (vector == null || vector.columns != 1 || vector.rows != 3 || vector.cubicNorm() == 0)
			throw new IllegalArgumentException("Vector supplied is not valid.");
		
		double x = vector.elements[0][0];
		double y = vector.elements[1][0];
		double z = vector.elements[2][0];
		
		// Nested hypot computes sqrt(x²+y²+z²) without overflow or underflow in the intermediate
		// squares.
		double length = Math.hypot(Math.hypot(x, y), z);
		
		x /= length; 
		y /= length;
		z /= length;
		
		double cosine = Math.cos(angle);
		double sine = Math.sin(angle);
		
		// This is the axis-angle rotation built from the unit axis (x, y, z). The diagonal terms
		// are cos + axis²·(1 − cos), and the off-diagonal terms add or subtract axis·sin.
		return new Matrix(new double[][] {
				{cosine + x * x * (1.0 - cosine), x * y * (1.0 - cosine) - z * sine, x * z * (1.0 - cosine) + y * sine}, 
				{x * y * (1.0 - cosine) + z * sine, cosine + y * y * (1.0 - cosine), y * z * (1.0 - cosine) - x * sine}, 
				{x * z * (1.0 - cosine) - y * sine, y * z * (1.0 - cosine) + x * sine, cosine + z * z * (1.0 - cosine)}
		});
	}
	
	/**
	 * Constructs new matrix of specified number of rows and columns completely 
	 * filled with passed element.
	 * 
	 * @param rows number of rows in a new matrix.
	 * @param columns number of columns in a new matrix.
	 * @param filler element to fill the matrix with.
	 * @return new matrix with specified properties.
	 */
	public static Matrix filled(int rows, int columns, double filler) {
		Matrix result = new Matrix(rows, columns);
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				result.elements[i][j] = filler;
		return result;
	}
	
	/**
	 * Constructs new square matrix of specified dimension completely 
	 * filled with passed element.
	 * 
	 * @param dimension dimension of a new matrix.
	 * @param filler element to fill the matrix with.
	 * @return new matrix with specified properties.
	 */
	public static Matrix filled(int dimension, double filler) {
		return filled(dimension, dimension, filler);
	}
	
	/**
	 * Constructs and returns unity matrix of given rank.
	 * @param rank rank of a matrix.
	 * @return unity matrix of given rank.
	 */
	public static Matrix unity(int rank) {
		Matrix result = new Matrix(rank);
		for (int i = 0; i < rank; i++)
			result.elements[i][i] = 1.0;
		return result;
	}
	
	/**
	 * Constructs and returns square diagonal matrix with non-null non-empty array
	 * of diagonal elements.
	 * @param diagonal array of values to place on main diagonal.
	 * @return diagonal matrix with specified elements on main diagonal.
	 * @throws IllegalArgumentException if <b>diagonal</b> array is either null or empty.
	 */
	public static Matrix diag(double ... diagonal) throws IllegalArgumentException {
		if (diagonal == null || diagonal.length == 0)
			throw new IllegalArgumentException("Diagonal elements must form non-empty non-null array.");
		Matrix result = new Matrix(diagonal.length);
		for (int i = 0; i < diagonal.length; i++)
			result.elements[i][i] = diagonal[i];
		return result;
	}
	
	/**
	 * Constructs and returns row vector containing passed values.
	 * @param values values to fill vector with.
	 * @return row vector filed with specified values.
	 * @throws IllegalArgumentException if <b>values</b> array is either null or empty.
	 */
	public static Matrix createRow(double ... values) throws IllegalArgumentException {
		if (values == null || values.length == 0)
			throw new IllegalArgumentException("Array of values must be not null and not empty.");
		Matrix result = new Matrix(1, values.length);
		for (int i = 0; i < values.length; i++)
			result.elements[0][i] = values[i];
		return result;
	}
	
	/**
	 * Concatenates one or more matrices horizontally and returns resulting matrix.
	 * All matrices must have equal number of rows.
	 * <br><br> <i>Code like this:</i>
	 * <br><i><pre>Matrix.createRow(A, B, C, D)</pre></i>
	 * <br> <i>produces matrix:</i><math>
	 * 
	 * 	<pre>[A B C D]</pre>
	 * </math>
	 * <br> <br> Number of rows in resulting matrix equals to A.rows, number of columns is 
	 * A.columns + B.columns + C.columns + ...
	 * @param values matrices to concatenate. All must be non-null and have equal number of rows. 
	 * If <b>values:</b> <math>{V_1, V_2, V_3, ... , V_N}</math>, then:
	 * <br> V<sub>1</sub>.Rows = V<sub>2</sub>.Rows = ... = V<sub>N</sub>.Rows.
	 * @return concatenated matrix.
	 * @throws IllegalArgumentException if values do not fulfil constraints described in details section.
	 */
	public static Matrix createRow(Matrix ... values) throws IllegalArgumentException {
		if (values == null || values.length == 0)
			throw new IllegalArgumentException("At least one matrix is needed for concatenation.");
		
		// The result takes its row count from the first matrix, and its column count is the sum of
		// all column counts. For example, A 2x1 and B 2x3 give a 2x4 matrix, with B in columns 1
		// to 3.
		int rows = values[0].rows;
		int columns = values[0].columns;
		
		for (int i = 1; i < values.length; i++) {
			if (values[i].rows != rows)
				throw new IllegalArgumentException("All matrices must have equal number of rows.");
			columns += values[i].columns;
		}
		
		Matrix result = new Matrix(rows, columns);
		
		// This running offset is where the next matrix's first column goes.
		int columnsFilled = 0;
		for (int i = 0; i < values.length; i++) {
			for (int j = 0; j < rows; j++)
				for (int k = 0; k < values[i].columns; k++) 
					result.elements[j][columnsFilled + k] = values[i].elements[j][k];
			columnsFilled += values[i].columns;
		}
		
		return result;
	}
	
	/**
	 * Constructs and returns column vector containing passed values.
	 * @param values values to fill vector with.
	 * @return column vector filed with specified values.
	 * @throws IllegalArgumentException if <b>values</b> array is either null or empty.
	 */
	public static Matrix createColumn(double ... values) throws IllegalArgumentException {
		if (values == null || values.length == 0)
			throw new IllegalArgumentException("Array of values must be not null and not empty.");
		Matrix result = new Matrix(values.length, 1);
		for (int i = 0; i < values.length; i++)
			result.elements[i][0] = values[i];
		return result;
	}
	
	/**
	 * Concatenates one or more matrices vertically and returns resulting matrix.
	 * All matrices must have equal number of columns.
	 * <br><br> <i>Code like this:</i>
	 * <br><i><pre>Matrix.createColumn(A, B, C, D)</pre></i>
	 * <br> <i>produces matrix with A on top, followed by B, C and D below it.</i>
	 * <br> <br> Number of columns in resulting matrix equals to A.columns, number of rows is 
	 * A.rows + B.rows + C.rows + ...
	 * @param values matrices to concatenate. All must be non-null and have equal number of columns. 
	 * If <b>values:</b> <math>{V_1, V_2, V_3, ... , V_N}</math>, then:
	 * <br> V<sub>1</sub>.Columns = V<sub>2</sub>.Columns = ... = V<sub>N</sub>.Columns.
	 * @return concatenated matrix.
	 * @throws IllegalArgumentException if <b>values</b> array is empty, or not all matrices in <b>values</b> have
	 * equal number of columns.
	 */
	public static Matrix createColumn(Matrix ... values) throws IllegalArgumentException {
		if (values.length == 0)
			throw new IllegalArgumentException("At least one matrix is needed for concatenation.");
		
		// The row count is the sum of all row counts; the column count must match the first
		// matrix.
		int rows = values[0].rows;
		int columns = values[0].columns;
		
		for (int i = 1; i < values.length; i++) {
			if (values[i].columns != columns)
				throw new IllegalArgumentException("All matrices must have equal number of columns.");
			rows += values[i].rows;
		}
		
		Matrix result = new Matrix(rows, columns);
		
		// This running offset is where the next matrix's first row goes.
		int rowsFilled = 0;
		for (int i = 0; i < values.length; i++) {
			for (int j = 0; j < values[i].rows; j++)
				for (int k = 0; k < columns; k++) 
					result.elements[rowsFilled + j][k] = values[i].elements[j][k];
			rowsFilled += values[i].rows;
		}
		
		return result;
	}
	
	/**
	 * Performs rank-revealing QR decomposition of this matrix using column pivoting and Givens rotations.
	 * @return array of three matrices: permutation matrix P, orthogonal matrix Q and upper-triangular matrix R.
	 */
	public Matrix[] decomposeRrqr() {
		
		// The factorization keeps A·P = Q·R throughout. P starts as the identity and receives the
		// same column swaps as R; Q starts as the identity and receives every Givens rotation
		// applied to R, transposed. The matrix itself is only read, because all work is done on a
		// copy.
		Matrix p = unity(columns);
		Matrix q = unity(rows);
		Matrix r = copy();
		 
		// Column j is finished when every element below R[j][j] is zero. With more columns than
		// rows, the inner rotation loop does nothing once j reaches the last row, so the trailing
		// columns only take part in pivoting.
		for (int j = 0; j < r.columns; j++) {
			
			// Find columns with largest norms
			int pivot = 0;
			// The value -1 makes sure the first candidate always wins, even if every remaining
			// column is zero. In that case pivot becomes j and the swap does nothing.
			double maxNorm = -1.0;
			
			for (int v = j; v < r.columns; v++) {
				
				double norm = 0.0;
				for (int w = j; w < r.rows; w++) 
					norm += Math.abs(r.elements[w][v]);
				
				if (norm > maxNorm) {
					maxNorm = norm;
					pivot = v;
				}
			}
			
			r.swapColumns(j, pivot);
			p.swapColumns(j, pivot);
			
			// Each rotation mixes rows j and i so that R[i][j] becomes zero and R[j][j] takes on
			// the length of the pair.
			for (int i = j + 1; i < r.rows; i++) {
				
				double a = r.elements[j][j];
				double b = r.elements[i][j];
				
				// A zero pair needs no rotation. Skipping it also avoids dividing by zero below.
				if (a == 0.0 && b == 0.0) 
					continue;
			
				double c, s;
				
				// Only one of a and b is zero here. The rotation is then a pure sign flip or a
				// pure row exchange, with c and s equal to exactly 0 or ±1.
				if (b == 0.0) {
					c = Math.copySign(1.0, a);
					s = 0.0;
				}
				else if (a == 0.0) {
					c = 0.0;
					s = Math.copySign(1.0, b);
				}
				else if (Math.abs(b) > Math.abs(a)) {
					double t = a / b;
					double u = Math.copySign(Math.sqrt(1.0 + t * t), b);
					s = 1.0 / u;
					c = s * t;
				}
				else {
					double t = b / a;
					double u = Math.copySign(Math.sqrt(1.0 + t * t), a);
					c = 1.0 / u;
					s = c * t;
				}
				
				for (int f = 0; f < r.columns; f++) {
					
					double newJth = c * r.elements[j][f] + s * r.elements[i][f];
					double newIth;
					// For columns up to and including j, row i is mathematically zero after the
					// rotation. Writing an exact 0.0 there keeps R strictly upper-triangular and
					// drops rounding residue. Columns before j were already zero in both rows.
					if (f > j)
						newIth =  -s * r.elements[j][f] + c * r.elements[i][f];
					else newIth = 0.0;
	
					// Both new values are computed from the old row contents before either is
					// stored, so the order of these two writes does not matter.
					r.elements[i][f] = newIth;
					r.elements[j][f] = newJth;
				}
				
				// Q is updated by columns (column j and column i) with the same c and s. This
				// applies the inverse rotation on the right, which keeps Q orthogonal and the
				// product Q·R unchanged.
				for (int f = 0; f < q.rows; f++) {
					
					double newJth = c * q.elements[f][j] + s * q.elements[f][i];
					double newIth = -s * q.elements[f][j] + c * q.elements[f][i];
					
					q.elements[f][i] = newIth;
					q.elements[f][j] = newJth;
				}
			}
		}
		
		return new Matrix[] {p, q, r};
	}
	
	/**
	 * Calculates dot product of this matrix by supplied <b>vector</b>.
	 *  
	 * @param vector vector to multiply this matrix by.
	 * @return result of this matrix and <b>vector</b> multiplication in form of new vector.
	 */
	public Vector multiply(Vector vector) {
		if (this.columns != vector.getSize())
			throw new IllegalArgumentException("Wrong dimensions for matrix by vecor multiplication");
		double[] result = new double[rows];
		for (int row = 0; row < rows; row++) {
			// Each row is copied into a Vector before the dot product, so this matrix is only
			// read.
			Vector m = new Vector(this.getRow(row));
			result[row] = m.scalarProduct(vector);
		}
		return new Vector(result);
	}
	
	/***
	 * Returns matrix of vector basis of kernel (null space) defined by QR decomposition given.  
	 * <br>The space spanned by vectors in this matrix is set of vectors <b>v</b> such that given matrix 
	 * multiplied by <b>v</b> gives zero vector: <br>
	 * <math>{v: Av = 0, v <span>&isin;</span> R(columns)}</math>. 
	 * @param decomposition RRQR decomposition of given matrix, in the form returned by {@link #decomposeRrqr()}: 
	 * <br><math>{P, Q, R: AP = QR}</math>.
	 * @return basis of kernel (null space) of this matrix. If decompositions passed contains 
	 * matrix of rank equal to number of columns, null is returned, since system Av = 0 has only zero solution. 
	 * @throws IllegalArgumentException if <b>decomposition</b> passed is null or contains not three matrices.
	 */
	public static Matrix kernel(Matrix[] decomposition) throws IllegalArgumentException {
		
		// The decomposition is taken in the order {P, Q, R} produced by decomposeRrqr(). Only P
		// and R are used here.
		if (decomposition == null || decomposition.length != 3)
			throw new IllegalArgumentException("Invalid decomposition passed.");
		Matrix r = decomposition[2].copy();
		// The threshold is absolute, not relative to the size of the elements, so very small
		// matrices are treated as rank-deficient.
		final double threshold = 1e-10;
		
		int rank = -1;
		
		// Reduce R
		for (int j = 0; j < Math.min(r.rows, r.columns); j++) {
			// The first diagonal element below the threshold fixes the rank. Column pivoting
			// guarantees that the remaining diagonal elements are no larger, so the loop stops
			// there.
			if (Math.abs(r.elements[j][j]) < threshold) {
				rank = j;
				break;
			}
			r.multiplyRow(j, 1.0 / r.elements[j][j]);
			for (int i = 0; i < j; i++)
				r.combineRows(i, j, 1.0, -r.elements[i][j]);
		}
		
		// No small diagonal element was found, so the rank is full in the smaller dimension.
		if (rank == -1)
			rank = Math.min(r.rows, r.columns);
		
		// With rank 0 every vector is in the kernel, so the identity of the column dimension is
		// its basis.
		if (rank == 0) 
			return unity(r.columns);
		else if (rank == r.columns)
			return null;
		
		// The basis vectors are the columns of [-R12; I] mapped back through P to undo the column
		// pivoting. For example, with 3 columns and rank 2 the result is a 3-by-1 matrix: the
		// negated third column of the reduced rows, then a 1, permuted.
		return decomposition[0].multiply(createColumn(new Matrix[] { 
				r.selectRowRange(0, rank - 1).selectColumnRange(rank, r.columns - 1).negate(),
				unity(r.columns - rank)
		}));
	}
	
	/***
	 * Returns matrix of kernel (null space) of this matrix. 
	 * <br>The space spanned by vectors in this matrix is set of vectors <b>v</b> such that given matrix 
	 * multiplied by <b>v</b> gives zero vector: <br>
	 * <math>{v: Av = 0, v <span>&isin;</span> R(columns)}</math>. 
	 * @return matrix of kernel of this matrix. If this matrix has rank of this.columns, then
	 * it has only zero-vector as its kernel, so null is returned.
	 */
	public Matrix kernel() {
		Matrix[] decomposition = decomposeRrqr();
		return kernel(decomposition);
	}
	
	/**
	 * Determines if this matrix is singular.
	 * <br><br> <i>Singular matrix is a square matrix whose determinant equals zero.</i>
	 * @return <b>true</b> if this matrix is singular, <b>false</b> otherwise.
	 */
	public boolean isSingular() {
		// A non-square matrix is never reported as singular.
		return isSquare() && rank() < rows;
	}
	
	/**
	 * Returns linear rank of this matrix.
	 * @return linear rank of this matrix.
	 */
	public int rank() {
		// This uses the same absolute threshold and the same first-small-diagonal rule as
		// kernel(), so rank() plus the number of kernel columns equals the column count.
		final double threshold = 1e-10;
		Matrix r = decomposeRrqr()[2];
		
		for (int i = 0; i < Math.min(r.rows, r.columns); i++) 
			if (Math.abs(r.elements[i][i]) < threshold)
				return i;
		
		return Math.min(r.rows, r.columns);
	}
	
	/**
	 * Solves linear matrix equation of form <math>Ax = B</math>
	 * and returns matrix X as result.
	 * @param a square matrix which is multiplied by the solution vector. Must be non-null and square.
	 * @param b column vector of results vector. Must be non-null and have same number of rows as <b>a</b>.
	 * @return solution matrix of linear equation A*X=B.
	 * @throws ArithmeticException if system does not have single solution (<b>a</b> is singular).
	 */
	public static Matrix solveLinear(Matrix a, Matrix b) throws ArithmeticException {
		// decomposeLup throws for a non-square matrix and returns null for a singular one. Only
		// the null case becomes an ArithmeticException.
		Matrix[] cp = a.decomposeLup();
		if (cp == null)
			throw new ArithmeticException("Matrix is singular.");
		return solveLinear(cp[0], cp[1], b);
	}
	
	/**
	 * Solves linear matrix equation of form <math>Ax = B</math>
	 * and returns matrix X as result.
	 * <br><i>Method can accept LUP-decomposition of <math>A</math> matrix as parameter 
	 * in order to speed up calculations.</i>
	 * @param p P-matrix of LUP-decomposition of A. Must be non-null and square.
	 * @param c (L+U-I) matrix of LUP-decomposition of A. Must be in the same form as one returned by 
	 * {@link #decomposeLup Matrix.decomposeLup} method - 
	 * coefficients of L below main diagonal, and U-matrix on and above it.
	 * This matrix must have same number of rows as <b>p</b>.
	 * @param b column vector of results vector. Must be non-null and have same number of rows as <b>p</b>.
	 * @return solution matrix of linear equation A*X=B.
	 * @throws IllegalArgumentException if parameters passed are not consistent.
	 */
	public static Matrix solveLinear(Matrix p, Matrix c, Matrix b) throws IllegalArgumentException {
		// b may have any number of columns; each column is solved as a separate right-hand side.
		if (!p.isSquare() || p.rows != c.rows || !c.isSquare() || c.rows != b.rows)
			throw new IllegalArgumentException("Matrices' dimensions are not consitent.");
		
		// A zero on the diagonal of U would cause a division by zero during back substitution, so
		// it is rejected here.
		for (int i = 0; i < c.rows; i++)
			if (c.elements[i][i] == 0.0)
				throw new IllegalArgumentException("L + U - E matrix cannot have zero elements on its main diagonal.");
		
		// Applying P to b produces a new matrix, which is then solved in place, so b itself is not
		// changed.
		Matrix lux = p.multiply(b);
		
		// Forward substitution with L. L has an implicit unit diagonal, so no division is needed
		// and row 0 is already final.
		for (int i = 1; i < lux.rows; i++) 
			for (int j = 0; j < lux.columns; j++)
				for (int k = 0; k < i; k++) 
					lux.elements[i][j] -= c.elements[i][k] * lux.elements[k][j];
		
		// One buffer, reused for every row, holds U[i][k]/U[i][i] for the columns to the right of
		// the diagonal. Its index is offset so that the entry for column i+1 is stored at 0.
		double[] ratios = new double[lux.rows];
		
		// Back substitution runs from the last row up, so every row below i is already solved when
		// it is read.
		for (int i = lux.rows - 1; i >= 0; i--) {
			for (int k = i + 1; k < lux.rows; k++)
				ratios[k - i - 1] = c.elements[i][k] / c.elements[i][i];
			
			for (int j = 0; j < lux.columns; j++) {
				lux.elements[i][j] /= c.elements[i][i];
				for (int k = i + 1; k < lux.rows; k++)
					lux.elements[i][j] -= ratios[k - i -1] * lux.elements[k][j];
			}
		}
		
		return lux;
	}
	
	/**
	 * Constructs and returns matrix with single element taken from a scalar.
	 * 
	 * @param scalar scalar to take element from.
	 * @return matrix with single element from the scalar.
	 */
	public static Matrix fromScalar(double scalar) {
		return Matrix.diag(scalar);
	}
	
	/**
	 * Converts this matrix to a scalar.
	 * @return single element of 1-by-1 matrix.
	 * @throws UnsupportedOperationException if this matrix is not 1-by-1.
	 */
	public double toScalar() throws UnsupportedOperationException {
		// The constructors allow only positive dimensions, so this check lets only 1-by-1 matrices
		// through.
		if (rows > 1 || columns > 1)
			throw new UnsupportedOperationException("A not 1-by-1 matrix cannot be converted to a scalar.");
		return elements[0][0];
	}
	
	/**
	 * Returns an unit of this vector. Unit vector is vector that is equal in direction,
	 * but has length (Euclidean norm) of only one. <br> 
	 * This vector itself remains unchanged.
	 * 
	 * @return the unit vector which has the same direction as this vector.
	 * @throws UnsupportedOperationException if this matrix is not a vector, or if this vector is zero
	 * (no unit vector exists).
	 */
	public Matrix unitVector() throws UnsupportedOperationException { 
		// Both row and column vectors are accepted; a 1-by-1 matrix counts as either.
		if (rows != 1 && columns != 1)
			throw new UnsupportedOperationException("Matrix given is not a vector.");
		double norm = holderNorm(2.0);
		if (norm == 0)
			throw new UnsupportedOperationException("Zero vector has no corresponding unit vector.");
		return divide(norm);
	}
	
	/**
	 * Converts this matrix to two-dimensional array of doubles.
	 * 
	 * @return two-dimensional array of doubles with elements of this matrix.
	 */
	public double[][] toArray() {
		double[][] result = new double[rows][];
		for (int i = 0; i < rows; i++)
			result[i] = Arrays.copyOf(elements[i], this.elements[i].length);
		return result;
	}
	
	/**
	 * Returns number of rows of a matrix.
	 * @return number of rows of a matrix.
	 */
	public int rowsCount() {
		return rows;
	}
	
	/**
	 * Returns number of columns of a matrix.
	 * @return number of columns of a matrix.
	 */
	public int columnsCount() {
		return columns;
	}
	
	/**
	 * Checks whether this matrix is a square matrix.
	 * @return <b>true</b> if this matrix is square, <b>false</b> otherwise.
	 */
	public boolean isSquare() {
		return rows == columns;
	}
	
	/**
	 * Retrieves individual element of matrix with given coordinates.
	 * 
	 * @param row vertical coordinate of the element.
	 * @param column horizontal coordinate of the element.
	 * @return value of matrix with given coordinates.
	 * @throws IndexOutOfBoundsException if either of passed coordinates is either negative or out of matrix extent.
	 */
	public double get(int row, int column) throws IndexOutOfBoundsException {
		if (row < 0 || column < 0 || row >= rows || column >= columns)
			throw new IndexOutOfBoundsException("No element with given index in matrix.");
		return elements[row][column];
	}
	
	/**
	 * Retrieves specified column of a matrix and transfers it into array.
	 * @param column column number to retrieve.
	 * @return array of specified column elements.
	 * @throws IndexOutOfBoundsException if <b>column</b> is less than zero or of greater than columns count.
	 */
	public double[] getColumn(int column) throws IndexOutOfBoundsException {
		if (column < 0 || column >= columns)
			throw new IndexOutOfBoundsException("No elements with given column in matrix.");
		double[] result = new double[rows];
		for (int i = 0; i < rows; i++)
			result[i] = elements[i][column];
		return result;	
	}
	
	/**
	 * Retrieves specified row of a matrix and transfer it to array.
	 * @param row row number to retrieve.
	 * @return array of specified row elements.
	 * @throws IndexOutOfBoundsException if <b>row</b> is less than zero or of greater than rows count.
	 */
	public double[] getRow(int row) throws IndexOutOfBoundsException {
		if (row < 0 || row >= rows) 
			throw new IndexOutOfBoundsException("No elements with given row in matrix.");
		return Arrays.copyOf(elements[row], columns);
	}
	
	/**
	 * Calculates Holder (H&ouml;lder) norm (||<b>*</b>||<sub>&alpha;</sub>) of a matrix.
	 * <br><math>||A||<sub>&alpha;</sub> = (<big><big>&sum;</big></big><sub>i</sub><sub>j</sub>|a<sub>i</sub><sub>j</sub>|<sup>&alpha;</sup>)<sup>1/&alpha;</sup></math>
	 * @param alpha Holder norm parameter.
	 * @return Holder norm of given degree of a matrix.
	 * @throws IllegalArgumentException if <b>alpha</b> is less than one.
	 */
	public double holderNorm(double alpha) {
		if (alpha < 1.0f)
			throw new IllegalArgumentException("Norm exponent must be greater or equal to 1.0.");
		
		// The α-th root of the sum of |a|^α; for example, α = 2 on a vector (3, 4) gives sqrt(9 +
		// 16) = 5.
		return Math.pow(raisedHolderNorm(alpha), 1.0 / alpha);
	}
	
	/**
	 * Calculates raised Holder (H&ouml;lder) norm (||<b>*</b>||<sup>&alpha;</sup><sub>&alpha;</sub>) of a matrix.
	 * <br><br>Raised Holder norm is the one that is produced by omitting the last step of Holder norm calculation
	 * when raising final sum to power <math>1/&alpha;</math>.
	 * <br><br><math>
	 * ||A||<sup>&alpha;</sup><sub>&alpha;</sub>
	 * =<big><big>&sum;</big></big><sub>i</sub><sub>j</sub>|a<sub>i</sub><sub>j</sub>|<sup>&alpha;</sup>
	 * </math>
	 * @param alpha Raised Holder norm parameter.
	 * @return Raised Holder norm of given degree of a matrix.
	 * @throws IllegalArgumentException if <b>alpha</b> is less than one.
	 */
	public double raisedHolderNorm(double alpha) {
		if (alpha < 1.0f)
			throw new IllegalArgumentException("Norm exponent must be greater or equal to 1.0.");
		
		double result = 0;
		
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				result += Math.pow(Math.abs(elements[i][j]), alpha);
		return result;
	}
	
	/**
	 * Calculates cubic norm (||<b>*</b>||<sub>&infin;</sub>) of a matrix. 
	 * Cubic norm equals to the maximum of absolute values of all matrix elements.
	 * <br><math>||A||<sub>&infin;</sub> = (<big><big>max</big></big><sub>i</sub><sub>j</sub>|a<sub>i</sub><sub>j</sub>|)</math>
	 * @return cubic norm of a matrix.
	 */
	public double cubicNorm() {
		// Starting at 0 is valid because absolute values are never negative. An all-zero matrix
		// returns 0.
		double result = 0.0;
		for (int i = 0; i < rows; i++) 
			for (int j = 0; j < columns; j++) 
				result = Math.max(result, Math.abs(elements[i][j]));
		return result;
	}
	
	/***
	 * Calculates and returns determinant of a matrix. If this matrix is not square, 
	 * exception is thrown.
	 * @return determinant of this matrix.
	 */
	public double determinant() {
		// This throws for a non-square matrix. A null decomposition means no non-zero pivot was
		// found, which is returned as a determinant of 0.
		Matrix[] lup = decomposeLup();
		if (lup == null)
			return 0.0;
		// det(A) is the sign of the row permutation times the product of U's diagonal. L
		// contributes no factor because its diagonal consists of implicit ones.
		double result = Permutation.fromMatrix(lup[0]).sign();
		for (int i = 0; i < rows; i++)
			result *= lup[1].elements[i][i];
		return result;
	}
	
	/**
	 * Sets given value to element of this matrix with given coordinates
	 * @param row row of matrix where value should be inserted.
	 * @param column column of matrix where value should be inserted.
	 * @param value value to insert into matrix.
	 * @throws IndexOutOfBoundsException is <b>row</b> or <b>column</b> is out of matrix extent.
	 */
	public void set(int row, int column, double value) throws IndexOutOfBoundsException {
		if (row < 0 || column < 0 || row >= rows || column >= columns)
			throw new IndexOutOfBoundsException("No element with given index in matrix.");
		elements[row][column] = value;
	}
	
	/**
	 * Retrieves several rows from a matrix and returns them in new matrix.
	 * @param rows set of rows to retrieve (specified by their indices).
	 * @return matrix of specified rows.
	 * @throws IllegalArgumentException if <b>rows</b> is either null or empty.
	 * @throws IndexOutOfBoundsException if any given index is either less than zero or greater
	 * than number of rows of this matrix.
	 */
	public Matrix selectRows(int ... rows) throws IllegalArgumentException, IndexOutOfBoundsException {
		if (rows == null || rows.length == 0)
			throw new IllegalArgumentException("Array of indices must be non-null and non-empty.");
		for (int i = 0; i < rows.length; i++) 
			if (rows[i] < 0 || rows[i] >= this.rows)
				throw new IndexOutOfBoundsException("Row index is out of bounds.");
			
		// The no-argument constructor is used because the rows are filled by copying rather than
		// from a zero matrix. Repeated indices are allowed and produce repeated rows.
		Matrix result = new Matrix();
		result.rows = rows.length;
		result.columns = this.columns;
		result.elements = new double[result.rows][];
		
		for (int i = 0; i < rows.length; i++)
			result.elements[i] = Arrays.copyOf(this.elements[rows[i]], this.elements[rows[i]].length);
		return result;
	}
	
	/**
	 * Retrieves several sequent rows from a matrix and returns them in new matrix.
	 * @param from index of first row to retrieve.
	 * @param through index of last row to retrieve.
	 * @return matrix of specified rows.
	 * @throws IndexOutOfBoundsException if any given index is either less than zero or greater than 
	 * number of rows of this matrix.
	 */
	public Matrix selectRowRange(int from, int through) {
		if (from < 0 || from >= rows || through < 0 || through >= rows)
			throw new IndexOutOfBoundsException("Row index out of bounds.");
		
		Matrix result = new Matrix();
		// A range can run in either direction. through < from returns the rows in reverse, so from
		// 3 through 1 yields rows 3, 2, 1. from equal to through yields a single row.
		result.rows = Math.abs(from - through) + 1;
		result.columns = this.columns;
		
		result.elements = new double[result.rows][];
		
		// The step is +1 or -1 depending on direction. The loop condition also depends on
		// direction, so the end row is included either way.
		for (int i = from, j = 0; through > from ? i <= through : i >= through; j++, i += through > from ? +1 : -1) 
			result.elements[j] = Arrays.copyOf(this.elements[i], this.elements[i].length);

		return result;
	}
	
	/**
	 * Retrieves several columns from a matrix and returns them in new matrix.
	 * @param columns set of columns to retrieve (specified by their indices).
	 * @return matrix of specified columns.
	 * @throws IllegalArgumentException if <b>columns</b> is either null or empty.
	 * @throws IndexOutOfBoundsException if any given index is either less than zero or greater
	 * than number of columns of this matrix.
	 */
	public Matrix selectColumns(int ... columns) throws IllegalArgumentException, IndexOutOfBoundsException {
		if (columns == null || columns.length == 0)
			throw new IllegalArgumentException("Array of indices must be non-null and non-empty.");
		for (int i = 0; i < columns.length; i++) 
			if (columns[i] < 0 || columns[i] >= this.columns)
				throw new IndexOutOfBoundsException("Column index is out of bounds.");
			
		// Repeated column indices are allowed and produce repeated columns.
		Matrix result = new Matrix();
		result.rows = this.rows;
		result.columns = columns.length;
		result.elements = new double[result.rows][result.columns];
		
		for (int i = 0; i < result.rows; i++)
			for (int j = 0; j < result.columns; j++)
				result.elements[i][j] = this.elements[i][columns[j]];
		
		return result;
	}
	
	/**
	 * Retrieves several sequent columns from a matrix and returns them in new matrix.
	 * @param from index of first column to retrieve.
	 * @param through index of last column to retrieve.
	 * @return matrix of specified columns.
	 * @throws IndexOutOfBoundsException if any given index is either less than zero or greater than 
	 * number of columns of this matrix.
	 */
	public Matrix selectColumnRange(int from, int through) {
		if (from < 0 || from >= columns || through < 0 || through >= columns)
			throw new IndexOutOfBoundsException("Column index out of bounds.");
		
		Matrix result = new Matrix();
		// This has the same two-direction rule as selectRowRange, applied to columns.
		result.columns = Math.abs(from - through) + 1;
		result.rows = this.rows;
		result.elements = new double[result.rows][result.columns];
		
		for (int i = from, j = 0; through > from ? i <= through : i >= through; j++, i += through > from ? +1 : -1) 
			for (int k = 0; k < this.rows; k++)
				result.elements[k][j] = this.elements[k][i];

		return result;
	}
	
	/**
	 * Splits this matrix into row-vectors and returns produced vectors in array.
	 * @return array of vectors, produced from this matrix by splitting it by rows.
	 */
	public Matrix[] shredToRows() {
		Matrix[] result = new Matrix[rows];
		for (int i = 0; i < rows; i++)
			result[i] = Matrix.createRow(elements[i]);
		return result;
	}
	
	/**
	 * Splits this matrix into column-vectors and returns produced vectors in array.
	 * @return array of vectors, produced from this matrix by splitting it by columns.
	 */
	public Matrix[] shredToColumns() {
		Matrix[] result = new Matrix[columns];
		for (int i = 0; i < columns; i++) {
			result[i] = new Matrix(rows, 1);
			for (int j = 0; j < rows; j++)
				result[i].elements[j][0] = this.elements[j][i];
		}
		return result;
	}
	
	// Returns transposed matrix of this one.
	public Matrix transpose() {
		Matrix result = new Matrix(columns, rows);
		for (int i = 0; i < columns; i++)
			for (int j = 0; j < rows; j++) 
				result.elements[i][j] = this.elements[j][i];
		return result;
	}
	
	/**
	 * Constructs and returns negative copy of this matrix.
	 * <br> Each element of resulting matrix will be equal to negative element of corresponding
	 * element of this matrix.
	 * <br> This matrix remains unchanged.
	 * @return matrix of same dimensions as this and inverted elements.
	 */
	public Matrix negate() {
		Matrix result = new Matrix(rows, columns);
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				result.elements[i][j] = -this.elements[i][j];
		return result;
	}
	
	/***
	 * Constructs and returns inverted copy of this matrix.
	 * <br> This matrix is required to be square and non-singular. If it is not, exception will be thrown.
	 * <br> Technically, this method finds such matrix <b>B</b> that <b>A*B</b> = <b>B*A</b> = <b>I</b>,
	 * where <b>A</b> is this matrix and <b>I</b> is identity matrix of same rank as <b>A</b>.
	 * <br> A zero matrix has no inverse &#8212; <b>A*B</b> cannot be equal to <b>I</b> if either of matrices has
	 * all elements equal to zero.
	 * @return matrix inverted this one.
	 * @throws ArithmeticException if matrix is singular, so it has no inverse.
	 */
	public Matrix invert() {
		return solveLinear(this, Matrix.unity(rows));
	}
	
	/***
	 * Constructs and returns sum of calling matrix and passed on.
	 * <br> Two compared matrices must have equal numer of columns and equal number of rows.
	 * Otherwise calculation can not be performed due to incompatibility of dimensions.
	 * <br> Each element of result matrix is equal to left argument element plus right argument 
	 * element which lies on same coordinates in right matrix.
	 * <br> Both of compared matrices remain unchanged.
	 * @param right the matrix to be added to left argument.
	 * @return Result of summation of two matrices.
	 * @throws IllegalArgumentException if either of matrices differ in dimensions.
	 */
	public Matrix add(Matrix right) throws IllegalArgumentException {
		if (this.columns != right.columns || this.rows != right.rows)
			throw new IllegalArgumentException("Matrices' dimensions do not agree");
		
		Matrix result = new Matrix(rows, columns);
				
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				result.elements[i][j] = this.elements[i][j] + right.elements[i][j];
		
		return result;
	}
	
	/***
	 * Constructs and returns difference of calling matrix and passed one.
	 * <br> Two compared matrices must have equal numer of columns and equal number of rows.
	 * Otherwise calculation can not be performed due to incompatibility of dimensions.
	 * <br> Each element of result matrix is equal to left argument element minus right argument 
	 * element which lies on same coordinates in right matrix.
	 * <br> Both of compared matrices remain unchanged.
	 * @param right the matrix to be subtracted from left argument.
	 * @return Result of subtraction of two matrices.
	 * @throws IllegalArgumentException if either of matrices differ in dimensions.
	 */
	public Matrix subtract(Matrix right) throws IllegalArgumentException {
		if (this.columns != right.columns || this.rows != right.rows)
			throw new IllegalArgumentException("Matrices' dimensions do not agree");
		
		Matrix result = new Matrix(rows, columns);
				
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				result.elements[i][j] = this.elements[i][j] - right.elements[i][j];
		
		return result;
	}

	/***
	 * Multiplies this matrix by a scalar alpha and returns resulting
	 * matrix.
	 * <br> Multiplication implies that each element is multiplied by value of alpha.
	 * @param alpha scalar to multiply this matrix by.
	 * @return matrix produced as a result of multiplication of this matrix by <b>alpha</b>.
	 */
	public Matrix multiply(double alpha) {
		Matrix result = new Matrix(rows, columns);
		
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				result.elements[i][j] = alpha * this.elements[i][j];
		
		return result;
	}
	
	/***
	 * Calculates and returns dot product of this matrix by given <b>right</b> matrix.
	 * <br>Dot product of two matrices is only possible when number of columns of this matrix
	 * equals number of rows of <b>right</b>. Otherwise calculation can not be performed due to incompatibility of dimensions.
	 * <br> Elements of result matrix M are calculated as sums of products: 
	 * M<sub>ij</sub> = N<sub>i</sub> &sdot; P<sub>j</sub>, where:
	 * <br><math>N</math> is vector of elements on i-th row of this matrix.
	 * <br><math>P</math> is vector of elements on j-th column of <b>right</b> matrix.
	 * <br> Multiplication result is a M matrix with size [M]=[N]x[P], where [N] is number of rows in this matrix, and
	 * [P] is number of columns is <b>right</b> matrix.
	 * <br> Multiplication result depends on order of multiplication.
	 * <br> Both of compared matrices remain unchanged.
	 * @param right matrix to be multiplied by this one.
	 * @return matrix resulting from multiplication of this matrix by <b>right</b>.
	 * @throws IllegalArgumentException if the number of columns of this matrix 
	 * is not equal to <b>right</b> number of rows.
	 */
	public Matrix multiply(Matrix right) throws IllegalArgumentException {
		if (this.columns != right.rows)
			throw new IllegalArgumentException("Matrices' dimensions do not agree");
		
		Matrix result = new Matrix(rows, right.columns);
		
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < right.columns; j++) {
				double sum = 0;
				for (int k = 0; k < columns; k++) 
					sum += this.elements[i][k] * right.elements[k][j];
				result.elements [i][j] = sum;
			}
		}
		
		return result;
	}
		
	/***
	 * Divides all values of this matrix by given alpha value and returns the result.
	 * <br>The operation is analogous to  to multiplying all elements by <b>1/alpha</b>.
	 * <br>Division by zero is allowed, and all non-zero values become equal to infinity of 
	 * sign of corresponding value, and zero elements become <i>NaN</i> when divided.
	 * @param alpha Value to divide this matrix's elements by.
	 * @return copy of this matrix with each element divided by <b>alpha</b>.
	 */
	public Matrix divide(double alpha) {
		// Division by zero is not checked. 1/0 becomes an infinity, and NaN appears where it meets
		// zero elements.
		return multiply(1.0 / alpha);
	}
	
	/**
	 * Swaps two specifies rows of this matrix.
	 * @param i index of the first row.
	 * @param j index of the second row.
	 * @throws IndexOutOfBoundsException if either of indices fall out of number of rows in this matrix.
	 */
	public void swapRows(int i, int j) throws IndexOutOfBoundsException {
		if (i < 0 || i >= rows || j < 0 || j >= rows)
			throw new IndexOutOfBoundsException("Row index out of bounds.");
		// Swapping only exchanges row references, so it costs the same regardless of the column
		// count.
		if (i == j) return;
		double[] pointer = elements[i];
		elements[i] = elements[j];
		elements[j] = pointer;
	}
	
	/**
	 * Swaps two specifies columns of this matrix.
	 * @param i index of the first column.
	 * @param j index of the second column.
	 * @throws IndexOutOfBoundsException if either of indices fall out of number of columns in this matrix.
	 */
	public void swapColumns(int i, int j) throws IndexOutOfBoundsException {
		if (i < 0 || i >= columns || j < 0 || j >= columns)
			throw new IndexOutOfBoundsException("Column index out of bounds.");
		if (i == j) return;
		// Columns are not separate arrays, so each row swaps its two elements.
		for (int k = 0; k < rows; k++) {
			double forSwap = elements[k][i];
			elements[k][i] = elements[k][j];
			elements[k][j] = forSwap;
		}
	}
	
	/***
	 * Combines elements on specified and row and another row using 
	 * defined coefficients and inserts results in to specified row.
	 * <br>Each new element placed in row number <b>target</b> is calculated as:
	 * <br><math>
	 * N<sub>i</sub> = M<sub>i</sub> &sdot; a<sub>1</sub> + P<sub>i</sub> &sdot; a<sub>2</sub>
	 * </math>
	 * <br>
	 * <br>Where:
	 * <br><math>
	 * N<sub>i</sub></math> is <b>i</b>-th element of new <b>target</b> row in this matrix.
	 * <br><math>M<sub>i</sub></math> is <b>i</b>-th element of 
	 * original <b>target</b> row, which was in this matrix before combination.
	 * <br><math>P<sub>i</sub></math> is <b>i</b>-th element of original <b>other</b> row.
	 * <br><math>a<sub>1</sub></math> and <math>a<sub>2</sub></math> are corresponding arguments
	 * of method call.
	 * <br><br>Method return no value. It  changes this matrix instance.
	 * @param target index of row where to write results of combination to. 
	 * Target row is combined with other (the row which is alongside target).
	 * @param other index of row which combined with target row.
	 * @param a1 coefficient of combination to place on target row.
	 * @param a2 coefficient of combination to place on other row.
	 * @throws IndexOutOfBoundsException if <b>target</b> row does not exist in this matrix.
	 */
	public void combineRows(int target, int other, double a1, double a2) throws IndexOutOfBoundsException {
		if (target < 0 || target >= rows)
			throw new IndexOutOfBoundsException("Row index out of bounds.");
		// Each element of the target row is read before it is written in the same step. If other
		// equals target, each element is therefore scaled by a1 + a2.
		for (int i = 0; i < columns; i++) 
			elements[target][i] = elements[target][i] * a1 + elements[other][i] * a2;
	}
	
	/***
	 * Combines elements on specified and column and another column using 
	 * defined coefficients and inserts results in to specified column.
	 * <br>Each new element placed in column number <b>target</b> is calculated as:
	 * <br><math>
	 * N<sub>i</sub> = M<sub>i</sub> &sdot; a<sub>1</sub> + P<sub>i</sub> &sdot; a<sub>2</sub>
	 * </math>
	 * <br>
	 * <br>Where:
	 * <br><math>
	 * N<sub>i</sub></math> is <b>i</b>-th element of new <b>target</b> column in this matrix.
	 * <br><math>M<sub>i</sub></math> is <b>i</b>-th element of 
	 * original <b>target</b> column, which was in this matrix before combination.
	 * <br><math>P<sub>i</sub></math> is <b>i</b>-th element of original <b>other</b> column.
	 * <br><math>a<sub>1</sub></math> and <math>a<sub>2</sub></math> are corresponding arguments
	 * of method call.
	 * <br><br>Method return no value. It  changes this matrix instance.
	 * @param target index of column where to write results of combination to. 
	 * Target column is combined with other (the column which is alongside target).
	 * @param other index of column which combined with target row.
	 * @param a1 coefficient of combination to place on target column.
	 * @param a2 coefficient of combination to place on other column.
	 * @throws IndexOutOfBoundsException if <b>target</b> column does not exist in this matrix.
	 */
	public void combineColumns(int target, int other, double a1, double a2) throws IndexOutOfBoundsException {
		if (target < 0 || target >= columns)
			throw new IndexOutOfBoundsException("Column index out of bounds.");
		// The same in-place rule applies per column: if other equals target, each element is
		// scaled by a1 + a2.
		for (int i = 0; i < rows; i++) 
			elements[i][target] = elements[i][target] * a1 + elements[i][other] * a2;
	}
	
	/**
	 * Multiplies specified row of this matrix by alpha value.
	 * <ul>
	 *   <li> Result of multiplication is set back to this matrix.
	 *   <li> Multiplication by zero is allowed, although there are no reasons to perform such operation.
	 *   <li> Multiplying zero value by  infinity gives <i>NaN</i>
	 *   (Not-A-Number) value, which is produced anytime when zero is divided by zero, infinity is multiplied
	 *   by zero and in some other sporadic cases.
	 * </ul>
	 * @param index index of row to be multiplied.
	 * @param alpha value to multiply all elements of specified row.
	 * @throws IndexOutOfBoundsException if <b>index</b> row does not exist in this matrix.
	 */
	public void multiplyRow(int index, double alpha) throws IndexOutOfBoundsException {
		if (index < 0 || index >= rows)
			throw new IndexOutOfBoundsException("Row index out of bounds.");
		for (int j = 0; j < columns; j++)
			elements[index][j] *= alpha;
	}
	
	/**
	 * Multiplies specified column of this matrix by alpha value.
	 * <ul>
	 *   <li> Result of multiplication is set back to this matrix.
	 *   <li> Multiplication by zero is allowed, although there are no reasons to perform such operation.
	 *   <li> Multiplying zero value by  infinity gives <i>NaN</i>
	 *   (Not-A-Number) value, which is produced anytime when zero is divided by zero, infinity is multiplied
	 *   by zero and in some other sporadic cases.
	 * </ul>
	 * @param index index of column to be multiplied.
	 * @param alpha value to multiply all elements of specified column.
	 * @throws IndexOutOfBoundsException if <b>index</b> column does not exist in this matrix.
	 */
	public void multiplyColumn(int index, double alpha) throws IndexOutOfBoundsException {
		if (index < 0 || index >= columns)
			throw new IndexOutOfBoundsException("Column index out of bounds.");
		for (int i = 0; i < rows; i++)
			elements[i][index] *= alpha;
	}
	
	/**
	 * Decomposes matrix into pair of L- and U- matrices using L-U decomposition with partial pivoting.
	 * <br><math>PA = LU</math>
	 * <br><br>Where:
	 * <br><br><math>P</math> is permutation matrix.
	 * <br><math>L</math> is lower-triangular matrix. All elements on main diagonal are ones.
	 * <br><math>U</math> is upper-triangular matrix.
	 * <br><br><i>Lower-triangular matrix</i> is matrix where all elements above main diagonal are zeroes.
	 * <i>Upper-triangular matrix</i> is matrix with zeroes on all elements below main diagonal.
	 * <br><br>Products of LUP decomposition are useful in solving a linear
	 * matrix equation. To find matrix <b>X</b> in equation <b>Ax=B</b>, one may decompose matrix
	 * <b>A</b> into two triangular matrices and then find matrix <b>X</b> from equation <b>(LU)x = PB</b> which
	 * is more easier to solve.
	 * <br><br>Lup decomposition is applicable only to square matrices.
	 * <br><br>Matrix under decomposition remains unchanged.
	 * @return array of matrices - decomposition results, or null if this matrix is singular.
	 * First element of 2-cell array contains P-matrix. 
	 * Second element contains L-U matrix in form where elements of <b>L</b> below main diagonal are placed
	 * below main diagonal, and <b>U</b> elements are placed on and above main diagonal.
	 * Ones on main diagonal of <b>L</b> are not stored.
	 * @throws IllegalArgumentException if matrix is not square and cannot be decomposed in this manner.
	 */
	public Matrix[] decomposeLup() throws IllegalArgumentException {
		if (!isSquare())
			throw new IllegalArgumentException("Only square matrices may be handled.");
		
		Matrix p = Matrix.unity(rows);
		Matrix c = copy();
		
		// At step i, the largest absolute value on or below the diagonal in column i becomes the
		// pivot (partial pivoting). This limits the multipliers stored in L to magnitude 1 or
		// less.
		for (int i = 0; i < rows; i++) {
			double pivotValue = 0.0;
			// A pivot of -1 is never used: it stays -1 only when pivotValue stays 0, and that
			// returns before any swap.
			int pivot = -1;
			
			for (int row = i; row < rows; row++) {
				double candidate = Math.abs(c.elements[row][i]);
				if (candidate > pivotValue) {
					pivotValue = candidate;
					pivot = row;
				}
			}
			
			// This happens either when there are all zeroes below pivot
			// (which turns L matrix to singularity) or the matrix U of current step
			// has all zeroes on its main diagonal, which turns this matrix into singularity.
			if (pivotValue == 0.0)
				return null;
			
			// P receives the same row swaps as c, so that P·A = L·U holds at the end.
			p.swapRows(i, pivot);
			c.swapRows(i, pivot);
			
			// Make all below elements of column equal to zero.
			for (int j = i + 1; j < rows; j++) {
				
				// The multiplier is stored in place of the eliminated element, which is where L is
				// kept. Only columns to the right are updated, so the stored multipliers are never
				// overwritten.
				c.elements[j][i] /= c.elements[i][i];
				for (int k = i + 1; k < rows; k++) 
					c.elements[j][k] -= c.elements[j][i] * c.elements[i][k];
				
			}
			
		}
		
		return new Matrix[] {p, c};
	}
	
	/***
	 * Constructs and returns exact copy of this matrix.
	 * <br> Method makes no difference between two matrices except for 
	 * the fact that they represent different objects.
	 * <br> Reference to this matrix's internal array is not passed to copied matrix.
	 * @return exact copy of current matrix.
	 */
	public Matrix copy() {
		// The zero rows allocated by the constructor are replaced with copies of this matrix's
		// rows.
		Matrix result = new Matrix(rows, columns);
		
		for (int i = 0; i < rows; i++)
			result.elements[i] = Arrays.copyOf(elements[i], elements[i].length);

		return result;
	}
	
	/**
	 * Constructs and returns immutable matrix which elements are equal to this matrix elements.
	 * <br>Immutable matrix contains copy of this matrix, and after it, this matrix can be changed
	 * without affecting  immutable matrix.
	 * 	
	 * @return immutable matrix with same elements as this one
	 */
	public ImmutableMatrix immutableCopy() {
		return new ImmutableMatrix(elements);
	}
	
	/***
	 * Constructs and returns immutable matrix-view object which shows this one.
	 * Not as {@link #immutableCopy()}, which produces a copy of this matrix 
	 * to keep it safe, this method produces matrix-view, containing synonym of
	 * array of elements of this matrix. So when this matrix changes, view changes too.
	 * 	
	 * @return matrix-view of this one
	 */
	public ImmutableMatrix immutableView() {
		return new ImmutableMatrix(this);
	}
	
	/***
	 * Completes human-readable dump of this matrix.
	 * <br> Each row is printed on its own line, with elements right-aligned in columns
	 * and separated by vertical bars.
	 * <br> This matrix remains unchanged.
	 * @return dump of matrix.
	 */
	@Override public String toString() {
		// A first pass finds the widest text in each column, and a second pass right-aligns every
		// cell to that width. For example, the column values 1.0 and -12.5 are padded to a width
		// of 5.
		String table[][] = new String[rows][columns];
		int maxWidth[] = new int[columns];
		String lineSeparator = System.getProperty("line.separator");
		
		for (int i = 0; i < rows; i++) 
			for (int j = 0; j < columns; j++) {
				table[i][j] = Double.toString(elements[i][j]);
				if (table[i][j].length() > maxWidth[j]) maxWidth[j] = table[i][j].length();
			}

		for (int i = 0; i < rows; i++) 
			for (int j = 0; j < columns; j++) {
				table[i][j] = String.format(" %1$" + Integer.toString(maxWidth[j]) + "s", table[i][j]) + " |";
			}
		
		String[] lines = new String[rows];
		for (int i = 0; i < rows; i++) 
			lines[i] = "|" + Joiner.on("").join(table[i]);
			
		return Joiner.on(lineSeparator).join(lines);
	}
	
	/***
	 * Calculates hash code for this matrix from hash codes of its rows.
	 * <br> Equal matrices produce same hash codes.
	 * @return hash code of this matrix.
	 */
	@Override public int hashCode() {
		// Row hashes are summed, so the result does not depend on the order of the rows. Each is
		// built as Arrays.hashCode builds it, with 0.0 added so that -0.0, equal to 0.0, hashes
		// the same.
		int result = 31;
		
		for (int i = 0; i < rows; i++) {
			int rowHash = 1;
			for (int j = 0; j < columns; j++)
				rowHash = 31 * rowHash + Double.hashCode(elements[i][j] + 0.0);
			result += rowHash;
		}
		
		return result;
	}
	
	/***
	 * Compares this matrix with the matrix passed as parameter.
	 * <br> All corresponding elements of both matrices must be equal in order for method to 
	 * return <b>true</b>.
	 * <br> "Not-A-Number" (<i>NaN</i>) value is not equal to any value, so if any of corresponding elements
	 * in both matrices are <i>NaN</i> elements, method returns <b>false</b>.
	 * <br> If two compared objects are actually same object, method immediately returns <b>true</b>.
	 * @param o object to compare this matrix to.
	 * @return <b>true</b> if objects are actually same, or are matrices which equals elementwise, <b>false</b> otherwise. 
	 */
	@Override public boolean equals(Object o) {
		if (o == null) return false;
		if (o == this) return true;
		if (!(o instanceof Matrix)) return false;
		Matrix m = (Matrix)o;
		// Matrices of different shape are never equal, even if they hold the same values in total.
		if (m.rows != rows || m.columns != columns) return false;
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++) 
				if (elements[i][j] != m.elements[i][j]) return false;
		return true;
	}
}
