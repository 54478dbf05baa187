package com.dalrevo.pathfinding;

import com.dalrevo.common.util.Strings;
import com.dalrevo.geospatial.Location;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A standard simplifier based on a cosine between two polyline segments.
 * Standard angle is currently 0.5 degrees.
 */
public class PathSimplifierImpl<T extends Location<T>> implements PathSimplifier<T> {

	private static final Logger log = LoggerFactory.getLogger(PathSimplifierImpl.class);

	/** 0.5 degrees is 0.00872665 radians */
	private final static double MIN_ANGLE_COSINE = Math.cos(0.5d * Math.PI / 180d);

	/** {@inheritDoc} */
	@Override
	public Path<T> simplifyPath(Path<T> sourcePath, PassabilityService<T> passabilityService,
			PathfindingConditions pathfindingConditions) throws PathfindingException {
		// The passes use growing trace limits, so short direct skips are tried before longer,
		// costlier traces.
		sourcePath = this.simplifyPath(sourcePath, passabilityService, pathfindingConditions, 50D);
		sourcePath = this.simplifyPath(sourcePath, passabilityService, pathfindingConditions, 500D);
		sourcePath = this.simplifyPath(sourcePath, passabilityService, pathfindingConditions, 5000D);
		return sourcePath;
	}

	/**
	 * Discards nearly collinear non-knot points, and also points which the agent can skip
	 * moving directly between their neighbours without hitting any obstacles, provided
	 * the neighbours are closer than {@code elevationTraceLimit}.
	 */
	public Path<T> simplifyPath(Path<T> sourcePath, PassabilityService<T> passabilityService,
				PathfindingConditions pathfindingConditions, double elevationTraceLimit) throws PathfindingException {
		// A path of 0 or 1 points is returned unchanged, as the same instance.
		if (null == sourcePath || sourcePath.isEmpty() || sourcePath.size() < 2) return sourcePath;
		Path<T> simplerPath = new Path<>();
		Iterator<Path.Point<T>> iterator = sourcePath.iterator();
		if (iterator.hasNext()) {
			Path.Point<T> prev = iterator.next();
			simplerPath.addPoint(prev);
			if (iterator.hasNext()) {
				Path.Point<T> mid = iterator.next();
				while (iterator.hasNext()) {
					Path.Point<T> next = iterator.next();
					boolean skipMid = false;
					// Knots are never dropped, whatever their geometry.
					if (!mid.isKnot()) {
						double cosinePhi = this.getLinesAngle(prev.location(), mid.location(), next.location());
						// Uses abs, so a near-180-degree reversal also counts as collinear and is
						// dropped.
						skipMid = Math.abs(cosinePhi) > MIN_ANGLE_COSINE;
						//Check possibility to fly directly between the two free adjacent points
						if (!skipMid && (prev.location().distanceTo(next.location()) < elevationTraceLimit)) {
							skipMid = null == passabilityService.checkDirectPath(prev.location(), next.location(), pathfindingConditions);
						}
					}
					if (!skipMid) {
						simplerPath.addPoint(mid.location(), mid.isKnot());
						// prev advances only over kept points, so skips can chain across several
						// dropped mids.
						prev = mid;
					}
					mid = next;
				}
				// The last point is always kept, along with its knot flag.
				simplerPath.addPoint(mid);
			}
		}
		if (log.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append(String.format("Path simplifying: %d points in the sourse, %d in the result.%n", sourcePath.size(), simplerPath.size()));
			sb.append("Source: ").append(sourcePath).append(Strings.NL);
			sb.append("Result: ").append(simplerPath);
			log.debug(sb.toString());
		}
		return simplerPath;
	}

	/**
	 * Gets a normalized cosine of the angle between two polyline sections formed by 3 adjacent points.
	 */
	private double getLinesAngle(T prev, T mid, T next) {
		if (null == prev || null == mid || null == next)
			return Double.NaN;
		int dimensions = prev.dimensions();
		double[] units = prev.getUnits();
		double[] components1 = prev.getComponents();
		double[] components2 = mid.getComponents();
		double[] components3 = next.getComponents();
		double sp = 0, l1 = 0, l2 = 0;
		for (int i = 0; i < dimensions; i++) {
			// Each difference is divided by its unit once, so every component is in the same measure.
			double abi = (components2[i] - components1[i]) / units[i];
			double bci = (components3[i] - components2[i]) / units[i];
			l1 += abi * abi;
			l2 += bci * bci;
			sp += abi * bci;
		}
		// A zero-length section returns 1, which counts as collinear, so the middle point is
		// dropped.
		return (l1 != 0 && l2 != 0) ? sp / Math.sqrt(l1 * l2) : 1d;
	}

}
