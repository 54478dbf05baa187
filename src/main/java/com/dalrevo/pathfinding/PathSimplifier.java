package com.dalrevo.pathfinding;

import com.dalrevo.geospatial.Location;

/**
 * Simplifies the path by discarding intermediate points.
 */
public interface PathSimplifier<T extends Location<T>> {

	/**
	 * Simplifies the path by discarding intermediate points that are not needed
	 * to keep the path passable.
	 *
	 * @param sourcePath - the path to simplify.
	 * @param passabilityService - the path check service.
	 * @param pathfindingConditions - the conditions used for passability checks.
	 * @return A simplified version of the specified path.
	 * @throws PathfindingException if a passability check fails.
	 */
	Path<T> simplifyPath(Path<T> sourcePath, PassabilityService<T> passabilityService,
						PathfindingConditions pathfindingConditions) throws PathfindingException;

}
