package com.dalrevo.pathfinding;

import com.dalrevo.geospatial.Location;

/**
 * A light profiler interface which can be attached to a router.
 *
 * PLEASE NOTE that any profiler will lead to an increase in the execution time of the algorithm.
 */
public interface PathfinderProfiler {

	/**
	 * A notification of the search beginning.
	 */
	void registerBeginning();

	/**
	 * Registers a measured route segment.
	 */
	void registerSegment(Location<?> location1, Location<?> location2, Object debugInfo);

	/**
	 * A notification of the search ending.
	 */
	void registerEnding();
}
