package com.dalrevo.common.math.geometry;

import com.dalrevo.common.math.Matrix;

/**
 * Interface for all geometric shapes. These also include single points, vectors etc.
 *
 */
public interface PointsSet {
	
	/**
	 * Returns dimension of space considered set lives in.
	 * @return
	 */
	int spaceDimension();
	
	/**
	 * Apply transform for the set considered. 
	 * @param transform A matrix of appropriate dimensions. 
	 * @return Transformed set.
	 * @throws IllegalArgumentException if transform supplied is not valid for this set. 
	 */
	PointsSet applyTransform(final Matrix transform);
	
	/**
	 * The affine transform is a square matrix of size spaceDimension()+1 acting on [p; 1]. Its
	 * last row must be (0, ..., 0, 1), or the implementations here throw IllegalArgumentException.
	 */
	PointsSet applyAffineTransform(final Matrix affineTransform);
	
	/**
	 * Translates the set considered.
	 * @param vector Translation vector radius-vector.
	 * @return Translated set.
	 * @throws IllegalArgumentException If translation vector is invalid. 
	 */
	PointsSet translate(final Matrix vector);
	
	/**
	 * Volume measure of set considered.
	 * @return
	 */
	double measure();
}
