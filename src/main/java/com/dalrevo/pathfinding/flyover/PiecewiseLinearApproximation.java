package com.dalrevo.pathfinding.flyover;

import com.dalrevo.common.util.Preconditions;
import com.dalrevo.geospatial.Location;
import com.dalrevo.pathfinding.PassabilityService;
import com.dalrevo.pathfinding.Path;
import com.dalrevo.pathfinding.PathSimplifier;
import com.dalrevo.pathfinding.PathfindingConditions;
import com.dalrevo.pathfinding.PathfindingException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

/**
 * The class is responsible for simplification of route by piecewise linear approximation of its altitude profile,
 * accuracy of which is defined by a tolerance.
 * <p>
 * Simplified route contains a subset of original path points, always including the first and the last points.
 * <p>
 * A point is kept if its deviation from the approximation exceeds the tolerance, or if lowering it
 * onto the approximation makes it impassable.
 */
public class PiecewiseLinearApproximation<T extends Location<T>> implements PathSimplifier<T> {

	/**
	 * Maximum allowed altitude deviation from the approximation.
	 */
	private final double tolerance;


	public PiecewiseLinearApproximation(final double tolerance) {
		Preconditions.checkArgument(tolerance > 0.0);

		this.tolerance = tolerance;
	}


	/* ALGORITHM */


	@Override
	public Path<T> simplifyPath(final Path<T> path, final PassabilityService<T> passabilityService, final PathfindingConditions constraints)
			throws PathfindingException {
		// Paths of two or fewer points are returned as is, and null is returned as null.
		if (path == null || path.size() <= 2)
			return path;

		// Select interior points
		List<Integer> selected = new ArrayList<>();
		selected.add(0);
		selected.add(path.size() - 1);

		// Breadth-first splitting at the worst point. Each selected pivot splits its interval into
		// two, which share that pivot as an endpoint.
		Queue<Interval> queue = new ArrayDeque<>();
		queue.add(new Interval(0, path.size() - 1));
		while (!queue.isEmpty()) {
			final Interval interval = queue.poll();
			int pivot = maxDeviation(path, interval, passabilityService, constraints);
			if (pivot != -1) {
				selected.add(pivot);
				queue.add(new Interval(interval.a, pivot));
				queue.add(new Interval(pivot, interval.b));
			}
		}
		// Pivots are collected in queue order, so sorting restores the path order.
		Collections.sort(selected);

		// Build simplified path
		Path<T> result = new Path<>();
		for (int i : selected)
			result.addPoint(path.getPoint(i));

		return result;
	}

	/**
	 * Finds index of path point with maximal deviation from linear approximation of a
	 * sub-path defined by specified interval.
	 * Points lying above the approximation by more than a threshold are checked for passability
	 * at the approximated altitude; the first impassable one is returned immediately.
	 *
	 * @param path				Path to approximate
	 * @param interval			Specified interval
	 * @param passabilityService Collision predictor
	 * @param constraints 		Routing conditions
	 * @return Index of path point with maximal deviation from its approximation.
	 * 		If there is no point with deviation greater than threshold, then -1 is returned as a sign of that.
	 * @throws PathfindingException If any error
	 */
	private int maxDeviation(final Path<T> path, final Interval interval, final PassabilityService<T> passabilityService, final PathfindingConditions constraints)
			throws PathfindingException {

		/*
		 * Points lowered onto the approximation by more than this threshold are checked for passability.
		 */
		final double passabilityCheckThreshold = 0.1 * constraints.agentVerticalGap();

		// [a; b] interval of points
		T p1 = path.getPoint(interval.a).location();
		T p2 = path.getPoint(interval.b).location();

		// The profile is measured against the horizontal axis with the larger extent, so the slope
		// stays finite for mostly-horizontal intervals.
		final int xc = Math.abs(p2.get(Location.X) - p1.get(Location.X)) > Math.abs(p2.get(Location.Y) - p1.get(Location.Y)) ? Location.X : Location.Y;			// horizontal coordinate index with the larger extent
		final int yc = Location.Z;			// altitude coordinate index
		final double x1 = p1.get(xc);
		final double y1 = p1.get(yc);
		final double x2 = p2.get(xc);
		final double y2 = p2.get(yc);

		// Vertical (with accuracy): an interval that leaves and comes back to the same horizontal
		// position is split at its horizontally farthest point; a truly vertical one has none.
		if (Math.abs(x2 - x1) < 1e-9) {
			int farthest = -1;
			double maxdx = 1e-9;
			for (int i = interval.a + 1; i < interval.b; ++i) {
				T p = path.getPoint(i).location();
				final double dx = Math.max(Math.abs(p.get(Location.X) - p1.get(Location.X)), Math.abs(p.get(Location.Y) - p1.get(Location.Y)));
				if (dx > maxdx) {
					maxdx = dx;
					farthest = i;
				}
			}
			return farthest;
		}

		// Linear approximation of [(x1, y1); (x2, y2)]: y = k * x + b
		final double k = (y2 - y1) / (x2 - x1);
		// This is the intercept, so that the line passes through both endpoints. For example,
		// (0,10) and (10,20) give k=1 and b=10.
		final double b = (x2 * y1 - x1 * y2) / (x2 - x1);

		// Trying to find farthest point from linear approximation trajectory
		double maxd = 0.0;		// max deviation
		int maxi = -1;			// index of the farthest point
		for (int i = interval.a + 1; i < interval.b; ++i) {
			T p = path.getPoint(i).location();

			final double x = p.get(xc);
			final double y = p.get(yc);
			final double v = k * x + b;
			if (v < y - passabilityCheckThreshold) {
				final double[] components = p.getComponents();
				components[yc] = v;
				// A point that would collide if lowered onto the line must be kept, whatever its
				// deviation.
				if (passabilityService.checkPassability(p.getFactory().newLocation(components), constraints) != null)
					return i;		// Short-circuit if collision is detected
			}

			final double d = Math.abs(v - y);
			if (d > maxd) {
				maxd = d;
				maxi = i;
			}
		}

		// With tolerance greater than zero, a point exactly on the line is never chosen.
		return maxd > tolerance ? maxi : -1;
	}


	static class Interval {

		final int a;
		final int b;

		public Interval(final int a, final int b) {
			Preconditions.checkArgument(a <= b);

			this.a = a;
			this.b = b;
		}

	}

}
