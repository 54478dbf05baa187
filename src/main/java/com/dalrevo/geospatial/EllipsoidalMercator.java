/*
 * Projects latitude and longitude, in radians, onto the Mercator plane in meters, using the WGS 84
 * ellipsoid radius and eccentricity. Forward projection is closed-form; inverse finds latitude by
 * Newton iteration on latitudeToNorthing. Points outside the latitude limit of ±85° or outside the
 * plane bounds give null from project and inverse, and 0 from scale. The single shared instance
 * holds no state.
 */
package com.dalrevo.geospatial;

/**
 * The Mercator projection on the ellipsoid.
 */
public final class EllipsoidalMercator implements Projection {

	// Size variables
	private static final double MAX_ABSCISSA = 20037508.342789244;
	/**
	 * MAX_ABSCISSA equals RADIUS·π, the easting of longitude 180°.
	 */
	private static final double MAX_ORDINATE = 19929239.113379143;

	// Ellipsoid properties
	private static final double RADIUS = 6378137.0;
	private static final double ECCENTRICITY = 0.081819190842622;

	private static final double MAX_LATITUDE = Math.toRadians(85);
	private static final double MAX_LONGITUDE = Math.toRadians(180);

	// Cached instance
	private static final EllipsoidalMercator INSTANCE = new EllipsoidalMercator();

	private EllipsoidalMercator() {
	}

	@Override
	public double[] getImageBounds() {
		return new double[] {
			-MAX_ABSCISSA, -MAX_ORDINATE, MAX_ABSCISSA, MAX_ORDINATE
		};
	}

	@Override
	public boolean isImage(double abscissa, double ordinate) {
		return (Math.abs(abscissa) <= MAX_ABSCISSA) &&
			(Math.abs(ordinate) <= MAX_ORDINATE);
	}

	@Override
	public boolean isPreimage(double latitude, double longitude) {
		return (Math.abs(latitude) <= MAX_LATITUDE) &&
			(Math.abs(longitude) <= MAX_LONGITUDE);
	}

	@Override
	public double[] project(double latitude, double longitude) {
		if (!isPreimage(latitude, longitude))
			return null;

		// The product e·sinφ that latitudeToNorthing expects as its second argument.
		double sine = ECCENTRICITY * Math.sin(latitude);
		return new double[] {
			RADIUS * longitude,
			latitudeToNorthing(latitude, sine)
		};
	}

	@Override
	public double[] inverse(double abscissa, double ordinate) {
		if (!isImage(abscissa, ordinate))
			return null;

		// Perform fixed point iteration to find inverse.
		double convergence = 4.8481368110953605e-11; // 1e-5 arcseconds in radians.
		int maxIterations = 100;
		int i;

		double currentLatitude = 0;
		double currentNorthing = 0;
		// The derivative of northing at latitude 0, where cos is 1 and sinφ is 0; it seeds the
		// first step from the equator.
		double currentDerivative = RADIUS * (1 - ECCENTRICITY * ECCENTRICITY);
		for (i = 0; i < maxIterations; i++) {

			// Newton step: the northing error is divided by dNorthing/dLatitude.
			double nextLatitude = currentLatitude +
				(ordinate - currentNorthing) / currentDerivative;

			// Clamping keeps each iterate inside the projection's latitude range, so
			// latitudeToNorthing never sees latitudes near ±90°.
			if(nextLatitude > MAX_LATITUDE) {
				nextLatitude = MAX_LATITUDE;
			} else if(nextLatitude < -MAX_LATITUDE) {
				nextLatitude = -MAX_LATITUDE;
			}

			// On convergence the loop exits with currentLatitude holding the previous iterate,
			// which is within 1e-5 arcseconds of the next one.
			if(Math.abs(nextLatitude - currentLatitude) <= convergence) {
				break;
			}

			currentLatitude = nextLatitude;
			double sine = ECCENTRICITY * Math.sin(currentLatitude);
			currentNorthing = latitudeToNorthing(currentLatitude, sine);
			currentDerivative = (RADIUS * (1 - ECCENTRICITY * ECCENTRICITY)) /
				((1 - sine * sine) * Math.cos(currentLatitude));
		}

		// i reaches maxIterations only when no break occurred.
		if (i == maxIterations) {
			throw new ArithmeticException(
				"Could not find inverse within given number of iterations.");
		}

		// Longitude is linear in easting, so it needs no iteration.
		return new double[] {
			currentLatitude,
			abscissa / RADIUS
		};
	}

	@Override
	public double scale(double latitude, double longitude) {
		if (!isPreimage(latitude, longitude))
			return 0;

		double sine = Math.sin(latitude);
		// Scale factor sqrt(1−e²sin²φ)/cosφ; it is 1 at the equator and grows toward the poles.
		return Math.sqrt(1 - ECCENTRICITY * ECCENTRICITY * sine * sine) / Math.cos(latitude);
	}

	@Override
	public boolean isConformal() {
		return true;
	}

	private static double latitudeToNorthing(double latitude, double sine) {
		return RADIUS * Math.log(Math.tan(Math.PI / 4 + latitude / 2) *
			Math.pow((1 - sine) / (1 + sine), ECCENTRICITY / 2));
	}

	public static EllipsoidalMercator getInstance() {
		return INSTANCE;
	}

}
