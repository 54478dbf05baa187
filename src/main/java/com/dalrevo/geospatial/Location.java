package com.dalrevo.geospatial;

public interface Location<L extends Location<L>> {

	/**
	 * Component indices for get(int) and getComponents().
	 */
	public static final int X = 0;
	public static final int Y = 1;
	public static final int Z = 2;

	Factory<L> getFactory();

	/**
	 * Location dimensions. For example, this returns 3 for spatial locations
	 * and 2 for plane locations.
	 */
	int dimensions();

	/**
	 * Table of unit sizes along each dimension. The array length should be
	 * equal to {@code dimensions()}. The first component is the unit length in
	 * kilometers, the second component is the unit height in kilometers. Other
	 * components are unit lengths in arbitrary units.
	 */
	double[] getUnits();

	/**
	 * Return location component |index|. Returns NaN if the current location
	 * has less than |index + 1| dimension.
	 */
	double get(int index);

	/**
	 * Return components of the current location. Components have units, which
	 * can be obtained via {@code getUnits()} method.
	 */
	double[] getComponents();

	/**
	 * Compute new location which is at distance {@code dx, dy, dz} from this
	 * location. The Location must have 2 or, respectively, 3 dimensions.
	 */
	Location<L> offset(double dx, double dy, double dz);

	/**
	 * Compute distance between this {@code Location} and |other| {@code
	 * Location}. Defined as square root of sum of squares of difference of
	 * location components. The resulting distance is reported in meters, or any
	 * other units in which the location coordinates are given.
	 */
	double distanceTo(Location<L> other);

	/**
	 * Interface for objects that can produce {@code Location} instances.
	 */
	public static interface Factory<T extends Location<T>> {

		/**
		 * Create new {@code Location} with given |components|.
		 */
		T newLocation(double[] components);
	}
}
