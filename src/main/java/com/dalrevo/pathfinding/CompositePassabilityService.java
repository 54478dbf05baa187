/*
 * Combines several passability services into one. Each check asks the services in list order and
 * stops at the first one that reports impassability, returning that cause, or null when all of
 * them pass. The lowest passable point is the highest of the points the services return, and is
 * null as soon as any service finds none.
 */
package com.dalrevo.pathfinding;

import com.dalrevo.common.util.Preconditions;
import com.dalrevo.geospatial.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * A combined passability service which checks all configured passability services.
 */
public class CompositePassabilityService<T extends Location<T>> implements PassabilityService<T> {

	private final List<PassabilityService<T>> services;

	/**
	 * Instantiates a new passability service.
	 *
	 * @param services passability services, all of which must be passed.
	 */
	public CompositePassabilityService(List<PassabilityService<T>> services) {
		Preconditions.checkNotNull(services);
		// Copying the list keeps later changes to the caller's list from altering which services
		// are asked.
		this.services = new ArrayList<>(services);
	}

	/** {@inheritDoc} */
	@Override
	public ImpassabilityCause<T> checkPassability(T location, PathfindingConditions constraints) throws PathfindingException {
		Preconditions.checkNotNull(location);
		for (PassabilityService<T> service : services) {
			ImpassabilityCause<T> result = service.checkPassability(location, constraints);
			if (null != result) return result;
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public ImpassabilityCause<T> checkDirectPath(T location1, T location2, PathfindingConditions constraints) throws PathfindingException {
		Preconditions.checkNotNull(location1);
		Preconditions.checkNotNull(location2);
		for (PassabilityService<T> service : services) {
			ImpassabilityCause<T> result = service.checkDirectPath(location1, location2, constraints);
			if (null != result) return result;
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public T lowestPassable(T location, PathfindingConditions constraints) throws PathfindingException {
		Preconditions.checkNotNull(location);
		Preconditions.checkArgument(3 == location.dimensions());
		T max = null;
		for (PassabilityService<T> service : services) {
			T result = service.lowestPassable(location, constraints);
			// One service without a passable point makes the whole result null, so services after
			// it are not asked.
			if (null == result) return null;
			// Keeps the result with the greatest Z, e.g. results at Z 120 and 150 yield the point
			// at 150.
			if ((null == max) || (result.get(Location.Z) > max.get(Location.Z))) max = result;
		}
		return max;
	}
}
