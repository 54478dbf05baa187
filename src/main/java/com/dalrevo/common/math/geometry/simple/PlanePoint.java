/*
 * Immutable plane point with public final coordinates; the factory projects a WGS84 location
 * through the shared spherical Mercator projection and maps a null location to null.
 */
package com.dalrevo.common.math.geometry.simple;

import com.dalrevo.geospatial.Projection;
import com.dalrevo.geospatial.SphericalMercator;
import com.dalrevo.geospatial.Wgs84;

public class PlanePoint {
	
	private static final Projection MERCATOR_PROJECTION =
			SphericalMercator.getInstance();
			
	public final double x;
	public final double y;
	
	public PlanePoint(double x, double y) {
		super();
		this.x = x;
		this.y = y;
	}
	
	public static PlanePoint fromWgs84Projection(Wgs84 location) {
		if (location == null) {
			return null;
		}		
		// project takes latitude first, and index 0 of its result becomes x and index 1 becomes y.
		double[] projection =
				MERCATOR_PROJECTION.project(
						location.getLatitude(),
						location.getLongitude());
		return new PlanePoint(projection[0], projection[1]);
	}
	
	@Override
	public String toString() {
		// Prints each coordinate with six decimal places.
		return String.format("{ %02.6f, %02.6f }", x, y);
	}
	
}
