/*
 * Tests a linear spatial search over boxes of WGS84 points, and an R-tree over plane rectangles.
 * Boxes are laid out in metres east and north of a fixed origin. The search tests check each
 * acceptor's matches and removal. The R-tree tests check that deletes, root collapse, values under
 * several rectangles and the minimum-children setting all leave the remaining values reachable.
 */
package com.dalrevo.geospatial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SpatialSearchTest {

	private static final Wgs84 ORIGIN = new Wgs84(Math.toRadians(45), Math.toRadians(10), 0);

	/**
	 * Turns metre offsets into radians with a flat approximation: north is divided by the
	 * equatorial radius, and east additionally by cos(latitude). This is close enough over tens of
	 * metres.
	 */
	private static Wgs84 at(double east, double north, double altitude) {
		return new Wgs84(ORIGIN.getLatitude() + north / Wgs84.EQUATORIAL_RADIUS,
				ORIGIN.getLongitude() + east / (Wgs84.EQUATORIAL_RADIUS * Math.cos(ORIGIN.getLatitude())), altitude);
	}

	/**
	 * Boxes run from altitude 0 at the south-west corner to 100 at the north-east corner.
	 */
	private static OrientedBox<Wgs84> box(double west, double south, double east, double north) {
		return new OrientedBox<>(at(west, south, 0), at(east, north, 100));
	}

	@Test
	void searchesBoxesWithEachAcceptor() {
		SimpleSpatialSearch<Wgs84, String> search = new SimpleSpatialSearch<>();
		search.insert(box(0, 0, 10, 10), "a");
		search.insert(box(20, 20, 30, 30), "b");
		search.insert(box(5, 5, 25, 25), "c");

		assertEquals(3, search.query(search.new AcceptAny()).size());
		// The box 8..9 lies inside a (0..10) and c (5..25) but not b (20..30).
		assertEquals(List.of("a", "c"), search.query(search.new AcceptOverlapping(box(8, 8, 9, 9))));
		assertEquals(List.of("a"), search.query(search.new AcceptEnclosing(box(-1, -1, 11, 11))));
		// The point (22, 22) at 50 m is in b and c.
		assertEquals(List.of("b", "c"), search.query(search.new AcceptLocationEnclosing(at(22, 22, 50))));
		// A box with no width is refused.
		assertThrows(IllegalArgumentException.class, () -> search.insert(box(0, 0, 0, 10), "flat"));

		// Only c fits inside 4..26; remove returns what it took.
		assertEquals(List.of("c"), search.remove(search.new AcceptEnclosing(box(4, 4, 26, 26))));
		assertEquals(2, search.size());

		// Boxes that only touch at 10 still overlap.
		assertTrue(box(0, 0, 10, 10).overlaps(box(10, 10, 20, 20)));
		assertFalse(box(0, 0, 10, 10).overlaps(box(11, 0, 20, 10)));
		assertTrue(box(0, 0, 10, 10).encloses(box(2, 2, 8, 8)));
		assertFalse(box(2, 2, 8, 8).encloses(box(0, 0, 10, 10)));
		// At 200 m the point is above the 100 m top: the flags accept it, but the one-argument
		// form does not.
		assertTrue(box(0, 0, 10, 10).encloses(at(5, 5, 200), true, false));
		assertFalse(box(0, 0, 10, 10).encloses(at(5, 5, 200)));
		assertThrows(IllegalArgumentException.class, () -> box(0, 0, 10, 10).expand(OrientedBox.ExpansionMode.PERCENT, -60));
	}

	@Test
	void rTreeDeletesAndKeepsReachingWhatIsLeft() {
		RTree<Integer> tree = new RTree<>();
		for (int i = 0; i < 5; i++)
			tree.insert(i, i, i + 1, i + 1, i);
		for (int i = 0; i < 3; i++)
			tree.delete(i, i, i + 1, i + 1, i);
		assertEquals(2, tree.size());
		assertEquals(Set.of(3, 4), all(tree));

		// inserts after the root collapsed stay reachable
		for (int i = 10; i < 20; i++)
			tree.insert(i, 0, i + 1, 1, i);
		assertEquals(12, tree.size());
		assertEquals(12, all(tree).size());

		// one value under several rectangles goes with a single delete
		for (int i = 0; i < 8; i++)
			tree.insert(i * 3, 5, i * 3 + 1, 6, 99);
		assertEquals(20, tree.size());
		// A window over everything removes all eight rectangles carrying 99: 20 − 8 = 12.
		tree.delete(-1, -1, 100, 100, 99);
		assertEquals(12, tree.size());
		assertEquals(all(tree).size(), tree.size());
		assertFalse(all(tree).contains(99));
		// The point (15.5, 0.5) lies only in the rectangle of 15.
		assertEquals(List.of(15), list(tree.intersects(15.5, 0.5)));
	}

	@Test
	void rTreeTakesMinChildrenUpToHalfOfMax() {
		// A minimum of 3 exceeds half of 4 and is refused; a minimum of 2 with a maximum of 8 is
		// allowed.
		assertThrows(IllegalArgumentException.class, () -> new RTree<Integer>(3, 4));
		RTree<Integer> tree = new RTree<>(2, 8);
		for (int i = 0; i < 20; i++)
			tree.insert(i, i, i + 1, i + 1, i);
		tree.delete(-1, -1, 100, 100, 7);
		assertEquals(19, all(tree).size());
	}

	private static Set<Integer> all(RTree<Integer> tree) {
		return new HashSet<>(list(tree.intersects(-1000, -1000, 1000, 1000)));
	}

	private static List<Integer> list(Iterator<Integer> iterator) {
		List<Integer> values = new ArrayList<>();
		iterator.forEachRemaining(values::add);
		return values;
	}
}
