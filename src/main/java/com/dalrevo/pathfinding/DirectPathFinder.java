/*
 * Builds a two-point path from source to target after checking that each end point is passable;
 * the segment between them is not checked. An impassable end point throws the error built from its
 * cause. The search time is logged, and the optional profiler is told of the beginning, the single
 * segment and the end.
 */
package com.dalrevo.pathfinding;

import com.dalrevo.common.util.Formats;
import com.dalrevo.common.util.Preconditions;
import com.dalrevo.geospatial.Location;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * A path finder that checks the passability of both end points
 * and returns the direct path between them.
 *
 */
public class DirectPathFinder<T extends Location<T>> implements Pathfinder<T> {

	private static final Logger log = LoggerFactory.getLogger(DirectPathFinder.class);

	/**
	 * Null unless set; every use below is guarded, so a finder without a profiler skips profiling.
	 */
	private PathfinderProfiler profiler;

	/** {@inheritDoc} */
	@Override
	public void setProfiler(PathfinderProfiler profiler) {
		this.profiler = profiler;
	}

	/** {@inheritDoc} */
	@Override
	public Path<T> findPath(T source, T target, TerrainService<T> terrain, PassabilityService<T> passability, PathfindingConditions constraints) throws PathfindingException {
		Preconditions.checkNotNull(source);
		Preconditions.checkNotNull(target);
		Preconditions.checkNotNull(passability);
		Preconditions.checkNotNull(constraints);
		if (null != profiler) profiler.registerBeginning();
		long t1 = System.nanoTime();
		try {
			log.info("Searching for path [direct]...");
			ImpassabilityCause<T> cause = passability.checkPassability(source, constraints);
			if (null != cause) throw cause.toError();
			cause = passability.checkPassability(target, constraints);
			if (null != cause) throw cause.toError();
			Path<T> path = new Path<>();
			path.addPoint(source);
			path.addPoint(target);
			if (null != profiler) profiler.registerSegment(source, target, null);
			return path;
		} finally {
			log.info("Search done in {}", Formats.formatNanoseconds(System.nanoTime() - t1));
			if (null != profiler) profiler.registerEnding();
		}
	}
}
