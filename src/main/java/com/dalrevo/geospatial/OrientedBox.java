package com.dalrevo.geospatial;

import com.dalrevo.common.util.Preconditions;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Representation of the oriented in space box in given geographical grid.
 *
 * The class is implemented as immutable and thread safe.
 */
public class OrientedBox<L extends Location<L>> {

	/**
	 * The default starting dimension for geographical space.
	 */
	private final static int DIMENSION = 3;

	public enum ExpansionMode {
		/** Expand in meters */
		METERS,

		/** Expand in percent of own 1D, 2D or 3D volume */
		PERCENT
	}

	//---------------------------------------------------------------------------------------
	//region Fields
	//---------------------------------------------------------------------------------------

	/**
	 * Instance of the object factory for given geographical grid.
	 */
	private final Location.Factory<L> locationFactory;

	private final double[] minimalEdgeLengths;

	protected final int spaceDimension;

	protected final L leastCorner;

	protected final double[] leastComponents;

	protected final L greatestCorner;

	protected final double[] greatestComponents;

	private L center;
	//endregion Fields

	//---------------------------------------------------------------------------------------
	//region Constructors
	//---------------------------------------------------------------------------------------

	public OrientedBox(Location<L> corner, double[] dimensions) {
		// A null corner or dimensions array, or an empty array, is rejected before any field is
		// set.
		if (corner == null || dimensions == null || dimensions.length == 0) {
			throw new IllegalArgumentException("Both arguments must be not null; the dimensions array must be not empty.");
		} else if (dimensions.length < 2) {
			throw new IllegalArgumentException("The size of the array of dimensions must be no least than 2.");
		}

		// Only the first three entries of dimensions are used; extra entries are ignored, and a
		// 2-element array gives a planar box whose third components are forced to zero below.
		spaceDimension = Math.min(DIMENSION, dimensions.length);

		// The corner's component array is modified in place below, so it must hold at least three
		// entries for the loop to stay in range.
		leastComponents = corner.getComponents();
		greatestComponents = new double[DIMENSION];
		for (int i = 0; i < DIMENSION; i++) {
			if (i < spaceDimension) {
				double dimension = dimensions[i];
				// A negative dimension places the given corner at the greatest side: corner 10
				// with dimension -4 gives least 6 and greatest 10, so least never exceeds greatest
				// on any used axis.
				if (dimension >= 0) {
					greatestComponents[i] = leastComponents[i] + dimension;
				} else {
					greatestComponents[i] = leastComponents[i];
					leastComponents[i] += dimension;
				}
			} else {
				leastComponents[i] = 0;
				greatestComponents[i] = 0;
			}
		}

		this.locationFactory = corner.getFactory();
		// The collapse threshold per axis is one tenth of the corner's unit size; for a unit of
		// 0.5 the minimal edge is 0.05.
		minimalEdgeLengths = corner.getUnits();
		for (int i = 0; i < minimalEdgeLengths.length; i++) {
			minimalEdgeLengths[i] *= 0.1;  // one tenth of units
		}

		leastCorner = this.locationFactory.newLocation(leastComponents);
		greatestCorner = this.locationFactory.newLocation(greatestComponents);
	}

	/**
	 * The corners are stored as given and are not reordered, so callers must pass least below or
	 * equal to greatest on each axis for measure, overlaps and encloses to behave.
	 */
	public OrientedBox(L least, L greatest) {
		if (least == null || greatest == null) {
			throw new IllegalArgumentException("Both corners must be non-null locations.");
		}

		// This constructor always treats the box as three-dimensional, even when a factory method
		// built it from two-component arrays.
		spaceDimension = DIMENSION;

		locationFactory = least.getFactory();
		minimalEdgeLengths = least.getUnits();
		for (int i = 0; i < minimalEdgeLengths.length; i++) {
			minimalEdgeLengths[i] *= 0.1;  // one tenth of units
		}

		leastCorner = least;
		leastComponents = leastCorner.getComponents();
		greatestCorner = greatest;
		greatestComponents = greatestCorner.getComponents();
	}

	//endregion Constructors

	//---------------------------------------------------------------------------------------
	//region Properties
	//---------------------------------------------------------------------------------------

	/**
	 * Gets the location of the first top left corner of the bounding box.
	 *
	 * The class is immutable; so, the method returns new location each times.
	 *
	 * @return A new {@link com.dalrevo.geospatial.Location} instance for given coordinates.
	 */
	public L leastCoordinates() {
		return locationFactory.newLocation(leastComponents);
	}

	/**
	 * Gets the location of bottom right corner of the bounding box.
	 *
	 * The class is immutable; so, the method returns new location each times.
	 *
	 * @return A new {@link com.dalrevo.geospatial.Location} instance for given coordinates.
	 */
	public L greatestCoordinates() {
		return locationFactory.newLocation(greatestComponents);
	}

	/**
	 * Gets the center coordinate of the box.
	 *
	 * The location is created on the first call and cached afterwards.
	 *
	 * @return A {@link com.dalrevo.geospatial.Location} instance for the center coordinates.
	 */
	public L centerCoordinates() {
		// The center is computed lazily without synchronization; concurrent first calls may each
		// build a location, but all hold the same components.
		if (null == center) {
			double[] centerComponents = new double[spaceDimension];
			for (int i = 0; i < spaceDimension; i++) {
				// Midpoint written as least plus half the span: least 2 and greatest 8 give 2 + 6
				// * 0.5 = 5.
				centerComponents[i] = leastComponents[i] + (greatestComponents[i] - leastComponents[i]) * 0.5;
			}

			center = locationFactory.newLocation(centerComponents);
		}

		return center;
	}

	/**
	 * Gets the dimension (width, height, depth) of the box on given dimension axis.
	 *
	 * @param dimensionIndex Index of the dimension axis. Must be greater then or equal to zero.
	 * @return Dimension of the box on given axis.
	 *
	 * @throws IndexOutOfBoundsException Occurs if {@code dimensionIndex} value is not in range
	 * from zero through box dimension minus one.
	 */
	public double dimension(int dimensionIndex) throws IndexOutOfBoundsException {
		// The bound is the stored component array length, not spaceDimension, so a planar box
		// still answers for axis 2 with a zero extent.
		if (dimensionIndex < 0 || dimensionIndex >= leastComponents.length) {
			throw new IndexOutOfBoundsException("Dimension index must be in range from zero through box dimension minus one.");
		} else {
			return greatestComponents[dimensionIndex] - leastComponents[dimensionIndex];
		}
	}

	/**
	 * Product of the edge lengths on the first dimension axes: edges 4, 5 and 2 give 4 for
	 * dimension 1, 20 for 2 and 40 for 3.
	 */
	public double measure(int dimension) {
		if (dimension < 1 || dimension > spaceDimension) {
			throw new IllegalArgumentException("The specified dimension cannot be less then 1 and greater than the number of dimension used for the definition");
		} else {
			double result = 1.0;

			for (int i = 0; i < dimension; i++) {
				result *= (greatestComponents[i] - leastComponents[i]);
			}

			return result;
		}
	}

	/**
	 * Calculates the measure of the box (area, volume, etc, depending on the box dimension).
	 *
	 * @return Double value that represents the measure of the box (area, volume, etc, depending on the box dimension).
	 */
	public double measure() {
		return measure(spaceDimension);
	}

	/**
	 * Determines, whether this box has no area on the plane or no volume.
	 *
	 * @return Returns {@code true} if the edge of the box at least on one dimension is less than minimal edge length.
	 */
	public boolean isCollapsed() {
		// An edge shorter than one tenth of its axis unit counts as collapsed, so a box can be
		// collapsed while its measure is still above zero.
		for (int i = 0; i < spaceDimension; i++) {
			if (greatestComponents[i] - leastComponents[i] < minimalEdgeLengths[i]) {
				return true;
			}
		}

		return false;
	}

	//endregion Properties

	//---------------------------------------------------------------------------------------
	//region Factory methods
	//---------------------------------------------------------------------------------------

	/**
	 * Find coordinate box that cover the specified list of locations.
	 * @param locations A list of locations for covering; {@code null} elements are skipped. Represents in the calculation as raw points.
	 * @param minEdgeLength Minimum edge length.
	 * @param modularShift Modular shift for the specifies geographical grid.
	 * @param <T> The geographical groups for the locations in the list.
	 *
	 * @return Covering box for specified list of locations.
	 *
	 * @throws IllegalArgumentException Occurs if the list of location is null or empty; or the list does not contain
	 * at least one non-{@code null} element; or the {@code minEdgeLength} parameter is a negative value.
	 */
	public static <T extends Location<T>> OrientedBox<T> findBox(Collection<T> locations, double minEdgeLength, double modularShift) {
		if (locations == null || locations.isEmpty()) {
			throw new IllegalArgumentException("The list of locations must be specified and contains at least one element.");
		} else if (minEdgeLength < 0.0) {
			throw new IllegalArgumentException("The minimum length of the edge of the box can't be negative.");
		}
		boolean hasNotNull = false;
		T firstLocation = null;
		for (T location : locations) {
			if (location != null) {
				firstLocation = location;
				hasNotNull = true;
				break;
			}
		}
		if (!hasNotNull) {
			throw new IllegalArgumentException("The list of locations must contain at least one not-null element.");
		}

		// Seeded with extreme values so the first non-null location sets both bounds on every
		// axis.
		double[] min = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
		double[] max = { -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };

		double[] components;
		for (T location : locations) {
			if (location == null) {
				continue;
			}
			components = location.getComponents();

			for (int i = 0; i < DIMENSION; i++) {
				// Each location is shifted before comparison and the bounds are shifted back
				// afterwards; with a shift of 0 this is a plain min and max.
				components[i] += modularShift;

				if (components[i] < min[i]) {
					min[i] = components[i];
				}

				if (components[i] > max[i]) {
					max[i] = components[i];
				}
			}
		}

		for (int i = 0; i < DIMENSION; i++) {
			min[i] -= modularShift;
			max[i] -= modularShift;

			if (minEdgeLength > 0.0) {
				double edgeLength = max[i] - min[i];

				// A short edge is widened equally on both sides: edge 2 with minimum 6 moves each
				// bound out by 2, giving an edge of 6 around the same center.
				if (edgeLength < minEdgeLength) {
					edgeLength = 0.5 * (minEdgeLength - edgeLength);
					min[i] -= edgeLength;
					max[i] += edgeLength;
				}
			}
		}

		// The factory comes from the first non-null location, which the check above guarantees
		// exists.
		Location.Factory<T> factory = firstLocation.getFactory();

		return new OrientedBox<T>(
				factory.newLocation(min),
				factory.newLocation(max));
	}

	public OrientedBox<L> fromRawComponents(double[] components) {
		if (components == null || components.length == 0) {
			throw new IllegalArgumentException("The coordinate components of bounds must be specified");
		} else if (components.length % 2 != 0) {
			throw new IllegalArgumentException("Number of the components must be even");
		}

		// The array holds the least corner followed by the greatest, so 6 values mean two 3D
		// corners and 4 values two 2D corners.
		int dimension = components.length / 2;
		if (dimension < 2) {
			throw new IllegalArgumentException(
					"Number of dimensions (number of coordinates divided by two) can not be less then two");
		}

		double[] least = Arrays.copyOfRange(components, 0, dimension);
		double[] greatest = Arrays.copyOfRange(components, dimension, 2 * dimension);

		return new OrientedBox<L>(locationFactory.newLocation(least), locationFactory.newLocation(greatest));
	}

	/**
	 * Gets the coordinate components of the top left  corner followed by coordinate components of the
	 * bottom right corner.
	 *
	 * @return The double array of coordinate components of the top left corner
	 * followed by coordinate components of the bottom right corner.
	 */
	public double[] getRawComponents() {
		// Output layout matches fromRawComponents: least components first, then greatest, each
		// spaceDimension long.
		double[] components = new double[spaceDimension * 2];

		for (int i = 0; i < spaceDimension; i++) {
			components[i] = leastComponents[i];
			components[spaceDimension + i] = greatestComponents[i];
		}

		return components;
	}

	//endregion Factory methods

	//---------------------------------------------------------------------------------------
	//region Container - containment
	//---------------------------------------------------------------------------------------

	public OrientedBox<L> expand(ExpansionMode expansionMode, double value) {
		double[] leastUnits;
		double[] greatestUnits;

		switch (expansionMode) {
			case METERS:
				double[] least = new double[spaceDimension];
				leastUnits = leastCorner.getUnits();
				double[] greatest = new double[spaceDimension];
				greatestUnits = greatestCorner.getUnits();

				for (int i = 0; i < spaceDimension; i++) {
					// Meters are turned into component offsets using the units of each corner; a
					// negative value shrinks the box.
					least[i] = leastComponents[i] - value * leastUnits[i];
					greatest[i] = greatestComponents[i] + value * greatestUnits[i];
				}

				return new OrientedBox<>(
						locationFactory.newLocation(least),
						locationFactory.newLocation(greatest));

			case PERCENT:
				// Zero is rejected and shrinking stays above -50 percent, since both sides move by
				// the value, so the box keeps at least a sliver of its extent.
				if (value == 0.0 || value <= -50) {
					throw new IllegalArgumentException("Specified value of percent cannot be 0 and cannot be -50 or less.");
				}

				double[] delta = new double[spaceDimension];
				least = new double[spaceDimension];
				greatest = new double[spaceDimension];

				for (int i = 0; i < spaceDimension; i++) {
					// Each side moves by the given percent of the edge: edge 10 at 20 percent
					// moves each bound by 2, so the edge becomes 14.
					delta[i] = (greatestComponents[i] - leastComponents[i]) * value / 100.0;
					least[i] = leastComponents[i] - delta[i];
					greatest[i] = greatestComponents[i] + delta[i];
				}

				return new OrientedBox<>(
						locationFactory.newLocation(least),
						locationFactory.newLocation(greatest));

			default:
				throw new IllegalArgumentException("Unknown expansion mode " + expansionMode);
		}
	}

	/**
	 * Expand the box to the minimal size to include specified locations.
	 * @param includedLocations The list of locations to include in the expanded box.
	 * @return A new instance of rectangular if it must be expanded; otherwise, the current instance of box.
	 */
	public OrientedBox<L> expand(List<L> includedLocations) {
		if (includedLocations == null || includedLocations.isEmpty()) {
			return this;
		}

		// Copies keep this box's arrays unchanged; only the first spaceDimension axes take part in
		// the expansion.
		double[] least = Arrays.copyOf(leastComponents, spaceDimension);
		double[] greatest = Arrays.copyOf(greatestComponents, spaceDimension);
		double[] components;
		boolean isExpanded = false;

		for (L includedLocation : includedLocations) {
			if (includedLocation == null) {
				continue;
			}
			components = includedLocation.getComponents();

			for (int i = 0; i < spaceDimension; i++) {
				if (least[i] > components[i]) {
					least[i] = components[i];
					isExpanded = true;
				}

				if (greatest[i] < components[i]) {
					greatest[i] = components[i];
					isExpanded = true;
				}
			}
		}

		// Returning this when nothing grew lets callers detect no change by reference comparison.
		if (!isExpanded) {
			return this;
		}

		return new OrientedBox<L>(
			locationFactory.newLocation(least),
			locationFactory.newLocation(greatest));
	}

	/**
	 * Expand the box to include the specified location.
	 * @param includedLocation The location which must be included in expanded box.
	 * @return A new instance of box if it must be expanded; otherwise, the current instance of box.
	 */
	public OrientedBox<L> expand(L includedLocation) {
		// A null location yields a one-element list whose element is skipped, so this returns the
		// current box.
		return expand(Arrays.asList(includedLocation));
	}

	/**
	 * Create a new rectangular box that includes both the current box and the specified one.
	 *
	 * @param other The instance of box thah must be included in the new box. The geographical groups
	 *              of the locations and the space dimensions must be the same as in the current box.
	 *
	 * @return A new plain rectangular which includes both the current box and the specified one.
	 *
	 * @throws IllegalArgumentException Occurs if the specified instance of plain rectangular is null
	 * or its space dimension differs from the current one.
	 */
	public OrientedBox<L> augmentToInclude(OrientedBox<L> other) throws IllegalArgumentException {
		if (other == null) {
			throw new IllegalArgumentException("THe specified box must be not null");
		} else if (other.spaceDimension != spaceDimension) {
			throw new IllegalArgumentException(String.format(
					"Number of dimensions for the specified box (%d) is differs from dimnesion for this box (%d)",
					other.spaceDimension, spaceDimension));
		}

		double[] least = new double[spaceDimension];
		double[] greatest = new double[spaceDimension];

		for (int i = 0; i < spaceDimension; i++) {
			least[i] = Math.min(leastComponents[i], other.leastComponents[i]);
			greatest[i] = Math.max(greatestComponents[i], other.greatestComponents[i]);
		}

		return new OrientedBox<L>(locationFactory.newLocation(least), locationFactory.newLocation(greatest));
	}

	/**
	 * Determines whether current instance of box overlaps with specified one.
	 *
	 * @param other The instance of box that takes part in the checking.
	 *
	 * @return Returns {@code true} if the specified box overlaps with the current one; otherwise, {@code false}.
	 */
	public boolean overlaps(OrientedBox<L> other) throws IllegalArgumentException {
		if (other == null) {
			return false;
		}

		for (int dimension = 0; dimension < spaceDimension; dimension++) {
			// Boxes overlap only when their intervals overlap on every used axis; touching edges
			// count as overlap.
			if (!overlaps(other, dimension)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Determines whether current instance of box overlaps with specified one on the specified
	 * dimension axis.
	 *
	 * @param other The instance of box that takes part in the checking.
	 * @param dimension The index of dimension axis for checking.
	 *                  Indexes of the axes starts with zero.
	 *
	 * @return Returns {@code true} if the specified box overlaps with the current one on specified axis;
	 * otherwise, {@code false}.
	 */
	public boolean overlaps(OrientedBox<L> other, int dimension) throws IllegalArgumentException {
		// Only the upper bound of the axis index is checked here; a negative index fails on array
		// access.
		Preconditions.checkArgument(dimension < spaceDimension);

		return other != null &&
				leastComponents[dimension] <= other.greatestComponents[dimension] &&
				greatestComponents[dimension] >= other.leastComponents[dimension];
	}

	public boolean encloses(OrientedBox<L> other) {

		if (other == null) {
			return false;
		}

		for (int axis = 0; axis < spaceDimension; axis++) {
			// Shared boundaries count as enclosed, so every box encloses itself.
			if (leastComponents[axis] > other.leastComponents[axis] || greatestComponents[axis] < other.greatestComponents[axis]) {
				return false;
			}
		}

		return true;
	}

	public boolean encloses(L location) {
		return encloses(location, false, false);
	}

	public boolean encloses(L location, boolean infiniteTop, boolean infiniteBottom) {
		if (location != null) {
			double[] components = location.getComponents();

			// Only the last used axis, height for a 3D box, can be opened by the infinite flags;
			// the other axes are always bounded.
			int dimension = Math.min(spaceDimension, DIMENSION);
			int lastDimension = dimension - 1;
			for (int i = 0; i < dimension; i++) {
				if (components[i] < leastComponents[i] || components[i] > greatestComponents[i]) {
					if (i != lastDimension) {
						return false;
					} else if (!(infiniteBottom || components[i] >= leastComponents[i]) || !(infiniteTop || components[i] <= greatestComponents[i])) {
						return false;
					}
				}
			}

			return true;
		} else {
			return false;
		}
	}

	//region Object members

	@Override
	public String toString() {
		return String.format("<Box>( min: %s, max: %s )",
				leastCorner, greatestCorner);
	}

	/**
	 * Equality compares raw components only, so boxes from different factories with equal numbers
	 * are equal, and hashCode follows the same arrays.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		OrientedBox<?> other = (OrientedBox<?>) obj;

		if (!Arrays.equals(leastComponents, other.leastComponents)) {
			return false;
		} else return Arrays.equals(greatestComponents, other.greatestComponents);
	}

	@Override
	public int hashCode() {
		int result = Arrays.hashCode(leastComponents);
		result = 31 * result + Arrays.hashCode(greatestComponents);
		return result;
	}

	//endregion Object members
}
