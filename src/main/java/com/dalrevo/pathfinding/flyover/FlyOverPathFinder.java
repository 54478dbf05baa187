package com.dalrevo.pathfinding.flyover;

import com.dalrevo.common.util.Formats;
import com.dalrevo.common.util.Preconditions;
import com.dalrevo.geospatial.Location;
import com.dalrevo.geospatial.Segment;
import com.dalrevo.pathfinding.ImpassabilityCause;
import com.dalrevo.pathfinding.PassabilityService;
import com.dalrevo.pathfinding.Path;
import com.dalrevo.pathfinding.PathSimplifier;
import com.dalrevo.pathfinding.Pathfinder;
import com.dalrevo.pathfinding.PathfinderProfiler;
import com.dalrevo.pathfinding.PathfindingConditions;
import com.dalrevo.pathfinding.PathfindingException;
import com.dalrevo.pathfinding.TerrainService;
import com.dalrevo.pathfinding.rrt.RrtConnectPathFinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This pathfinder constructs a collision-free path between two points by following 'fly-over' algorithm.
 * <p>
 * The straight line between the source and the target is traced. Collision-free sections are kept as is
 * (or follow the terrain, if required by the pathfinding conditions), while obstacles are flown over
 * by climbing to the lowest passable altitude above them.
 * <p>
 * If an obstacle cannot be flown over and the pathfinding conditions allow flying sideways,
 * the obstacle is bypassed with a {@link RrtConnectPathFinder} sub-route preserving altitude.
 * Otherwise a {@link PathfindingException} is thrown.
 * <p>
 * When not following the terrain, traced points are lowered to the maximum allowed altitude where necessary.
 *
 * @see RrtConnectPathFinder
 */
public class FlyOverPathFinder<T extends Location<T>> implements Pathfinder<T> {

	private static final Logger log = LoggerFactory.getLogger(FlyOverPathFinder.class);

	/**
	 * Horizontal step between traced points, in grid units.
	 * The lesser value leads to longer pathfinding but might lead to more optimal solution as well,
	 * flying closer the ground in case of following terrain.
	 */
	private static final double TRACE_STEP = 3.0;


	/**
	 * Floor for the simplifier tolerance, since PiecewiseLinearApproximation rejects a tolerance
	 * that is not strictly positive. A zero or negative altitudeTolerance in the conditions is
	 * raised to 0.1.
	 */
	private static final double MIN_ALTITUDE_TOLERANCE = 0.1;


	private PathfinderProfiler profiler;


	public FlyOverPathFinder() {
	}

	@Override
	public void setProfiler(PathfinderProfiler profiler) {
		this.profiler = profiler;
	}

	@Override
	public Path<T> findPath(T source, T target, TerrainService<T> terrainService, PassabilityService<T> passabilityService, PathfindingConditions constraints) throws PathfindingException {
		Preconditions.checkNotNull(source);
		Preconditions.checkNotNull(target);
		Preconditions.checkNotNull(passabilityService);
		Preconditions.checkNotNull(constraints);

		if (profiler != null)
			profiler.registerBeginning();

		final long t0 = System.nanoTime();

		try {
			log.info("Searching for path [fly-over]...");

			return new SearchInstance(source, target, constraints, terrainService, passabilityService)
					.findPath(constraints.timeout());
		}
		finally {
			log.info("Search done in {}", Formats.formatNanoseconds(System.nanoTime() - t0));

			if (profiler != null)
				profiler.registerEnding();
		}
	}


	/**
	 * Each instance is responsible for search of a specific path.
	 * It is more handy than passing parameters every time.
	 */
	class SearchInstance {

		private final PathfindingConditions constraints;
		private final TerrainService<T> terrainService;
		private final PassabilityService<T> passabilityService;

		private final T source;
		private final T target;

		/**
		 * A simplifier for collision-free path fragments that follow the terrain.
		 */
		private PathSimplifier<T> followTerrainSimplifier;


		SearchInstance(final T source, final T target,
					   final PathfindingConditions constraints,
					   final TerrainService<T> terrainService, final PassabilityService<T> passabilityService)
				throws PathfindingException {
			Preconditions.checkNotNull(source);
			Preconditions.checkNotNull(target);
			Preconditions.checkNotNull(constraints);
			// The terrain service is always required: without terrain following, getAltitudeLimit
			// calls terrainService.getElevation for every traced point.
			Preconditions.checkNotNull(terrainService);
			Preconditions.checkNotNull(passabilityService);
			Preconditions.checkArgument(source.dimensions() == 3);
			Preconditions.checkArgument(target.dimensions() == 3);

			this.constraints = constraints;
			this.terrainService = terrainService;
			this.passabilityService = passabilityService;

			// Endpoints are moved to the configured height over terrain before tracing, so the
			// traced segment and both passability checks use the adjusted altitudes.
			if (constraints.followTerrain()) {
				this.source = setHeightOverTerrain(source, constraints.heightOverTerrain());
				this.target = setHeightOverTerrain(target, constraints.heightOverTerrain());
			}
			else {
				this.source = source;
				this.target = target;
			}

			final double tolerance = Math.max(constraints.altitudeTolerance(), MIN_ALTITUDE_TOLERANCE);
			followTerrainSimplifier = new PiecewiseLinearApproximation<>(tolerance);
		}


		/* PATHFINDING ALGORITHM */


		/**
		 * The function traces line between path start and end. During the tracing it collects obstacles
		 * as they intersect with trace lines.
		 * Free space interleaving between obstacles is simplified with the follow-terrain simplifier (if it was
		 * not straight) and is appended to the path.
		 * Obstacles are flown over with {@link #flyOver(Location, Location, Location, Location, double)} or
		 * bypassed with {@link #flySideways(Location, Location)} as needed.
		 *
		 * @param timeout Timeout in seconds
		 * @return The path
		 * @throws PathfindingException If pathfinding error occurred
		 */
		private Path<T> findPath(final double timeout) throws PathfindingException {
			final long t0 = System.nanoTime();
			long timeLimit = 0;
			if (timeout > 0) {
				// A timeout of zero or below leaves timeLimit at 0, which disables the timeout
				// check. For example, 2.5 s gives 2_500_000_000 ns.
				timeLimit = (long) (1e9 * timeout);			// timeout in nanoseconds
			}

			// Check passability
			ImpassabilityCause<T> cause = passabilityService.checkPassability(source, constraints);
			if (cause != null)
				throw cause.toError();
			cause = passabilityService.checkPassability(target, constraints);
			if (cause != null)
				throw cause.toError();

			Path<T> path = new Path<>();
			Path<T> freePath = null;
			boolean pathStraight = true;

			// Flag for being inside a colliding section of the trace
			boolean obstacle = false;

			// Whether the current obstacle can be flown over, and the altitude needed for that
			boolean flyOver = true;
			// Starts at the lowest double so the first Math.max with a passable altitude always
			// replaces it.
			double safeAltitude = -Double.MAX_VALUE;
			// First and last colliding points of the current obstacle
			T obstacleFirst = null;
			T obstacleLast = null;

			Segment<T> segment = new Segment<>(source, target);
			// Offset between trace points
			final double traceOffset = calculateTraceOffset();
			int k = 0;
			for (T point : segment.trace(traceOffset)) {
				// Check the timeout every 100 points
				if ((timeLimit > 0) && (k++ % 100 == 0) && (System.nanoTime() - t0 >= timeLimit))
					throw new PathfindingException("error.pathfinding.timeoutFindPath");

				// if pathfinding conditions imply following underlying terrain, then adjust height with regard to it
				boolean pointHeightChanged = false;
				if (constraints.followTerrain()) {
					point = setHeightOverTerrain(point, constraints.heightOverTerrain());
					pointHeightChanged = true;
				} else {
					/* Ensure that altitude limit of current point is not exceeded */
					final double altitudeLimit = getAltitudeLimit(point);
					if (point.get(Location.Z) > altitudeLimit) {
						point = setHeight(point, altitudeLimit);
						pointHeightChanged = true;
					}
				}

				// Get if there is collision with obstacles
				cause = passabilityService.checkPassability(point, constraints);


				if (cause == null) {
					if (obstacle) {
						// An obstacle has passed, it's moment to fly over it
						final T first = !path.isEmpty() ? path.getPoint(-1).location() : source;
						final T last = point;
						final Path<T> safePath = flyOver ?
									flyOver(first, last, obstacleFirst, obstacleLast, safeAltitude) :
									flySideways(first, last);
						path.addPath(safePath);

						obstacle = false;
						flyOver = true;
						safeAltitude = -Double.MAX_VALUE;
						obstacleFirst = null;
						obstacleLast = null;
					}

					// Reached only on free points. The trace point that ends an obstacle also
					// becomes the first point of the next free section.
					if (freePath == null)
						freePath = new Path<>();

					// if point has been modified, then straight line segment cannot be used
					if (pointHeightChanged)
						pathStraight = false;

					// while the section is straight, only its first and last points are kept
					if (pathStraight && freePath.size() > 1) {
						// Replaces the previous end point, so a straight section never holds more
						// than two points. Once pathStraight turns false, every later point of the
						// section is kept for the simplifier.
						freePath.removePoint(-1);
					}

					freePath.addPoint(point);
				}
				else {
					if (!obstacle) {
						// Start new sequence of collision points
						if (freePath != null) {

							// simplify a section that is not straight
							if (!pathStraight) {
								// The simplifier returns sections of two or fewer points
								// unchanged. Longer sections are reduced to the points needed to
								// stay within tolerance and passable.
								freePath = followTerrainSimplifier.simplifyPath(freePath, passabilityService, constraints);
							}

							path.addPath(freePath);
							freePath = null;
							// Resetting pathStraight here matters because the next free section
							// starts out straight again.
							pathStraight = true;
						}
					}

					obstacle = true;

					if (obstacleFirst == null)
						obstacleFirst = point;
					obstacleLast = point;

					// If there are acceptable safe areas upward, then obstacle can be flown over and new section of path
					// should gain altitude to safe zone in the beginning. Further points are checked for more safe altitude,
					// and if there is then the more upper safe altitude defines the flying altitude.
					if (flyOver) {
						// When fly-over is not allowed, freeAbove is null. Any collision then
						// either switches to sideways flight or fails with cannotHoldAltitude.
						T freeAbove = constraints.flyOver() ? passabilityService.lowestPassable(point, constraints) : null;
						if (freeAbove != null) {
							// The highest clearance seen over the whole obstacle becomes the
							// cruise altitude. For example, clearances of 120 and 135 give 135.
							safeAltitude = Math.max(safeAltitude, freeAbove.get(Location.Z));
						}
						else {
							// Once false, flyOver stays false for the rest of this obstacle, so
							// later points skip the lowestPassable query.
							if (constraints.flySideways())
								flyOver = false;
							else
								throw new PathfindingException(constraints.flyOver() ? "error.pathfinding.cannotFlyOverObstacle" : "error.pathfinding.cannotHoldAltitude");
						}
					}
				}
			}

			// There may be collision at the end
			if (obstacle) {
				// An obstacle has passed
				final T first = !path.isEmpty() ? path.getPoint(-1).location() : source;
				// An obstacle that reaches the end is closed at the target. The target itself was
				// checked as passable earlier.
				final T last = target;
				final Path<T> safePath = flyOver ?
							flyOver(first, last, obstacleFirst, obstacleLast, safeAltitude) :
							flySideways(first, last);
				path.addPath(safePath);
			}

			// Add the last collision-free section (if any)
			if (freePath != null) {
				// simplify a section that is not straight
				if (!pathStraight) {
					freePath = followTerrainSimplifier.simplifyPath(freePath, passabilityService, constraints);
				}

				path.addPath(freePath);
			}

			return path;
		}


		/**
		 * @param location A point
		 * @return Maximum allowed altitude, as specified by {@link PathfindingConditions#routeMaxAltitudeAmsl()},
		 * 		{@link PathfindingConditions#routeMaxAltitudeAgl()}, {@link PathfindingConditions#agentMaxOperationalCelling()}
		 * 		and {@link PathfindingConditions#agentMaxAltitudeAgl()}
		 * @throws PathfindingException If altitude limit cannot be determined
		 */
		private double getAltitudeLimit(final T location) throws PathfindingException {
			Preconditions.checkNotNull(location);

			// Caps are combined by taking the minimum. The AGL caps are skipped when they are left
			// at Double.MAX_VALUE, which also avoids overflowing elevation + MAX_VALUE.
			double altitudeLimit = Math.min(constraints.routeMaxAltitudeAmsl(), constraints.agentMaxOperationalCelling());
			final double elevation = terrainService.getElevation(location);
			if (constraints.routeMaxAltitudeAgl() < Double.MAX_VALUE)
				altitudeLimit = Math.min(altitudeLimit, elevation + constraints.routeMaxAltitudeAgl());
			if (constraints.agentMaxAltitudeAgl() < Double.MAX_VALUE)
				altitudeLimit = Math.min(altitudeLimit, elevation + constraints.agentMaxAltitudeAgl());

			return altitudeLimit;
		}


		/**
		 * @param location A location
		 * @param height   3rd coordinate to be set
		 * @return Location with 3rd coordinate set to specified height
		 */
		private T setHeight(final T location, final double height) {
			Preconditions.checkNotNull(location);

			// The components array is modified in place, and a new location is built from it.
			final double[] components = location.getComponents();
			components[Location.Z] = height;
			return location.getFactory().newLocation(components);
		}

		private T setHeightOverTerrain(final T location, final double height) throws PathfindingException {
			Preconditions.checkNotNull(location);
			Preconditions.checkArgument(height >= 0.0);

			final double[] components = location.getComponents();
			components[Location.Z] = terrainService.getElevation(location) + height;
			return location.getFactory().newLocation(components);
		}

		/**
		 * @return Offset between trace points along the source-target segment,
		 * chosen so that the horizontal step is {@link #TRACE_STEP} grid units.
		 */
		private double calculateTraceOffset() {
			double offset = TRACE_STEP;

			final double[] units = target.getUnits();
			final double dx = (target.get(Location.X) - source.get(Location.X)) / units[Location.X];
			final double dy = (target.get(Location.Y) - source.get(Location.Y)) / units[Location.Y];
			final double dz = (target.get(Location.Z) - source.get(Location.Z)) / units[Location.Z];
			final double l2 = dx * dx + dy * dy;
			final double h2 = dz * dz;
			// The trace offset is measured along the 3D segment. It is scaled so that each step
			// covers TRACE_STEP horizontally. For example, dx=4, dy=0, dz=3 gives
			// 3*sqrt(25/16)=3.75. For a near-vertical segment, the fallback of 3.0 is used.
			if (l2 > 1e-3)
				offset = TRACE_STEP * Math.sqrt((l2 + h2) / l2);

			return offset;
		}

		/**
		 * Constructs path fragment over collided zone.
		 * The fragment climbs to the given altitude either above the first point or above the first collision point,
		 * and descends either above the last point or above the last collision point.
		 * If any of its segments is not passable and flying sideways is allowed, a fly-sideways fragment is returned.
		 *
		 * @param first 		First path point
		 * @param last 			Last path point
		 * @param obstacleFirst First collision point of the zone
		 * @param obstacleLast  Last collision point of the zone
		 * @param altitude		Altitude to gain to over an obstacle
		 * @return Path fragment over collision zone
		 * @throws PathfindingException If obstacles cannot be flown over
		 */
		private Path<T> flyOver(final T first, final T last, T obstacleFirst, T obstacleLast, double altitude)
				throws PathfindingException {
			Preconditions.checkNotNull(first);
			Preconditions.checkNotNull(last);
			Preconditions.checkNotNull(obstacleFirst);
			Preconditions.checkNotNull(obstacleLast);

			Path<T> path = new Path<>();

			try {
				// When the start is at or below the safe altitude, the path climbs vertically
				// above the start. Otherwise it keeps its higher altitude until the first
				// collision point, then changes to the safe altitude there.
				if (first.get(Location.Z) <= altitude) {
					// Climb above the first point
					checkSegmentSafety(first, setHeight(first, altitude));

					// Only the intermediate points are added. first and last are left out because
					// the caller's path already holds first, and last is appended afterwards.
					path.addPoint(setHeight(first, altitude));
				} else {
					// Move to the first collision point, then climb above it
					checkSegmentSafety(first, setHeight(obstacleFirst, first.get(Location.Z)));
					checkSegmentSafety(setHeight(obstacleFirst, first.get(Location.Z)), setHeight(obstacleFirst, altitude));

					path.addPoint(setHeight(obstacleFirst, first.get(Location.Z)));
					path.addPoint(setHeight(obstacleFirst, altitude));
				}

				// Mirrors the climb. If last is at or below the altitude, the path descends
				// vertically onto it. Otherwise it changes altitude over the last collision point
				// and then flies level to last.
				if (last.get(Location.Z) <= altitude) {
					// Descend above the last point
					checkSegmentSafety(setHeight(last, altitude), last);

					path.addPoint(setHeight(last, altitude));
				} else {
					// Change altitude above the last collision point, then move to the last point
					checkSegmentSafety(setHeight(obstacleLast, altitude), setHeight(obstacleLast, last.get(Location.Z)));
					checkSegmentSafety(setHeight(obstacleLast, last.get(Location.Z)), last);

					path.addPoint(setHeight(obstacleLast, altitude));
					path.addPoint(setHeight(obstacleLast, last.get(Location.Z)));
				}
			}
			catch (PathfindingException e) {
				// Any unsafe segment discards the partial fly-over and replans the whole gap
				// sideways, if that is permitted.
				if (!constraints.flySideways())
					throw new PathfindingException(e, "error.pathfinding.cannotFlyOverObstacle");

				// try different approach
				path = flySideways(first, last);
			}

			return path;
		}

		/**
		 * Uses the passability service to check safety of direct route between two points.
		 *
		 * @param first The point
		 * @param last  Next point
		 * @throws PathfindingException If the route is not safe
		 */
		private void checkSegmentSafety(final T first, final T last) throws PathfindingException {
			Preconditions.checkNotNull(first);
			Preconditions.checkNotNull(last);

			ImpassabilityCause<T> cause = passabilityService.checkDirectPath(first, last, constraints);
			if (cause != null)
				throw cause.toError();
		}


		/**
		 * @return Fly-sideways subroute
		 * @see RrtConnectPathFinder
		 * @throws PathfindingException If the subroute cannot be found
		 */
		private Path<T> flySideways(final T first, final T last) throws PathfindingException {
			Preconditions.checkNotNull(first);
			Preconditions.checkNotNull(last);

			/*
			 * Fly-sideways is performed by RRT-Connect path finder preserving altitude
			 */
			final RrtConnectPathFinder<T> rrtPathfinder = new RrtConnectPathFinder<>();
			rrtPathfinder.setPreserveAltitude(true);
			// The RRT result is trimmed of endpoints equal to first or last, so appending it does
			// not duplicate points the caller already holds.
			Path<T> path = rrtPathfinder.findPath(first, last, terrainService, passabilityService, constraints);
			if (!path.isEmpty() && path.getPoint(0).location().equals(first))
				path.removePoint(0);
			if (!path.isEmpty() && path.getPoint(-1).location().equals(last))
				path.removePoint(-1);
			return path;
		}

	}

}
