/*
 * Checks Path bookkeeping, the two simplifiers and the passability helpers against LocalArea boxes
 * given in local metres. Each test builds its own area and paths, and DEFAULTS holds the builder's
 * default conditions shared by all of them.
 */
package com.dalrevo.pathfinding;

import static com.dalrevo.pathfinding.LocalArea.at;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dalrevo.geospatial.Wgs84;
import com.dalrevo.pathfinding.flyover.PiecewiseLinearApproximation;

class PathAndPassabilityTest {

	private static final PathfindingConditions DEFAULTS = PathfindingConditions.newBuilder().build();

	@Test
	void pathKeepsKnotsLengthAndCollapsesDuplicates() {
		Path<Wgs84> path = new Path<>(List.of(at(0, 0, 10), at(30, 0, 10), at(30, 40, 10)));
		// The last point is appended again, and size stays 3, so the duplicate must collapse.
		path.addPoint(at(30, 40, 10));

		assertEquals(3, path.size());
		// Of the points given to the constructor, only the two ends are expected as knots.
		assertEquals(List.of(at(0, 0, 10), at(30, 40, 10)), path.getKnots());
		// 30 m east plus 40 m north is 70 m; the half-metre tolerance covers the spherical
		// conversion in at().
		assertEquals(70, path.getPathLength(), 0.5);
		// Negative indices count back from the end: -1 is the last point, -2 the corner, and -4
		// runs past the start of three points.
		assertEquals(at(30, 0, 10), path.getPoint(-2).location());
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> path.getPoint(-4));

		// a straight section keeps replacing its end point, and may be handed the same end twice
		path.removePoint(-1);
		path.addPoint(at(30, 40, 10));
		assertEquals(at(30, 40, 10), path.getPoint(-1).location());
		assertEquals(3, path.size());

		path.clear();
		assertTrue(path.isEmpty());
		path.addPoint(at(0, 0, 10));
		assertEquals(1, path.size());
	}

	@Test
	void simplifiersDropNearlyStraightPointsOnly() throws Exception {
		// The box starts at north 5, so it lies clear of the level leg along north 0 and does not
		// stop the kinked point from being dropped.
		LocalArea area = new LocalArea(east -> 0).box(40, 5, 60, 100, 1000);
		Path<Wgs84> path = new Path<>();
		path.addPoint(at(0, 0, 10), true);
		path.addPoint(at(50, 0.1, 10));
		path.addPoint(at(100, 0, 10));
		path.addPoint(at(100, 100, 10), true);

		Path<Wgs84> simpler = new PathSimplifierImpl<Wgs84>().simplifyPath(path, area, DEFAULTS);
		// The 0.1 m kink at east 50 goes, while the right-angle corner at (100, 0) stays.
		assertEquals(List.of(at(0, 0, 10), at(100, 0, 10), at(100, 100, 10)), locations(simpler));

		Path<Wgs84> profile = new Path<>();
		for (double east : new double[] {0, 10, 20, 30, 40})
			profile.addPoint(at(east, 0, east == 10 ? 1 : east == 40 ? 40 : 0));
		Path<Wgs84> approximated = new PiecewiseLinearApproximation<Wgs84>(3).simplifyPath(profile, area, DEFAULTS);
		// The 1 m bump is flattened away, while east 30, where the 40 m climb begins, is kept.
		assertEquals(List.of(at(0, 0, 0), at(30, 0, 0), at(40, 0, 40)), locations(approximated));

		Path<Wgs84> outAndBack = new Path<>(List.of(at(0, 0, 0), at(20, 0, 30), at(0, 0, 0)));
		// Going out and back must not collapse into its equal ends: the 30 m peak keeps all three
		// points.
		assertEquals(3, new PiecewiseLinearApproximation<Wgs84>(3).simplifyPath(outAndBack, area, DEFAULTS).size());
	}

	@Test
	void simplifierKeepsBendsInAltitudeOnly() throws Exception {
		// The box rises to 80 m over east -30..30, and the path climbs to 100 m before it and
		// comes down after it.
		LocalArea area = new LocalArea(east -> 0).box(-30, -5, 30, 5, 80);
		Path<Wgs84> path = new Path<>(List.of(at(-100, 0, 40), at(-45, 0, 40), at(-35, 0, 100), at(35, 0, 100),
				at(45, 0, 40), at(100, 0, 40)));

		List<Wgs84> simpler = locations(new PathSimplifierImpl<Wgs84>().simplifyPath(path, area, DEFAULTS));
		// Only clearance of each leg is checked, not which points remain.
		for (int i = 1; i < simpler.size(); i++)
			assertNull(area.checkDirectPath(simpler.get(i - 1), simpler.get(i), DEFAULTS));
	}

	@Test
	void passabilityRulesCombineAndFindLowestClearAltitude() throws Exception {
		LocalArea low = new LocalArea(east -> 0).box(-10, -10, 10, 10, 100);
		LocalArea high = new LocalArea(east -> 0).box(-10, -10, 10, 10, 250);
		PathfindingConditions gap = PathfindingConditions.newBuilder().setAgentVerticalGap(0.5).build();

		assertEquals(100, low.lowestPassable(at(0, 0, 20), gap).getAltitude(), 1.0);
		// A 250 m box under a 200 m route ceiling leaves no passable altitude, so the result is
		// null.
		assertNull(high.lowestPassable(at(0, 0, 20),
				PathfindingConditions.newBuilder().copyFrom(gap).setRouteMaxAltitudeAmsl(200.0).build()));
		// Level legs at 50 m cross the 100 m box, while legs at 150 m pass over it.
		assertNotNull(low.checkDirectPath(at(-50, 0, 50), at(50, 0, 50), DEFAULTS));
		assertNull(low.checkDirectPath(at(-50, 0, 150), at(50, 0, 150), DEFAULTS));

		// The composite blocks where any member blocks: 200 m is inside the high box only, 300 m
		// clears both, and the lowest clear altitude follows the higher 250 m top.
		CompositePassabilityService<Wgs84> both = new CompositePassabilityService<>(List.of(low, high));
		assertNotNull(both.checkPassability(at(0, 0, 200), DEFAULTS));
		assertNull(both.checkPassability(at(0, 0, 300), DEFAULTS));
		assertEquals(250, both.lowestPassable(at(0, 0, 20), gap).getAltitude(), 1.0);

		PathfindingConditions copy = PathfindingConditions.newBuilder().copyFrom(gap).build();
		assertEquals(0.5, copy.agentVerticalGap());
		assertSame(gap.followTerrain(), copy.followTerrain());
		assertThrows(IllegalArgumentException.class, () -> PathfindingConditions.newBuilder().setAgentVerticalGap(-1.0).build());
	}

	private static List<Wgs84> locations(Path<Wgs84> path) {
		// Drops the knot flags, so paths compare by location alone.
		return path.getPoints().stream().map(Path.Point::location).toList();
	}
}
