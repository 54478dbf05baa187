/*
 * Checks the square-matrix routines on two inputs: a fixed 3 by 3 system with a known answer, and
 * a singular matrix whose second row doubles the first. It covers solving, inverting,
 * determinants, LUP and rank-revealing QR, rank and kernel. It also checks that an immutable copy
 * refuses changes and how matrices print.
 */
package com.dalrevo.common.math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class MatrixTest {

	/**
	 * Chosen so that A · (2, 3, −1) = (8, −11, −3) and det A = −1.
	 */
	private static final double[][] A = {{2, 1, -1}, {-3, -1, 2}, {-2, 1, 2}};

	@Test
	void solvesInvertsAndMeasuresSquareMatrices() {
		Matrix a = new Matrix(A);

		assertArrayEquals(new double[] {2, 3, -1}, Matrix.solveLinear(a, Matrix.createColumn(8, -11, -3)).getColumn(0), 1e-12);
		assertEquals(-1, a.determinant(), 1e-12);
		Matrix product = a.multiply(a.invert());
		for (int i = 0; i < 3; i++)
			assertArrayEquals(Matrix.unity(3).getRow(i), product.getRow(i), 1e-12);
		Matrix[] lup = a.decomposeLup();
		// The first two factors of the LUP result solve the same system again.
		assertArrayEquals(new double[] {2, 3, -1}, Matrix.solveLinear(lup[0], lup[1], Matrix.createColumn(8, -11, -3)).getColumn(0), 1e-12);

		// Row 2 is twice row 1, so the determinant is 0 and both solving and inverting throw.
		Matrix singular = new Matrix(new double[][] {{1, 2, 3}, {2, 4, 6}, {1, 0, 1}});
		assertThrows(ArithmeticException.class, () -> Matrix.solveLinear(singular, Matrix.createColumn(1, 2, 3)));
		assertThrows(ArithmeticException.class, singular::invert);
		assertEquals(0, singular.determinant(), 1e-12);
	}

	@Test
	void rankAndKernelOfRankDeficientMatrix() {
		Matrix deficient = new Matrix(new double[][] {{1, 2, 3}, {2, 4, 6}, {1, 0, 1}});

		// Only rows 1 and 3 are independent, giving rank 2. The kernel then has 3 − 2 = 1 column,
		// which the matrix sends to zero.
		assertEquals(2, deficient.rank());
		Matrix kernel = deficient.kernel();
		assertEquals(1, kernel.columnsCount());
		assertArrayEquals(new double[3], deficient.multiply(kernel).getColumn(0), 1e-12);

		Matrix[] rrqr = deficient.decomposeRrqr();
		// The three factors must satisfy A · P = Q · R, compared row by row.
		Matrix ap = deficient.multiply(rrqr[0]);
		Matrix qr = rrqr[1].multiply(rrqr[2]);
		for (int i = 0; i < 3; i++)
			assertArrayEquals(ap.getRow(i), qr.getRow(i), 1e-12);
		assertEquals(3, new Matrix(A).rank());
	}

	@Test
	void immutableMatrixRefusesChangesAndPrintsAligned() {
		ImmutableMatrix fixed = new Matrix(new double[][] {{1, -12.5}, {100, 0}}).immutableCopy();

		assertThrows(UnsupportedOperationException.class, () -> fixed.set(0, 0, 5));
		assertThrows(UnsupportedOperationException.class, () -> fixed.swapRows(0, 1));
		// Each column is padded to its widest entry, here five characters, and rows are joined
		// with the platform line separator.
		assertEquals("|   1.0 | -12.5 |" + System.lineSeparator() + "| 100.0 |   0.0 |", fixed.toString());
	}
}
