package com.dalrevo.pathfinding;

import com.dalrevo.geospatial.Location;

/**
 * A service for managing passability between points in 3D space.
 * Passability means the safety of movement from one point to another.
 *
 * <p>Methods return the cause of impassability, or {@code null}
 * if the movement is possible.
 */
public interface PassabilityService<T extends Location<T>> {

	/**
	 * Checks whether the specified location exists and
	 * whether there is no prohibitions, isolations or threats for a safe hover over it.
	 */
	ImpassabilityCause<T> checkPassability(T location, PathfindingConditions constraints) throws PathfindingException;

	/**
	 * Checks whether there is a possibility to move directly from one point to another
	 * in the 3D space.
	 */
	ImpassabilityCause<T> checkDirectPath(T location1, T location2, PathfindingConditions constraints) throws PathfindingException;

	/**
	 * Gets the lowest passable point in space above the specified one.
	 */
	T lowestPassable(T location, PathfindingConditions constraints) throws PathfindingException;
}
