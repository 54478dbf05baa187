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
	 * @param row The row number of the point in the raster image.
	 * Its row number is specified from the 1st row of the raster pixels array.
	 *
	 * @param column The column number of image coordinate.
	 * Its column number is specified from the 1st column of the raster pixels array.
	 *
	 * @return Returns {@code true} if the specified point is included in the raster image; otherwise, {@code false}.
	 */
	public boolean isImage(double row, double column);

	/**
	 * Determines if the specified point is included in the raster image.
	 *
	 * @param east The eastern coordinate of the point.
	 * @param north The northing coordinate of the point.
	 *
	 * @return Returns {@code true} if the specified point is included in the raster image; otherwise, {@code false}.
	 */
	boolean isPreimage(double east, double north);

	/**
	 * Gets the image coordinates for the specified earth-based (world) coordinates.
	 * 
	 * @param east Eastern component of the coordinates.
	 * @param north Northing component of the coordinates.
	 * @return Component of the image coordinates.
	 */
	public double[] project(double east, double north);

	/**
	 * Calculates the earth-based (world) coordinates for the specified image coordinates.
	 * 
	 * @param row Row component of the image coordinates.
	 * @param column Column component of the image coordinates.
	 * @return Eastern and northing component of the coordinates.
	 */
	public double[] inverse(double row, double column);

	/**
	 * Returns the scale factor of the projection at the given image coordinates.
	 */
	public double scale(double row, double column);
	
	/**
	 * Returns true when the projection keeps angles locally, so its scale at a point is the same
	 * in every direction.
	 */
	public boolean isConformal();
}
