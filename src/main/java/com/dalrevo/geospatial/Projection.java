package com.dalrevo.geospatial;

/**
 * Abstract base class and interface definition for projection of one coordinate space on
 * another with particular dimensionality.
 */
public interface Projection {

	/**
	 * Returns the coordinates of the boundary points of the raster image
	 * @return Returns an array with the coordinates of corner points of the raster image
	 * in the following sequence: upper left, upper right, lower left, lower right.
	 * The coordinates of every point are specified by an array with a length of 2.
	 */
	public double[] getImageBounds();
	
	/**
	 * Determines if the specified point is included in the raster image.
	 *
	 * @param abscissa The abscissa of the point in the raster image.
	 *
	 * @param ordinate The ordinate of the point in the raster image.
	 *
	 * @return Returns {@code true} if the specified point is included in the raster image; otherwise, {@code false}.
	 */
	public boolean isImage(double abscissa, double ordinate);

	/**
	 * Determines if the specified point is included in the raster image.
	 *
	 * @param latitude The latitude of the point.
	 * @param longitude The longitude of the point.
	 *
	 * @return Returns {@code true} if the specified point is included in the raster image; otherwise, {@code false}.
	 */
	boolean isPreimage(double latitude, double longitude);

	/**
	 * Gets the image coordinates for the specified earth-based (world) coordinates.
	 * 
	 * @param latitude Latitude component of the coordinates.
	 * @param longitude Longitude component of the coordinates.
	 * @return Component of the image coordinates.
	 */
	public double[] project(double latitude, double longitude);

	/**
	 * Calculates the earth-based (world) coordinates for the specified image coordinates.
	 * 
	 * @param abscissa Abscissa component of the image coordinates.
	 * @param ordinate Ordinate component of the image coordinates.
	 * @return Latitude and longitude component of the coordinates.
	 */
	public double[] inverse(double abscissa, double ordinate);

	/**
	 * Returns the scale factor of the projection at the given earth-based coordinates.
	 */
	public double scale(double latitude, double longitude);
	
	/**
	 * Returns true when the projection keeps angles locally, so its scale at a point is the same
	 * in every direction.
	 */
	public boolean isConformal();
}
