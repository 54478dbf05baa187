/*
 * Exercises the math package's algebra helpers with small cases whose answers can be worked out by
 * hand. It covers vectors and quaternion rotations, angle wrapping and arcs, polynomials and
 * permutations, a Kalman filter and a moving average, least squares and several grid
 * interpolators, and polygon triangulation. Results are compared within a tolerance. The two
 * private helpers serve the triangulation test: one turns a flat x, y list into points, the other
 * gives twice a triangle's signed area.
 */
package com.dalrevo.common.math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

import com.dalrevo.common.util.Pair;

class AlgebraTest {

	@Test
	void vectorsAndRotations() {
		Vector x = new Vector(1, 0, 0);
		Vector y = new Vector(0, 1, 0);

		assertEquals(0, x.scalarProduct(y));
		// The cross product of the unit x and y axes is the unit z axis.
		assertArrayEquals(new double[] {0, 0, 1}, x.crossProduct(y).toArray());
		assertEquals(Math.PI / 2, x.getAngle(y), 1e-12);
		// (3, 4) is a 3-4-5 triangle, so the length is 5; a vector with two components is accepted
		// as well.
		assertEquals(5, new Vector(3.0, 4.0).getLength(), 1e-12);
		// Components are indexed from 0, so index 3 is past the end of a three-component vector.
		assertThrows(IndexOutOfBoundsException.class, () -> x.getComponent(3));

		// A quarter turn about z carries the x axis onto the y axis.
		Vector turned = Quaternion.fromAxisAndAngle(new Vector(0, 0, 1), Math.PI / 2).rotate(x);
		assertArrayEquals(new double[] {0, 1, 0}, turned.toArray(), 1e-12);
		// The rotation built from x, y and the z axis must carry x onto y.
		Vector aligned = Quaternion.rotation(x, y, new Vector(0, 0, 1)).rotate(x);
		assertArrayEquals(new double[] {0, 1, 0}, aligned.toArray(), 1e-12);

		// 3π/2 lies past π, so one turn is taken off: 3π/2 − 2π = −π/2.
		assertEquals(-Math.PI / 2, Angles.wrapToPi(3 * Math.PI / 2), 1e-12);
		// −3π/2 is negative, so one turn is added: −3π/2 + 2π = π/2.
		assertEquals(Math.PI / 2, Angles.wrapTo2Pi(-3 * Math.PI / 2), 1e-12);
	}

	@Test
	void arcAcrossZeroHoldsAnglesOnBothSides() {
		assertTrue(Angles.isBetween(-Math.PI / 4, Math.PI / 4, 0));
		// The arc from 3π/2 to π/2 runs through zero. So 0.1 is inside, and so is 5, since 4.71 <
		// 5 < 2π; π, on the far side, is not.
		assertTrue(Angles.isBetween(3 * Math.PI / 2, Math.PI / 2, 0.1));
		assertTrue(Angles.isBetween(3 * Math.PI / 2, Math.PI / 2, 5));
		assertFalse(Angles.isBetween(3 * Math.PI / 2, Math.PI / 2, Math.PI));
	}

	@Test
	void polynomialsAndPermutations() {
		// Roots 1 and 2 give (x − 1)(x − 2) = x² − 3x + 2, so the value at 0 is the constant 2.
		Polynomial p = Polynomial.fromRoots(1, 2);
		assertEquals(2, p.degree());
		assertEquals(0, p.apply(2), 1e-12);
		assertEquals(2, p.apply(0), 1e-12);
		// Coefficients run from the constant term up, so (−3, 1) is x − 3; the product has roots
		// 1, 2 and 3 and constant 2 · (−3) = −6.
		Polynomial cubic = p.multiply(new Polynomial(-3, 1));
		assertEquals(3, cubic.degree());
		assertEquals(0, cubic.apply(3), 1e-12);
		assertEquals(-6, cubic.getCoefficient(0), 1e-12);

		// Values are one-based images: 1→2, 2→3, 3→1, and 4 stays, giving cycles (1 2 3)(4). A
		// 3-cycle is two transpositions, hence sign 1.
		Permutation cycle = new Permutation(2, 3, 1, 4);
		assertEquals(List.of(List.of(1, 2, 3), List.of(4)), cycle.toCycles());
		assertEquals(1, cycle.sign());
		assertEquals(-1, Permutation.inversion(4, 1, 4).sign());
		// A permutation times its inverse is the identity 1..4.
		Permutation identity = cycle.multiply(cycle.inverse());
		assertArrayEquals(new int[] {1, 2, 3, 4}, identity.toArray());
		assertEquals(24, Permutation.factorial(4));
	}

	@Test
	void estimatorsSettle() {
		// A one-dimensional filter with identity transition and measurement models, tiny process
		// noise and measurement noise 0.1 tracks a constant.
		KalmanFilter filter = new KalmanFilter(1);
		filter.a = Matrix.unity(1);
		filter.h = Matrix.unity(1);
		filter.q = Matrix.fromScalar(1e-5);
		filter.r = Matrix.fromScalar(0.1);
		filter.p = Matrix.fromScalar(1);
		// The fixed seed keeps the 500 noisy readings, mean 5 and spread 0.3, the same on every
		// run.
		Random random = new Random(7);
		for (int i = 0; i < 500; i++)
			filter.update(Matrix.fromScalar(5 + random.nextGaussian() * 0.3));
		assertEquals(5, filter.state.toScalar(), 0.1);

		// Window of three: (1 + 2 + 3) / 3 = 2. Adding 10 drops the 1, so (2 + 3 + 10) / 3 = 5,
		// which update returns.
		SimpleMovingAverage average = new SimpleMovingAverage(3);
		average.update(1);
		average.update(2);
		average.update(3);
		assertEquals(2, average.get(), 1e-12);
		assertEquals(5, average.update(10), 1e-12);
	}

	@Test
	void fitsAndInterpolates() {
		Matrix arguments = new Matrix(new double[][] {{1, 0}, {1, 1}, {1, 2}, {1, 3}});
		// Rows (1, x) for x = 0..3 and targets 1, 3, 5, 7 lie exactly on y = 1 + 2x, so the fitted
		// column is (1, 2).
		Matrix fitted = com.dalrevo.common.math.curvefitting.LeastSquares.calculate(arguments, Matrix.createColumn(1, 3, 5, 7));
		assertArrayEquals(new double[] {1, 2}, fitted.getColumn(0), 1e-9);

		com.dalrevo.common.math.curvefitting.BilinearInterpolator bilinear = new com.dalrevo.common.math.curvefitting.BilinearInterpolator();
		// At the centre of the unit cell every corner weighs a quarter: (1 + 2 + 3 + 4) / 4 = 2.5.
		assertEquals(2.5, bilinear.interpolate(0.5, 0.5, new double[] {1, 2, 3, 4}), 1e-12);
		// The expected 5 is the mean of the four values 2, 4, 6 and 8.
		assertEquals(5, bilinear.interpolate(3, 4, new double[] {2, 4, 6, 8}, 2, 2, 4, 6), 1e-12);

		// values 1 + x + 2y on a 3 by 3 grid with spacing 1
		double[][] grid = new double[3][3];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				grid[i][j] = 1 + i + 2 * j;
		Matrix origin = Matrix.createColumn(0, 0);
		double[] spacing = {1, 1};
		// A polylinear interpolator reproduces a linear function exactly between nodes: 1 + 0.5 +
		// 2.5 = 4.
		Mapping<Matrix, Double> linear = new com.dalrevo.common.math.curvefitting.PolylinearInterpolator().interpolate(origin, spacing, grid);
		assertEquals(1 + 0.5 + 2 * 1.25, linear.apply(Matrix.createColumn(0.5, 1.25)), 1e-12);
		Mapping<Matrix, Double> inverse = new com.dalrevo.common.math.curvefitting.InverseDistanceInterpolator(2).interpolate(origin, spacing, grid);
		// At a grid node the result must equal that node's value, here 1 + 1 + 2 · 2 = 6.
		assertEquals(grid[1][2], inverse.apply(Matrix.createColumn(1, 2)), 1e-12);
		Mapping<Matrix, Double> idw = new com.dalrevo.common.math.curvefitting.IdwInterpolator(1).interpolate(origin, spacing, grid);
		// The same check for the other interpolator at node (2, 1): 1 + 2 + 2 = 5.
		assertEquals(grid[2][1], idw.apply(Matrix.createColumn(2, 1)), 1e-12);
	}

	@Test
	void triangulatesConcavePolygon() {
		// A 4 by 4 square with a notch cut down to (2, 1). The notch triangle (4,4), (2,1), (0,4)
		// has area 6, leaving 16 − 6 = 10.
		List<Pair<Double, Double>> arrow = points(0, 0, 4, 0, 4, 4, 2, 1, 0, 4);

		List<List<Integer>> triangles = VanGoghTriangulation.of(arrow);
		// Five vertices split into 5 − 2 = 3 triangles, whose areas must add up to the polygon's.
		assertEquals(3, triangles.size());
		double area = 0;
		for (List<Integer> t : triangles)
			area += Math.abs(cross(arrow.get(t.get(0)), arrow.get(t.get(1)), arrow.get(t.get(2)))) / 2;
		assertEquals(10, area, 1e-12);

		// Taken in order, these four points trace a bow tie whose edges cross, and null is
		// expected.
		assertNull(VanGoghTriangulation.of(points(0, 0, 2, 2, 2, 0, 0, 2)));
	}

	private static List<Pair<Double, Double>> points(double... xy) {
		List<Pair<Double, Double>> points = new ArrayList<>();
		for (int i = 0; i < xy.length; i += 2)
			points.add(new Pair<>(xy[i], xy[i + 1]));
		return points;
	}

	/**
	 * The cross product of b − a and c − a is twice the signed triangle area, positive when a, b,
	 * c turn counterclockwise.
	 */
	private static double cross(Pair<Double, Double> a, Pair<Double, Double> b, Pair<Double, Double> c) {
		return (b.getFirst() - a.getFirst()) * (c.getSecond() - a.getSecond()) - (b.getSecond() - a.getSecond()) * (c.getFirst() - a.getFirst());
	}
}
