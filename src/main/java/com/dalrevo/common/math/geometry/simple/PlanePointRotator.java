package com.dalrevo.common.math.geometry.simple;

import com.dalrevo.common.math.Angles;

public class PlanePointRotator {
	
	public final double rotationAngle;
	public final boolean hasNoRotation;
	
	private final double cosPhi;
	private final double sinPhi;
	
	public PlanePointRotator(double rotationAngle) {
		super();
		
		// After wrapping the angle lies in [0, 2π], so the no-rotation test compares only against
		// those two values.
		this.rotationAngle = Angles.wrapTo2Pi(rotationAngle);
		
		this.hasNoRotation =
			this.rotationAngle == 0.d || this.rotationAngle == 2 * Math.PI;
		
		// Exact 1 and 0 are used for the identity angle so that rounding from cos and sin does not
		// move points.
		this.cosPhi = hasNoRotation ? 1.d : Math.cos(this.rotationAngle);
		this.sinPhi = hasNoRotation ? 0.d : Math.sin(this.rotationAngle);
		
	}
	
	/**
	 * Rotates point on plane by the rotation angle.
	 * 
	 * @param point Point on plane to rotate.
	 * @param clockwise Indicates whether rotation should be performed
	 *        clockwise or counterclockwise.
	 *        
	 * @return Rotated point, <code>null</code> if <code>point</code> is
	 *         <code>null</code>, or <code>point</code> itself if it equals
	 *         (0, 0) or if rotation angle is set to 0.
	 * 
	 */
	public PlanePoint rotate(PlanePoint point, boolean clockwise) {
		
		// PlanePoint is immutable, so the same instance can be returned.
		if(hasNoRotation || point == null || (point.x == 0.d && point.y == 0.d)) {
			return point;
		}
		
		// Rotation map takes (x, y) to (x cos(phi) + (+/-) y sin(phi),
		// (-/+) x sin(phi) + y cos(phi)).
		// Signs in parentheses depend on rotation direction: the first ones
		// are for clockwise rotation, the second ones for counterclockwise.
		return new PlanePoint(
				point.x*cosPhi + (clockwise ? 1.f : -1.f)*point.y*sinPhi,
				(clockwise ? -1.f: 1.f)*point.x*sinPhi + point.y*cosPhi);
		
	}
	
}
