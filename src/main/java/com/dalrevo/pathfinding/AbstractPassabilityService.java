package com.dalrevo.pathfinding;

import com.dalrevo.common.util.Preconditions;
import com.dalrevo.geospatial.Location;
import com.dalrevo.geospatial.Segment;

/**
 * A general-purpose implementation of {@link PassabilityService}.
 */
public abstract class AbstractPassabilityService<T extends Location<T>> implements PassabilityService<T> {

	/**
	 * {@inheritDoc} This implementation extends the given service with the ability
	 * to check a series of points along linear segment.
	 */
	@Override
	public ImpassabilityCause<T> checkDirectPath(T from, T to, PathfindingConditions constraints) throws PathfindingException {
		Preconditions.checkNotNull(from);
		Preconditions.checkNotNull(to);
		Preconditions.checkNotNull(constraints);
		//Coinciding points are checked as a single location
		double distance = from.distanceTo(to);
		// Below 1e-9 the segment is degenerate, so tracing it is skipped and only one point is
		// checked.
		if (distance < 1e-9) return checkPassability(from, constraints);
		//Check a series of points along the segment
		Segment<T> segment = new Segment<>(from, to);
		// The first impassable traced point is returned, so later points are never examined.
		for (T location : segment.trace()) {
			ImpassabilityCause<T> cause = checkPassability(location, constraints);
			if (null != cause) return cause;
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public T lowestPassable(T location, PathfindingConditions constraints) throws PathfindingException {
		Preconditions.checkNotNull(location);
		Preconditions.checkNotNull(constraints);
		// Only 3D locations are accepted, because component 2 is treated as altitude.
		Preconditions.checkArgument(3 == location.dimensions());
		double safeHeight = constraints.agentVerticalGap();
		double minAltitude = location.get(Location.Z);
		// The upper bound is the tighter of the route altitude limit and the agent ceiling.
		double maxAltitude = Math.min(constraints.routeMaxAltitudeAmsl(), constraints.agentMaxOperationalCelling());
		double[] components = location.getComponents();
		//The location itself is already passable
		if (null == checkPassability(location, constraints)) return location;
		//Even the highest allowed altitude is impassable
		components[Location.Z] = maxAltitude;
		// If the top bound is blocked, no altitude in range can pass, and null is returned.
		if (null != checkPassability(location.getFactory().newLocation(components), constraints)) return null;
		//Binary search for the lowest passable altitude within the safe height precision
		while (maxAltitude - minAltitude > 2 * safeHeight) {
			double middle = (minAltitude + maxAltitude) / 2;
			// With a zero gap the bounds end as neighbouring doubles, where the midpoint stops moving.
			if (middle == minAltitude || middle == maxAltitude) break;
			components[Location.Z] = middle;
			if (null == checkPassability(location.getFactory().newLocation(components), constraints)) maxAltitude = middle;
			else minAltitude = middle;
		}
		// Returns the passable bound, which lies at most 2 * safeHeight above the true lowest
		// level.
		components[Location.Z] = maxAltitude;
		return location.getFactory().newLocation(components);
	}
}
