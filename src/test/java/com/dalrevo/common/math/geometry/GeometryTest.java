/*
 * Tests the plane geometry types on shapes whose answers can be checked by hand. It covers polygon
 * containment, area, convex hull, outward offset, regular polygons, line intersection, simplex
 * measure and segment crossing. Points are 2 by 1 column matrices built by p.
 */
package com.dalrevo.common.math.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.dalrevo.common.math.Matrix;

class GeometryTest {

	private static Matrix p(double x, double y) {
		return Matrix.createColumn(x, y);
	}

	/**
	 * Rounds each coordinate to six decimals, so floating error in computed vertices does not
	 * break the string comparison.
	 */
	private static List<String> corners(Polygon polygon) {
		List<String> corners = new ArrayList<>();
		for (Matrix vertex : polygon.getVertices())
			corners.add(Math.round(vertex.get(0, 0) * 1e6) / 1e6 + "," + Math.round(vertex.get(1, 0) * 1e6) / 1e6);
		return corners;
	}

	@Test
	void polygonContainsMeasuresHullsAndOffsets() {
		Polygon triangle = new Polygon(List.of(p(0, 0), p(4, 0), p(0, 3)));

		assertTrue(triangle.contains(p(1, 1)));
		// A point on an edge counts as inside.
		assertTrue(triangle.contains(p(2, 0)));
		assertFalse(triangle.contains(p(3, 3)));
		// The absolute value drops any sign the measure carries; 4 · 3 / 2 = 6.
		assertEquals(6, Math.abs(triangle.measure()), 1e-12);
		// Each edge moves out by 1: the legs go to x = −1 and y = −1, and the hypotenuse 3x + 4y =
		// 12 goes to 3x + 4y = 17, meeting them at (7, −1) and (−1, 5).
		assertEquals(List.of("-1.0,-1.0", "7.0,-1.0", "-1.0,5.0"), corners(triangle.convexOffset(1)));

		// The two inner points are dropped, leaving the 2 by 2 square: 4 vertices, area 4.
		Polygon hull = Polygon.convexHull(Set.of(p(0, 0), p(2, 0), p(2, 2), p(0, 2), p(1, 1), p(1, 0.5)));
		assertEquals(4, hull.verticesCount());
		assertEquals(4, Math.abs(hull.measure()), 1e-12);
		// The first pair starts inside the hull; the second lies wholly outside it.
		assertTrue(hull.convexIntersects(p(1.5, 1.5), p(3, 3)));
		assertFalse(hull.convexIntersects(p(2.5, 2.5), p(3, 3)));

		// Four vertices √2 from the centre form a square of side 2, area 4.
		Polygon square = Polygon.regular(p(0, 0), 4, 0, false, Math.sqrt(2));
		assertEquals(4, Math.abs(square.measure()), 1e-9);

		Polygon concave = new Polygon(List.of(p(0, 0), p(4, 0), p(4, 4), p(2, 1), p(0, 4)));
		assertThrows(UnsupportedOperationException.class, () -> concave.convexOffset(1));
	}

	@Test
	void planesIntersectAndSimplexesMeasure() {
		// The second argument is a direction, so y = x and the vertical x = 3 meet at (3, 3), a
		// zero-dimensional plane.
		Plane diagonal = Plane.line(p(0, 0), p(1, 1));
		Plane vertical = Plane.line(p(3, -5), p(0, 1));

		Plane crossing = diagonal.intersection(vertical);
		assertEquals(0, crossing.dimension());
		assertEquals(3, crossing.getPivotPoint().get(0, 0), 1e-9);
		assertEquals(3, crossing.getPivotPoint().get(1, 0), 1e-9);
		// Direction (2, 2) is parallel to y = x, so there is no crossing.
		assertNull(diagonal.intersection(Plane.line(p(0, 1), p(2, 2))));

		// The unit right triangle has area 1/2 and the unit tetrahedron 1/6.
		assertEquals(0.5, new Simplex(2, 0, 0, 1, 0, 0, 1).measure(), 1e-12);
		assertEquals(1 / 6.0, new Simplex(3, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1).measure(), 1e-12);
		assertEquals(0, new Simplex(1, 0, 0, 1, 1).measure(), 1e-12);
	}

	@Test
	void segmentsIntersectWhenTheyShareAPoint() {
		Segment rising = new Segment(0, 0, 3, 4);
		assertTrue(rising.intersects(new Segment(0, 4, 3, 0)));
		// Segments sharing only the endpoint (3, 4) still intersect.
		assertTrue(rising.intersects(new Segment(3, 4, 6, 0)));
		// (2.5, 1) lies below the line y = 4x / 3, so this segment misses.
		assertFalse(rising.intersects(new Segment(3, 0, 2.5, 1)));

		Segment flat = new Segment(0, 0, 4, 0);
		// Collinear segments intersect when they overlap, here on [3, 4], and not when a gap
		// separates them; parallel ones at distance 1 never meet.
		assertTrue(flat.intersects(new Segment(3, 0, 9, 0)));
		assertFalse(flat.intersects(new Segment(5, 0, 9, 0)));
		assertFalse(flat.intersects(new Segment(0, 1, 4, 1)));

		// Three-dimensional segments: the crossing one meets this one at (1, 1, 0), while the one
		// lifted to z = 1 passes above.
		Segment diagonal = new Segment(0, 0, 0, 2, 2, 0);
		assertTrue(diagonal.intersects(new Segment(0, 2, 0, 2, 0, 0)));
		assertFalse(diagonal.intersects(new Segment(0, 2, 1, 2, 0, 1)));
		// A segment intersects an identical copy of itself.
		assertTrue(new Segment(1, 1, 0, 1, 1, 0).intersects(new Segment(1, 1, 0, 1, 1, 0)));
	}
}
