package com.dalrevo.geospatial;

/**
 * Implementation of usual Mercator conformal map projection of WGS84 
 * coordinates (in radians) into planar coordinates (in meters).
 * 
 * <p>Note that this system does not take into account the non-sphericity
 * of the Earth, that's why scale of this projection is depending on latitude
 * and a point should be explicitly set to obtain an actual scale. Meanwhile, 
 * this projection doesn't support points with latitude more than 85 degrees, 
 * defining projection procedure to be empty for these values. 
 */
public final class SphericalMercator implements Projection {
	
	/**
	 * A radius of Earth used in this projection (in meters).
	 */
	public static final double RADIUS = 6378137.0;
	
	/**
	 * A maximal abscissa value for this projection (in meters).
	 */
	private static final double MAX_ABSCISSA = 2.0037508342789244E07;
	
	/**
	 * A maximal ordinate value for this projection (in meters).
	 */
	private static final double MAX_ORDINATE = 1.9971868880408555E07;
	
	/**
	 * A maximal latitude value for this projection (in radians).
	 */
	public static final double MAX_LATITUDE = Math.toRadians(85.0);
	
	/**
	 * A maximal longitude value for this projection (in radians).
	 */
	public static final double MAX_LONGITUDE = Math.toRadians(180.0);
	
	/**
	 * An unique instance of SphericalMercator.
	 */
	private static final SphericalMercator INSTANCE;
	
	/*
	 * Initialization of unique instance.
	 */
	static {
		// The single instance is built eagerly when the class loads, and getInstance always
		// returns it.
		INSTANCE = new SphericalMercator();
	}
	
	/**
	 * A private constructor of unique instance. 
	 */
	private SphericalMercator() {}
	
	@Override
	public double[] getImageBounds() {
		// The bounds are ordered as minimum abscissa, minimum ordinate, maximum abscissa, maximum
		// ordinate. A new array is built on every call, so callers may change it freely.
		return new double[] {
				-MAX_ABSCISSA, -MAX_ORDINATE, 
				MAX_ABSCISSA, MAX_ORDINATE };
	}
	
	@Override
	public boolean isImage(final double abscissa, final double ordinate) {
		return (Math.abs(abscissa) <= MAX_ABSCISSA) && 
				(Math.abs(ordinate) <= MAX_ORDINATE);
	}
	
	@Override
	public boolean isPreimage(final double latitude, final double longitude) {
		return (Math.abs(latitude) <= MAX_LATITUDE) && 
				(Math.abs(longitude) <= MAX_LONGITUDE);
	}

	@Override
	public double[] project(final double latitude, final double longitude) {
		if (!isPreimage(latitude, longitude)) {
			// Points outside the supported latitude or longitude range yield null instead of a
			// clamped image.
			return null;
		}
		final double[] retImage = new double[2];
		retImage[0] = RADIUS * longitude;
		// This is the standard Mercator ordinate, ln(tan(pi/4 + lat/2)). At the equator it is 0,
		// and it grows without bound toward the poles, which is why latitude is capped.
		retImage[1] = RADIUS * Math.log(Math.tan((Math.PI / 4.0) + (latitude / 2.0)));
		return retImage;
	}

	@Override
	public double[] inverse(final double abscissa, final double ordinate) {
		if (!isImage(abscissa, ordinate)) {
			return null;
		}
		final double[] retPreimage = new double[2];
		// This is the inverse of the ordinate formula: an ordinate of 0 gives a latitude of 0.
		retPreimage[0] = 2.0 * (Math.atan(Math.exp(ordinate / RADIUS)) - (Math.PI / 4.0));
		retPreimage[1] = abscissa / RADIUS;
		return retPreimage;
	}

	@Override
	public double scale(final double latitude, final double longitude) 
			throws IllegalArgumentException{
		if (!isPreimage(latitude, longitude)) {
			// Out-of-range points give a scale of 0, not an exception, despite the throws clause.
			return 0.0;
		}
		// The scale is the secant of latitude. For example, at 60 degrees it is 2, so distances
		// appear twice as long.
		return 1 / Math.cos(latitude);
	}
	
	@Override
	public boolean isConformal() {
		return true;
	}

	/**
	 * Returns an unique instance of SphericalMercator class. 
	 * 
	 * @return an unique instance of SphericalMercator class.
	 */
	public static SphericalMercator getInstance() {
		return INSTANCE;
	}

}
