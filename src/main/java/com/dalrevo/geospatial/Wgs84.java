package com.dalrevo.geospatial;

import com.dalrevo.common.math.Angles;
import com.dalrevo.common.math.Matrix;
import com.dalrevo.common.util.Pair;

import java.util.Collection;
import java.util.Collections;

/**
 * WGS84 geographic coordinates system
 */
public class Wgs84 implements Location<Wgs84> {
	
	/**
	 * Number of dimensions representing the geographic position in the space. All WGS84 
	 * coordinates have latitude, longitude and altitude components
	 */
	static public final int DIMENSIONS = 3;
	
	/**
	 * Ellipsoid flattening coefficient. 
	 */
	static public final double FLATTENING = 1/298.257223563;

	/**
	 * Ellipsoid square of eccentricity coefficient. 
	 */
	static public final double ECCENTRICITY_SQUARED = 0.0066943799901413165;

	/**
	 * Equatorial radius of ellipsoid. 
	 */
	static public final double EQUATORIAL_RADIUS = 6378137; 
	
	/**
	 * The length of the equator in meters
	 */
	static public final double EQUATORIAL_LENGTH = 40075016.686;

	/**
	 * The change in arc value (radians) when a point is moved one meter along the equator
	 * @see java.lang.Math#toRadians(double)
	 * @see java.lang.Math#toDegrees(double)
	 */
	static public final double METER_ARC = 1.5678559428709072E-7;
	
	/**
	 * Seed object that can be used as a factory constructor with getFactory() method
	 */
	private static final Location.Factory<Wgs84> FACTORY = new Location.Factory<Wgs84> () {

		@Override
		public Wgs84 newLocation(double[] components) {
			
			// Rejects a null array before indexing so the caller gets a clear message instead of a
			// NullPointerException.
			if (components == null)
				throw new IllegalArgumentException("The components of the new point should not be null");
			// Only the first three components are read; a longer array is accepted and its extra
			// elements are ignored.
			if (components.length < DIMENSIONS)
				throw new IllegalArgumentException("Enveloping space for the specified components must have a dimension not less than 3");
			
			return new Wgs84(components[0], components[1], components[2]);
		}
	};
	
	/**
	 * Instance members
	 */
	protected final double latitude ;
	protected final double longitude ;
	protected final double altitude ;
	
	/**
	 * ECEF cache filled lazily by toEcEf; the fields it derives from are final, so once computed
	 * it never goes stale.
	 */
	private double[] datumEcEf = null;

	public static double standardLatitude(double coordinateValue) 
	{
		return Angles.wrapToPi(coordinateValue);
	}

	public static double standardLongitude(double coordinateValue)
	{
		return Angles.wrapToPi(coordinateValue);
	}


	/**
	 * Latitude and longitude are in radians and both are wrapped by Angles.wrapToPi, so equals and
	 * hashCode compare the wrapped values.
	 */
	public Wgs84(double latitude, double longitude, double altitude) {
		this.latitude = standardLatitude(latitude);
		this.longitude = standardLongitude(longitude);
		this.altitude = altitude;
	}

	public double getLatitude ()
	{
		return latitude;
	}

	public double getLongitude ()
	{
		return longitude;
	}

	public double getAltitude ()
	{
		return altitude;
	}

	
	/**
	 * Calculates a Jacobian matrix for the current Wgs84 location with 
	 * the order of components latitude, longitude, altitude to the 
	 * ECEF cartesian coordinates
	 * 
	 * @param normalize if it's true normalizes the first two columns
	 * of the matrix to the unit scale
	 * @return jacobian matrix that contains partial derivatives by each
	 * coordinate component 
	 */
	public Matrix jacobian(boolean normalize) {
		double sinLat = Math.sin(latitude);
		double cosLat = Math.cos(latitude);
		double sinLng = Math.sin(longitude);
		double cosLng = Math.cos(longitude);
		
		// One minus e² sin²(lat); at the equator this is exactly 1, at the poles it is 1 - e²,
		// about 0.9933.
		double divider = (1 - Wgs84.ECCENTRICITY_SQUARED * sinLat*sinLat);
		double sqrtDivider = Math.sqrt(divider);
		
		// Negated meridian radius of curvature M plus altitude; it scales the latitude derivative
		// column.
		double multiplier1 = 
				  - altitude 
				- Wgs84.EQUATORIAL_RADIUS * (1 - Wgs84.ECCENTRICITY_SQUARED) / (divider*sqrtDivider);
		// Prime vertical radius N plus altitude; times cos(lat) it gives the longitude derivative
		// scale.
		double multiplier2 =
				  altitude + 
				  Wgs84.EQUATORIAL_RADIUS / sqrtDivider;
		
		Matrix jacobian = new Matrix(new double[][]{
			{ cosLng*sinLat*multiplier1	, 0	, cosLng*cosLat},
			{ sinLng*sinLat*multiplier1	, 0	, cosLat*sinLng},
			{-cosLat*multiplier1 		, 0	, sinLat}});

		// Fills the longitude column from the altitude column: -sin(lon)cos(lat)(N+h) and
		// cos(lon)cos(lat)(N+h).
		jacobian.set(0, 1, -jacobian.get(1, 2)*multiplier2);
		jacobian.set(1, 1, jacobian.get(0, 2)*multiplier2);

		// in case the normalized jacobian form is requested
		if (normalize) {
			// With normalization, columns 0 and 1 become derivatives per meter north and east
			// instead of per radian.
			double xScale = -multiplier1;
			// cos(lat) is zero at the poles, so normalization there divides by zero and yields
			// non-finite entries.
			double yScale = cosLat*multiplier2;
			jacobian.multiplyColumn(0, 1/xScale); 
			jacobian.multiplyColumn(1, 1/yScale); 
		}

		return jacobian;
	}
	
	/**
	 * Converts the Wgs84 coordinate to the ECEF cartesian coordinates in meters 
	 * @return cartesian coordinates as array of X, Y and Z components 
	 */
	public double[] toEcEf() {
		// Computed once per instance; an unsynchronized race between threads only repeats the same
		// arithmetic.
		if (datumEcEf == null) {
			double cosLat = Math.cos(latitude); 
			double sinLat = Math.sin(latitude);
			double cosLon = Math.cos(longitude);
			double sinLon = Math.sin(longitude);
			
			// N, the prime vertical radius of curvature at this latitude: 6378137 m at the
			// equator.
			double primeVerticalRadius = EQUATORIAL_RADIUS / Math.sqrt(1 - ECCENTRICITY_SQUARED  * sinLat * sinLat);
			
			datumEcEf = new double[] {
				(primeVerticalRadius + altitude) * cosLat * cosLon,
				(primeVerticalRadius + altitude) * cosLat * sinLon,
				(primeVerticalRadius*(1 - ECCENTRICITY_SQUARED) + altitude) * sinLat};		
		}
		
		// Returns a copy so that callers, such as offset, can modify the array without corrupting
		// the cache.
		return new double[] { datumEcEf[0], datumEcEf[1], datumEcEf[2]};
	}
	
	
	
	/**
	 * Calculates the azimuth rotation angle in radians for one point to another on
	 * the Earth surface. Note that at the poles all azimuth rotation
	 * angles are valid.
	 * @param observationPoint start geographic point in WGS84 coordinates 
	 * @param targetPoint end geographic point in WGS84 coordinates
	 * @return An angle in radians of rotation between observationPoint and targetPoint 
	 * if observationPoint is considered as the center of the intrinsic clock face. 
	 * North direction is considered as rotation to the zero angle value.
	 */
	static public double getAzimuth(final Wgs84 observationPoint, final Wgs84 targetPoint) {
		if (observationPoint == null)
			throw new IllegalArgumentException("observationPoint");
		
		if (targetPoint == null)
			throw new IllegalArgumentException("targetPoint");
		
		double startLatitude = observationPoint.getLatitude();
		double endLatitude = targetPoint.getLatitude();

		// Δlambda is wrapped to [-π, π), so a difference across the ±π seam takes the short way.
		double Δlambda = Angles.wrapToPi(targetPoint.getLongitude() - observationPoint.getLongitude());
		
		// special case with same latitude between two points
		if (startLatitude == endLatitude)
			return (Δlambda > 0 ? 1 :3) * Math.PI/2;
		// Same meridian: due north (0) or due south (π).
		if (Δlambda == 0)
			return startLatitude < endLatitude ? 0 : Math.PI;
		
		double eccentricityFactor = (1 - ECCENTRICITY_SQUARED);
		double tanOfStart = Math.tan(startLatitude);
		double tanOfEnd = Math.tan(endLatitude);

		double numerator = Math.sin(Δlambda);
		double denominator;
		// special case with a start point on the equator
		// With a start latitude of zero, tanOfStart is zero and the general formula would divide
		// by it.
		if (startLatitude == 0) {
			denominator = eccentricityFactor*tanOfEnd;
		}
		else  {
			double Λ = (eccentricityFactor*tanOfEnd/tanOfStart + ECCENTRICITY_SQUARED*Math.sqrt((1 + eccentricityFactor*tanOfEnd*tanOfEnd)/(1 + eccentricityFactor*tanOfStart*tanOfStart)));
			denominator = (Λ - Math.cos(Δlambda)) * Math.sin(startLatitude);
		}
		
		// The numerator is the east component and the denominator the north one, so atan2 takes
		// the quadrant from both signs; negative angles are moved into [0, 2π).
		double azimuth = Math.atan2(numerator, denominator);
		if (azimuth < 0)
			azimuth += 2*Math.PI;
		
		return azimuth;
		
	}
	
	
	/**
	 * Creates geographic point with the given azimuth rotation angle and
	 * arc length from the starting point, at the given altitude.
	 * @param start start geographic point in WGS84 coordinates used as origin
	 * @param azimuth azimuth rotation angle in radians, north is zero
	 * @param arc arc length in meters
	 * @param altitude altitude of the created point
	 * @return created WGS84 point
	 */
	static public Wgs84 applyAzimuth(Wgs84 start, double azimuth, double arc, double altitude) {
		
		double cosPhi = Math.cos(start.latitude);
		double sinPhi = Math.sin(start.latitude);
		
		// N at the start latitude; the arc is turned into an angle on a sphere of that radius, so
		// long arcs are approximate.
		double primeVerticalRadius = EQUATORIAL_RADIUS/Math.sqrt(1 - ECCENTRICITY_SQUARED*sinPhi*sinPhi);
		
		double beta = arc/primeVerticalRadius;
		double cosBeta = Math.cos(beta);
		double sinBeta = Math.sin(beta);
		double cosAlpha = Math.cos(azimuth);
		double sinAlpha = Math.sin(azimuth);
		double phi2 = Math.asin(sinPhi*cosBeta + cosPhi*sinBeta*cosAlpha);
		// atan2 keeps the longitude change in the correct quadrant; the constructor wraps the
		// resulting longitude.
		double lambda2 = start.longitude + Math.atan2(sinAlpha*sinBeta*cosPhi, cosBeta - sinPhi*Math.sin(phi2));

		return new Wgs84(phi2, lambda2, altitude);
		
	}

	/**
	 * Creates geographic point with the given azimuth rotation angle and
	 * arc length from the starting point. Note that at the poles all azimuth rotation
	 * angles are valid.
	 * @param start start geographic point in WGS84 coordinates used as origin. Note: 
	 * a created point will remain not changed by the function and has the same altitude
	 * as the start point.
	 * @param azimuth An angle in radians of rotation between start and the created point 
	 * if start is considered as the center of the intrinsic clock face. 
	 * North direction is considered as rotation to the zero angle value.
	 * @param arc arc length in meters 
	 * @return created WGS84 point
	 */
	public static Wgs84 applyAzimuth(Wgs84 start, double azimuth, double arc) {
		return applyAzimuth(start, azimuth, arc, start.getAltitude());
	}

	
	/**
	 * Computes the nearest pair of geographic points with one point in the first list
	 * and another in the second list. The distance calculation method is exactly the 
	 * same as in the WGS84 distanceTo method. The algorithm is the simplest brute-force 
	 * method and has complexity of N*M
	 *  
	 * @param firstList probably not sorted list of geographic points
	 * @param secondList another not sorted list of geographic points
	 * @return a closest pair of geographic points found, where the first point is from the
	 * first list and the second point is from the second list. In case of no points in one 
	 * of the list one of the first or second point may be null; if both lists are empty
	 * the method returns a Pair with both null points  
	 * @see Wgs84#distanceTo(Location) 
	 */
	static public Pair<Wgs84, Wgs84> findNearest(Collection<Wgs84> firstList, Collection<Wgs84> secondList) {
		Wgs84 resultFirst = null;
		Wgs84 resultSecond = null;
		
		// Null collections are treated as empty, so the result is never null itself.
		if (firstList == null)
			firstList = Collections.emptyList();
		if (secondList == null)
			secondList = Collections.emptyList();

		
		int firstListSize = firstList.size();  
		int secondListSize = secondList.size();
		
		// With one side empty, the first element of the other side is returned, with no distance
		// comparison.
		if (firstListSize == 0 && secondListSize > 0) {
			resultSecond = secondList.iterator().next();
		}
		else if (firstListSize > 0 && secondListSize == 0){
			resultFirst = firstList.iterator().next();
		}
		else if (firstListSize > 0 && secondListSize > 0){
			// both lists are not empty
			double minimalDistanceSquared = Double.MAX_VALUE;
			for (Wgs84 first: firstList) {
				double[] firstDatum = first.toEcEf();
				for (Wgs84 second: secondList) {
					double[] secondDatum = second.toEcEf();
					// Squared chord distance in ECEF space is compared; the square root is not
					// needed for ordering, and ties keep the earliest pair.
					double distanceSqr =
						  Math.pow(firstDatum[0] - secondDatum[0], 2)
						+ Math.pow(firstDatum[1] - secondDatum[1], 2)
						+ Math.pow(firstDatum[2] - secondDatum[2], 2);
					if (distanceSqr < minimalDistanceSquared) {
						resultFirst = first;
						resultSecond = second;
						minimalDistanceSquared = distanceSqr;
					}
				}
			}
		}
		
		return new Pair<Wgs84, Wgs84>(resultFirst, resultSecond);
	}
	
	
	/**
	 * Moves relative to the end point by the fixed length and returns a new point 
	 * @param start Start point in WGS84 coordinate to calculate length and azimuth 
	 * rotation angle  
	 * @param end End point in WGS84 coordinate to calculate length and azimuth 
	 * rotation angle
	 * @param distance length of the movement
	 * @return new point as result of moving relative to the end point. Null in case of 
	 * any argument would be null  
	 */
	static public Wgs84 moveTowards(Wgs84 start, Wgs84 end, double distance) {
		if (start == null || end == null) 
			return null;
		
		Wgs84 result = null;

		double totalArc = start.distanceTo(end);
		
		// Points closer than 1 cm return a copy of end, which avoids dividing by a near-zero
		// distance.
		if (totalArc < 0.01) {
			result = new Wgs84(end.latitude,  end.longitude, end.altitude);
		} else {
			// Distance is in meters but the shift is applied to raw radian and meter components,
			// so it is linear in coordinates, not along the surface. For example, distance equal
			// to totalArc moves past end by one more start-to-end step.
			double ratio =  distance/totalArc;
			double geoPoint[] = new double[] {end.getLatitude(), end.getLongitude(), end.getAltitude()};
			// shift every component along the start-end direction
			for (int i = 0; i < DIMENSIONS; i++) {
				geoPoint[i] += ratio*(geoPoint[i] - start.get(i));
			}

			result = new Wgs84(geoPoint[0], geoPoint[1], geoPoint[2]);
		}
		
		return result;
	}

	
	/**
	 * Converts ECEF system coordinates into LLH (WGS 84) 
	 * @param crt ECEF cartesian coordinates. Could be an array of minimum 3 elements;
	 * other elements are ignored
	 * @return Geographic coordinate in WGS84 system with longitude and latitude in radians
	 * and altitude in meters 
	 */
	public static Wgs84 fromEcEf(double crt[]) {
		
		double longitude, latitude, altitude;
		// Convergence tolerance of the iteration, in radians.
		final double delta = 4.8481368110953605E-11;
		final int maxIterations = 1000;
		
		double polarAxisDistance = Math.hypot(crt[0], crt[1]); 
		// A point on the polar axis gets longitude 0; when crt[2] is also zero, signum gives
		// latitude 0.
		if (polarAxisDistance == 0) {
			latitude = Math.PI/2*Math.signum(crt[2]);
			longitude = 0;
			altitude = crt[2]*Math.sin(latitude) - Wgs84.EQUATORIAL_RADIUS*Math.sqrt(1 - ECCENTRICITY_SQUARED*Math.sin(latitude)*Math.sin(latitude));
		}
		else {
			
			// asin of |y|/s gives the reference angle; the branches below place longitude in [0,
			// 2π) before the constructor wraps it.
			double longMod = Math.abs(Math.asin(crt[1]/polarAxisDistance));
			
			if (crt[1] == 0) {
				longitude = (crt[0] > 0) ? 0 : Math.PI; 
			}
			else if (crt[0] > 0){ 
				longitude = (crt[1] > 0) ? longMod : 2*Math.PI - longMod; 
			}
			else {
				longitude = (crt[1] > 0) ? Math.PI - longMod: Math.PI + longMod;
			}
			
			// A point on the equatorial plane has a closed form: altitude is the radial distance
			// minus the equatorial radius.
			if (crt[2] == 0) {
				latitude = 0;
				altitude = polarAxisDistance - EQUATORIAL_RADIUS;
			}
			else {
				int count = 0;
				double sinBeta, value, nextValue = 0, latMod, root;
				double rho = Math.hypot(polarAxisDistance, crt[2]);
				double theta = Math.asin(crt[2]/rho);
				// Scale of the correction from geocentric latitude theta to geodetic latitude; it
				// shrinks as the point moves away from the centre.
				double ratio = EQUATORIAL_RADIUS*ECCENTRICITY_SQUARED/(2*rho);
				// fixed point iteration for the geodetic latitude correction
				do {
					// Guards against non-convergence; more than 1001 steps throw instead of
					// looping forever.
					if (count > maxIterations)
						throw new ArithmeticException("Cannot find fixed point of the transform.");
					count++;
					value = nextValue;
					latMod = theta + value;
					sinBeta = Math.sin(latMod);
					root = Math.sqrt(1 - ECCENTRICITY_SQUARED*sinBeta*sinBeta);
					nextValue = Math.asin(ratio*Math.sin(2*latMod)/root);
				} while (Math.abs(nextValue - value) >= delta);
				
				latitude = latMod;
				// Altitude from the projection onto the ellipsoid normal; sinBeta and root come
				// from the last iteration.
				altitude = polarAxisDistance*Math.cos(latitude) + crt[2]*sinBeta - EQUATORIAL_RADIUS*root;

			}
			
		}
		
		return new Wgs84(latitude, longitude, altitude);
	}
	
	/* 
	 * Abstract overrides
	 */
	
	@Override
	public Location.Factory<Wgs84> getFactory() {
		return FACTORY;
	}


	@Override
	public int dimensions() {
		return DIMENSIONS;
	}


	@Override
	public double get(int dimension) {
		
		switch (dimension) {
		case 0: return latitude;
		case 1: return longitude;
		case 2: return altitude;
		default: throw new IllegalArgumentException("dimension");
		}
	}


	/**
	 * Returns the units of latitude, longitude (radians per meter) and altitude (meters) 
	 */
	@Override
	public double[] getUnits() {
		return new double[] {
				METER_ARC,
				METER_ARC,
				1};
	}


	@Override
	public double[] getComponents() {
		return new double[] {latitude, longitude, altitude};
	}


	@Override
	public Wgs84 offset(double deviationX, double deviationY, double deviationZ) {
		
		double[] datum = toEcEf();
		
		// X is east and Y is north: after normalization, column 0 is the north unit and column 1
		// is the east unit, hence the swap.
		double[] dif = new double[] {deviationY, deviationX, deviationZ};
		
		Matrix jacobian = jacobian(true);
		// First-order linear step in ECEF; it is exact only for small offsets.
		Matrix derivative = jacobian.multiply(Matrix.createColumn(dif));

		// now offset input point
		for (int i = 0; i < DIMENSIONS; i++)
			datum[i] += derivative.get(i, 0);
		
		return fromEcEf(datum);
	}


	@Override
	public double distanceTo(Location<Wgs84> other) {
		if (other == null) {
			throw new IllegalArgumentException("target");
		}
		// Only Wgs84 targets are accepted, because the distance is the straight-line ECEF chord
		// between two Wgs84 points.
		if (!(other instanceof Wgs84)) {
			throw new IllegalArgumentException(String.format("The given target Location is unacceptable type %s different from the %s", other.getClass().getName(), Wgs84.class.getName()));
		}
			
		Wgs84 targetLocation = (Wgs84)other;
		
		double[] pointDatum = this.toEcEf();
		double[] targetDatum = targetLocation.toEcEf();
		
		double distanceSquare = 
				  (pointDatum[0] - targetDatum[0]) * (pointDatum[0] - targetDatum[0])
				+ (pointDatum[1] - targetDatum[1]) * (pointDatum[1] - targetDatum[1])
				+ (pointDatum[2] - targetDatum[2]) * (pointDatum[2] - targetDatum[2]);
		
		return Math.sqrt(distanceSquare);
	}


	@Override
	public String toString() {
		return String.format("<WGS84>( %s%s, %s%s, %02.02f )",
				(Math.signum(latitude) < 0) ? "S" : "N", CoordinatesFormat.toSexagesimal(latitude, null),
				(Math.signum(longitude) < 0) ? "W" : "E", CoordinatesFormat.toSexagesimal(longitude, null),
				altitude);
	}


	@Override
	public boolean equals(Object other) {
		if (this == other)
			   return true;
			if (other == null)
			   return false;
			// Exact double comparison of the wrapped components, consistent with hashCode, which
			// adds 0.0 so that -0.0 and 0.0 hash alike.
			if (other instanceof Wgs84) { 
				Wgs84 that = (Wgs84) other;
				if (this.getLatitude() == that.getLatitude() 
						&& this.getLongitude() == that.getLongitude() 
						&& this.getAltitude() == that.getAltitude()) {
					return true;
				}
			}
			return false;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		  int result = 17;
		   result = prime * result + Double.hashCode(latitude + 0.0);
		   result = prime * result + Double.hashCode(longitude + 0.0);
		   result = prime * result + Double.hashCode(altitude + 0.0);
		   return result;
	}
	
}
