/*
 * Serves as both the passability and the terrain service in the pathfinding tests. at() turns
 * local east, north metres into Wgs84 radians around a fixed origin, and east() and north() invert
 * it, so box checks and elevation lookups use the tests' own metre frame.
 */
package com.dalrevo.pathfinding;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleUnaryOperator;

import com.dalrevo.geospatial.Wgs84;

/**
 * Test helper: places Wgs84 points by east and north metres from an origin, and holds box-shaped
 * obstacles that stand from the ground up to their top altitude.
 */
class LocalArea extends AbstractPassabilityService<Wgs84> implements TerrainService<Wgs84> {

	private static final double LATITUDE = Math.toRadians(45);
	private static final double LONGITUDE = Math.toRadians(10);

	private final List<double[]> boxes = new ArrayList<>();
	private final DoubleUnaryOperator elevationByEast;

	LocalArea(DoubleUnaryOperator elevationByEast) {
		this.elevationByEast = elevationByEast;
	}

	static Wgs84 at(double east, double north, double altitude) {
		// Arc length over radius gives radians, and east is divided by the parallel's radius R·cos
		// 45°, so 100 m east adds 100/(R·0.707) radians of longitude.
		return new Wgs84(LATITUDE + north / Wgs84.EQUATORIAL_RADIUS,
				LONGITUDE + east / (Wgs84.EQUATORIAL_RADIUS * Math.cos(LATITUDE)), altitude);
	}

	static double east(Wgs84 location) {
		return (location.getLongitude() - LONGITUDE) * Wgs84.EQUATORIAL_RADIUS * Math.cos(LATITUDE);
	}

	static double north(Wgs84 location) {
		return (location.getLatitude() - LATITUDE) * Wgs84.EQUATORIAL_RADIUS;
	}

	LocalArea box(double west, double south, double east, double north, double top) {
		boxes.add(new double[] {west, south, east, north, top});
		return this;
	}

	@Override
	public ImpassabilityCause<Wgs84> checkPassability(Wgs84 location, PathfindingConditions constraints) {
		double e = east(location);
		double n = north(location);
		for (double[] box : boxes) {
			// Bounds are inclusive, and any altitude at or below top counts as inside, since boxes
			// stand from the ground; the first hit ends the scan.
			if (e >= box[0] && n >= box[1] && e <= box[2] && n <= box[3] && location.getAltitude() <= box[4])
				return new ImpassabilityCause<>(location);
		}
		return null;
	}

	@Override
	public double getElevation(Wgs84 location) {
		return elevationByEast.applyAsDouble(east(location));
	}
}
