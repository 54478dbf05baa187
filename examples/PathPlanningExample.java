/*
 * Plans a route between two points mirrored about ORIGIN, once with each of two finders, and
 * prints each route's points and its length. main builds the endpoints and the shared conditions.
 * plan hands them to a finder together with a flat terrain and the NoFlyBox check. NoFlyBox turns
 * each probed location into metres east and north of ORIGIN with a flat-earth approximation and
 * rejects points inside the box.
 */
import java.util.Locale;

import com.dalrevo.geospatial.Wgs84;
import com.dalrevo.geospatial.Wgs84LocalizedFormatter;
import com.dalrevo.pathfinding.AbstractPassabilityService;
import com.dalrevo.pathfinding.ImpassabilityCause;
import com.dalrevo.pathfinding.ImpassabilityReason;
import com.dalrevo.pathfinding.Path;
import com.dalrevo.pathfinding.Pathfinder;
import com.dalrevo.pathfinding.PathfindingConditions;
import com.dalrevo.pathfinding.PathfindingException;
import com.dalrevo.pathfinding.TerrainService;
import com.dalrevo.pathfinding.flyover.FlyOverPathFinder;
import com.dalrevo.pathfinding.rrt.RrtConnectPathFinder;

/**
 * Plans a route past one box-shaped no-fly zone with the fly-over and the RRT-Connect finders.
 * The terrain and the passability rules are the caller's part: flat ground and the one box.
 */
public class PathPlanningExample {

	private static final Wgs84 ORIGIN = new Wgs84(Math.toRadians(56.95), Math.toRadians(24.1), 0);

	/** Flat ground at sea level. */
	static class FlatTerrain implements TerrainService<Wgs84> {
		@Override
		public double getElevation(Wgs84 location) {
			return 0;
		}
	}

	/** One no-fly box, 100 m square around the origin, from the ground up to 120 m. */
	static class NoFlyBox extends AbstractPassabilityService<Wgs84> {
		@Override
		public ImpassabilityCause<Wgs84> checkPassability(Wgs84 location, PathfindingConditions constraints) {
			// Longitude difference in radians times the equatorial radius times cos(origin
			// latitude) gives the arc along the parallel. At 56.95° the cosine is about 0.546, so
			// a longitude step spans roughly 55% of the distance the same step would span at the
			// equator.
			double east = (location.getLongitude() - ORIGIN.getLongitude()) * Wgs84.EQUATORIAL_RADIUS * Math.cos(ORIGIN.getLatitude());
			// Latitude differences also use the equatorial radius; flattening is ignored, which is
			// close enough for a 100 m box.
			double north = (location.getLatitude() - ORIGIN.getLatitude()) * Wgs84.EQUATORIAL_RADIUS;
			// The point counts as inside only when both horizontal offsets are within 50 m and the
			// altitude is at most 120. There is no lower altitude bound.
			if (Math.abs(east) <= 50 && Math.abs(north) <= 50 && location.getAltitude() <= 120)
				return new ImpassabilityCause<>(location, ImpassabilityReason.HIT_NO_FLY_ZONE, "No-fly zone");
			// A null cause marks the location as passable.
			return null;
		}
	}

	public static void main(String[] args) throws PathfindingException {
		Wgs84 source = ORIGIN.offset(-300, 0, 60);
		Wgs84 target = ORIGIN.offset(300, 0, 60);
		PathfindingConditions conditions = PathfindingConditions.newBuilder().setAgentVerticalGap(1.0).setTimeout(30.0).build();

		// A PathfindingException from the first finder propagates out of main, so the second
		// finder then never runs.
		plan("Fly-over", new FlyOverPathFinder<>(), source, target, conditions);
		plan("RRT-Connect", new RrtConnectPathFinder<>(), source, target, conditions);
	}

	private static void plan(String name, Pathfinder<Wgs84> finder, Wgs84 source, Wgs84 target, PathfindingConditions conditions)
			throws PathfindingException {
		// The terrain and the box check are created fresh for every finder.
		Path<Wgs84> path = finder.findPath(source, target, new FlatTerrain(), new NoFlyBox(), conditions);
		Wgs84LocalizedFormatter formatter = new Wgs84LocalizedFormatter();
		System.out.println(name + " path:");
		for (Path.Point<Wgs84> point : path)
			System.out.println("  " + formatter.format(point.location(), Locale.ENGLISH));
		// Locale.ENGLISH keeps the decimal separator a dot whatever the default locale is.
		System.out.printf(Locale.ENGLISH, "  length %.1f m%n", path.getPathLength());
	}
}
