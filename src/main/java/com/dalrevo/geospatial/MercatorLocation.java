package com.dalrevo.geospatial;

import com.dalrevo.common.math.Matrix;

/**
 * Location in rectangular coordinates of the Mercator plane. The class also
 * holds flight altitude.
 */
public class MercatorLocation {

	/**
	 * Easting and northing are fixed after construction; only altitude can change.
	 */
	public  MercatorLocation(final double easting, final double northing, final double altitude) {
		this.easting = easting;
		this.northing = northing;
		this.altitude = altitude;
	}

	/**
	 * Return easting of current location.
	 */
	public double getEasting() {
		return easting;
	}

	/**
	 * Return northing of current location.
	 */
	public double getNorthing() {
		return northing;
	}

	/**
	 * Return altitude of current location.
	 */
	public double getAltitude() {
		return altitude;
	}

	/**
	 * Return easting (east coordinate), northing (north coordinate) and altitude as a vector
	 */
	public Matrix toVector3d() {
		// Column vector in the order easting, northing, altitude.
		return Matrix.createColumn(new double[]{easting, northing, altitude});
	}

	/**
	 * Return easting (east coordinate), northing (north coordinate) as a vector
	 */
	public Matrix toVector2d() {
		return Matrix.createColumn(new double[]{easting, northing});
	}

	public void setAltitude(final double altitude) {
		this.altitude = altitude;
	}

	private final double easting;

	private final double northing;

	private double altitude;
}
