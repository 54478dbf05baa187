/*
 * Immutable quaternion: x, y and z are the vector part and w the scalar part, and every operation
 * returns a new instance. fromAxisAndAngle and rotation build rotation quaternions, and rotate
 * applies one to a three-component Vector as q times v times conjugate(q).
 */
package com.dalrevo.common.math;

/**
 * Quaternion used to represent rotations in 3-dimensional space.
 */
public class Quaternion {
	public final double x, y, z, w;

	public Quaternion() {
		this.z = 0;
		this.y = 0;
		this.x = 0;
		w = 1;
	}

	public Quaternion(double x, double y, double z, double w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	public Quaternion normalize() {
   	    double len = Math.sqrt(x*x + y*y + z*z + w*w);
		return new Quaternion(x / len, y / len, z / len, w / len);
	}

	public static Quaternion fromAxisAndAngle(Vector axis, double angle) {
		axis = axis.divide(axis.getLength());
		// A quaternion turns vectors by twice its half-angle, so an angle of Pi gives w =
		// cos(Pi/2) = 0.
		angle /= 2.0;
		double sina = Math.sin(angle);
		return new Quaternion(
				axis.getComponent(0) * sina,
				axis.getComponent(1) * sina,
				axis.getComponent(2) * sina,
				Math.cos(angle)
		);
	}

	public static Quaternion rotation(Vector from, Vector to, Vector axisOnFailure) {
		double dot = from.scalarProduct(to);
		if (dot < -1.0)
			dot = -1.0;
		else if (dot > 1.0)
			dot = 1.0;
		// x, y and z together are the cross product from × to, which serves as the rotation axis.
		double x = from.getComponent(1) * to.getComponent(2) - from.getComponent(2) * to.getComponent(1);
		double y = from.getComponent(2) * to.getComponent(0) - from.getComponent(0) * to.getComponent(2);
		double z = from.getComponent(0) * to.getComponent(1) - from.getComponent(1) * to.getComponent(0);
		double len;
		// A near-zero cross product means the vectors are parallel; when they point the same way
		// the identity quaternion is returned.
		if (x * x + y * y + z * z < 10e-6f)
		{
			if (dot > 0)
				return new Quaternion();
			// opposite vectors: rotate by Pi around an axis orthogonal to "from"
			if (axisOnFailure == null)
			{
				x = 0;
				y = from.getComponent(2);
				z = -from.getComponent(1); // that is, cross (from, 1,0,0)
				len = Math.sqrt(from.getComponent(2) * from.getComponent(2)
						+ from.getComponent(1) * from.getComponent(1));
				if (len < 0.1) {
					x = -from.getComponent(2); // that is, cross (from, 0,1,0)
					y = 0;
					z = from.getComponent(0);
					len = Math.sqrt(from.getComponent(2) * from.getComponent(2)
							+ from.getComponent(0) * from.getComponent(0));
				}
			}
			else
			{
				x = axisOnFailure.getComponent(0);
				y = axisOnFailure.getComponent(1);
				z = axisOnFailure.getComponent(2);
				len = axisOnFailure.getLength();
			}
			len = 1 / len;
			// A zero w with a unit axis is a half-turn, by Pi, about that axis.
			return new Quaternion(len*x, len*y, len*z, 0);
		}
		// With unit inputs, normalizing (from × to, 1 + dot) halves the angle; for example,
		// (1,0,0) to (0,1,0) gives (0, 0, 0.707, 0.707), a quarter turn about z.
		return new Quaternion(x, y, z, 1.0 + dot).normalize();
	}

	public Quaternion conjugate() {
		return new Quaternion(-x, -y, -z, w);
	}

	public Quaternion multiply(Quaternion q) {
		return new Quaternion(
				 x * q.w + y * q.z - z * q.y + w * q.x,
				-x * q.z + y * q.w + z * q.x + w * q.y,
				 x * q.y - y * q.x + z * q.w + w * q.z,
				-x * q.x - y * q.y - z * q.z + w * q.w
			);
	}

	public Vector rotate(Vector vertex) {
		  Quaternion vq = new Quaternion(
				      vertex.getComponent(0),
					  vertex.getComponent(1),
					  vertex.getComponent(2), 0);
		  Quaternion q = this.multiply(vq);
		  q = q.multiply(this.conjugate());
		  // The scalar part of the product is dropped.
		  return new Vector(q.x, q.y, q.z);
	}
}
