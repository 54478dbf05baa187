package com.dalrevo.pathfinding;

import com.dalrevo.geospatial.Location;

/**
 * A general interface of the route search engine.
 */
public interface Pathfinder<L extends Location<L>> {

	/**
	 * Finds a path between the two points.
	 *
	 * @param source - the starting point.
	 * @param destination - the end point.
	 * @param terrainService - the service for obtaining elevation data.
	 * @param passabilityService - the route availability service used to check the restrictions.
	 * @param pathfindingConditions - the flight conditions for building a route.
	 * @return a journey stages description.
	 * @throws PathfindingException if no path can be found.
	 */
	Path<L> findPath(L source, L destination, TerrainService<L> terrainService, PassabilityService<L> passabilityService,
					PathfindingConditions pathfindingConditions) throws PathfindingException;

	/**
	 * Sets the profiler which will be called at specific points of the search algorithm execution.
	 *
	 * <p><b>Note: </b> use this method with utmost care in the production environment, this method usage
	 * can lead to a significant performance degradation.
	 */
	void setProfiler(PathfinderProfiler profiler);
}
