/*
 * Runs the direct, RRT-Connect and fly-over path finders on LocalArea scenes in local metres,
 * passing the same area as both passability and terrain service. Results are checked for the exact
 * end point, for clearance of every point and leg through assertClear, and for the altitude rule
 * each case sets. Failures are checked through the PathfindingException thrown.
 */
package com.dalrevo.pathfinding;

import static com.dalrevo.pathfinding.LocalArea.at;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dalrevo.geospatial.Wgs84;
import com.dalrevo.pathfinding.flyover.FlyOverPathFinder;
import com.dalrevo.pathfinding.rrt.RrtConnectPathFinder;

class PathFindersTest {

	private static final PathfindingConditions DEFAULTS = PathfindingConditions.newBuilder().build();

	@Test
	void directPathJoinsFreeEndsAndRefusesBlockedOne() throws Exception {
		// The box covers east 90..110 up to 100 m; both ends of the first search lie outside it,
		// while the second target at east 100 lies inside it.
		LocalArea area = new LocalArea(east -> 0).box(90, -10, 110, 10, 100);
		DirectPathFinder<Wgs84> finder = new DirectPathFinder<>();

		Path<Wgs84> path = finder.findPath(at(0, 0, 50), at(200, 0, 50), area, area, DEFAULTS);
		assertEquals(2, path.size());
		assertEquals(at(200, 0, 50), path.getPoint(-1).location());

		Wgs84 blocked = at(100, 0, 50);
		PathfindingException error = assertThrows(PathfindingException.class,
				() -> finder.findPath(at(0, 0, 50), blocked, area, area, DEFAULTS));
		// The exception must report the very instance passed as target.
		assertSame(blocked, error.getLocation());
	}

	@Test
	void rrtPathStaysClearOfThinWall() throws Exception {
		// two corridors 2 m wide on either side of a 4 m wall, joined at its east end
		LocalArea area = new LocalArea(east -> 0)
				.box(-1000, -2, 80, 2, 5000)
				.box(-1000, 4, 1000, 1000, 5000)
				.box(-1000, -1000, 1000, -4, 5000)
				.box(-1000, -1000, -10, 1000, 5000)
				.box(90, -1000, 1000, 1000, 5000);
		// All boxes reach 5000 m, so the path must go round the wall's east end through the gap at
		// east 80..90.
		RrtConnectPathFinder<Wgs84> finder = new RrtConnectPathFinder<>();
		finder.setPreserveAltitude(true);

		// The start is in the north corridor (north 2..4) and the target in the south one
		// (-4..-2), 6 m apart across the wall.
		Path<Wgs84> path = finder.findPath(at(0, 3, 100), at(0, -3, 100), area, area, DEFAULTS);

		assertEquals(at(0, -3, 100), path.getPoint(-1).location());
		assertClear(area, path);
	}

	@Test
	void rrtPathKeepsTheLineAltitudeAlongAxis1() throws Exception {
		// a winding corridor 8 m wide: east, north, east, south and east again
		LocalArea area = new LocalArea(east -> 0)
				.box(-1000, -1000, 1000, -4.5, 5000)
				.box(-1000, 4.5, 55.5, 1000, 5000)
				.box(64.5, -4.5, 135.5, 75.5, 5000)
				.box(144.5, 4.5, 1000, 1000, 5000)
				.box(55.5, 84.5, 144.5, 1000, 5000);
		Wgs84 source = at(0, 0, 100);
		// The ends differ by 100 m of altitude over 200 m east, so each point must sit on that
		// straight slope.
		Wgs84 target = at(200, 0, 200);
		RrtConnectPathFinder<Wgs84> finder = new RrtConnectPathFinder<>();
		finder.setPreserveAltitude(true);

		Path<Wgs84> path = finder.findPath(source, target, area, area, DEFAULTS);

		assertClear(area, path);
		for (Path.Point<Wgs84> point : path) {
			// share is the point's fraction of the longitude span, which is linear in east: at
			// east 100 it is 0.5, giving 150 m.
			double share = (point.location().getLongitude() - source.getLongitude()) / (target.getLongitude() - source.getLongitude());
			assertEquals(100 + 100 * share, point.location().getAltitude(), 1e-6);
		}
	}

	@Test
	void flyOverClimbsOverObstacleWithDefaultConditions() throws Exception {
		// A box 100 m square with a 150 m top stands between two ends at 50 m.
		LocalArea area = new LocalArea(east -> 0).box(-50, -50, 50, 50, 150);

		// The 20 s bound is preemptive, so a search that never ends fails instead of hanging the
		// build.
		Path<Wgs84> path = assertTimeoutPreemptively(Duration.ofSeconds(20),
				() -> new FlyOverPathFinder<Wgs84>().findPath(at(-300, 0, 50), at(300, 0, 50), area, area, DEFAULTS));

		double highest = 0;
		for (Path.Point<Wgs84> point : path)
			highest = Math.max(highest, point.location().getAltitude());
		// Cruise must clear the 150 m top, but by less than 1 m.
		assertTrue(highest > 150 && highest < 151, "cruise altitude " + highest);
		assertEquals(at(300, 0, 50), path.getPoint(-1).location());
		assertClear(area, path);
	}

	@Test
	void flyOverFollowsTerrainAtItsHeight() throws Exception {
		// A half-sine hill 40 m high from east 0 to 400, at 0 at both ends.
		LocalArea area = new LocalArea(east -> 40 * Math.sin(Math.PI * east / 400));
		PathfindingConditions conditions = PathfindingConditions.newBuilder().setFollowTerrain(true).build();

		Path<Wgs84> path = new FlyOverPathFinder<Wgs84>().findPath(at(0, 0, 0), at(400, 0, 0), area, area, conditions);

		// Two points would join the ends straight under the hill's 40 m top, so points must be
		// added along it.
		assertTrue(path.size() > 2, "the hill needs more than two points");
		for (Path.Point<Wgs84> point : path)
			assertEquals(area.getElevation(point.location()) + conditions.heightOverTerrain(), point.location().getAltitude(), 1e-6);
	}

	@Test
	void timedOutSearchExplainsItselfFromTheBundle() {
		// A wall 10 m thick, 10 km long and 50 km high blocks the way, so the short timeout ends
		// the search first.
		LocalArea area = new LocalArea(east -> 0).box(100, -5000, 110, 5000, 50_000);
		PathfindingConditions conditions = PathfindingConditions.newBuilder().setTimeout(0.2).build();

		PathfindingException error = assertThrows(PathfindingException.class,
				() -> new RrtConnectPathFinder<Wgs84>().findPath(at(0, 0, 50), at(200, 0, 50), area, area, conditions));

		// The exact text is compared, so changing that bundle entry breaks this test.
		assertEquals("The path search did not finish within the time limit.", error.getMessage());
	}

	/**
	 * Checks every point and every leg between neighbours, labelling failures by index; leg i
	 * joins point i-1 to point i.
	 */
	static void assertClear(LocalArea area, Path<Wgs84> path) throws PathfindingException {
		List<Path.Point<Wgs84>> points = path.getPoints();
		for (int i = 0; i < points.size(); i++) {
			assertNull(area.checkPassability(points.get(i).location(), DEFAULTS), "point " + i);
			if (i > 0)
				assertNull(area.checkDirectPath(points.get(i - 1).location(), points.get(i).location(), DEFAULTS), "leg " + i);
		}
	}
}
