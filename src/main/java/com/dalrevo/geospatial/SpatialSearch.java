package com.dalrevo.geospatial;

import java.util.ArrayList;
import java.util.List;

/**
 * A common search index in the 3-dimensional geospatial space. A spatial index
 * works with rectilinear {@link OrientedBox}es associated with objects and 
 * provides query operations based on relations between them.  
 * 
 * @param <P>
 *            a type of location that is used to compose bounding boxes of this
 *            tracking.
 * @param <E>
 *            a user-defined type of element stored in this tree.
 */
public abstract class SpatialSearch<P extends Location<P>, E> implements Iterable<E> {

	/**
	 * Returns a total number of tracked elements in the index.
	 * 
	 * @return a total number of tracked elements.
	 */
	public abstract int size();

	/**
	 * Returns <code>true</code> if this index contains no elements.
	 * 
	 * @return <code>true</code> if this index contains no elements.
	 */
	public abstract boolean isEmpty();

	/**
	 * Inserts given element to this search index.
	 * 
	 * @param bound
	 *            monitored boundaries of this element in the geospatial space.
	 * @param dataObject
	 *            a target object added to the search index.
	 */
	public abstract void insert(OrientedBox<P> bound, E dataObject);

	/**
	 * Removes all elements whose bounds are accepted by given
	 * <code>acceptor</code>.
	 * 
	 * @param acceptor
	 *            condition used to select appropriate elements.
	 * @return a list of removed elements.
	 */
	public abstract List<E> remove(Acceptor<P> acceptor);

	/**
	 * Extracts all elements whose bounds are accepted by given
	 * <code>acceptor</code>.
	 * 
	 * @param acceptor
	 *            condition used to select appropriate elements.
	 * @return a list of accepted elements.
	 */
	public abstract List<E> query(Acceptor<P> acceptor);

	/**
	 * Removes all elements from this search index.
	 */
	public abstract void clear();

	/**
	 * An acceptor interface represents condition used to collect and return 
	 * elements of this index to an external query. 
	 *
	 * @param <T>
	 *            a type of location this search operates with.
	 */
	public static interface Acceptor<T extends Location<T>> {

		/**
		 * Checks whether a specified oriented box must be accepted by this 
		 * condition.
		 * 
		 * @param bound
		 *            an instance of oriented box to check acceptance.
		 * @param isLeafBounds
		 *            a flag indicating whether tested oriented-box is defined
		 *            in this index (<code>true</code>) or in external query
		 *            (<code>false</code>).
		 * @return <code>true</code> if the specified oriented box must be 
		 *         accepted by this acceptor.
		 */
		public abstract boolean accept(OrientedBox<T> bound, boolean isLeafBounds);
	}

	/**
	 * A base class of all nodes of this index.
	 * 
	 * @param <T>
	 *            a type of location contained in boxes of this node.
	 */
	protected class BaseNode<T extends Location<T>> {

		/**
		 * MBR of this node in geospatial space.
		 */
		public final OrientedBox<T> bound;

		/**
		 * Constructs a base node.
		 * 
		 * @param bound
		 *            a MBR of this node to be set.
		 * @throws IllegalArgumentException
		 *             when <code>bound</code> is null.
		 */
		public BaseNode(final OrientedBox<T> bound) {
			// Every node is required to carry a bound, so acceptors never see a null bound from a
			// stored node.
			if (bound != null) {
				this.bound = bound;
			} else {
				throw new IllegalArgumentException("bound");
			}
		}
	}

	/**
	 * A group node has a list of inner nodes.
	 * 
	 * @param <T>
	 *            a type of location contained in boxes of this node.
	 */
	protected class GroupNode<T extends Location<T>> extends BaseNode<T> {

		/**
		 * A list of nodes contained in this group.
		 */
		public final List<BaseNode<T>> items;

		/**
		 * Constructs group node with bounds covering given box.
		 * 
		 * @param bound
		 *            bounds of this node to be set.
		 */
		public GroupNode(final OrientedBox<T> bound) {
			super(bound);
			this.items = new ArrayList<BaseNode<T>>();
		}
	}

	/**
	 * A node storing target element with bounds of object covered by this node.  
	 * 
	 * @param <T>
	 *            a type of location contained in boxes of this node.
	 * @param <U>
	 *            a type of element contained in this node.
	 */
	protected class LeafNode<T extends Location<T>, U> extends BaseNode<T> {

		/**
		 * A data object associated with this node.
		 */
		public final U data;

		/**
		 * Constructs a leaf node covering given target location.
		 * 
		 * @param data
		 *            a target object.
		 * @param bound
		 *            bounds of this leaf to be set.
		 */
		public LeafNode(final U data, final OrientedBox<T> bound) {
			super(bound);
			this.data = data;
		}
	}

	/**
	 * An acceptor which accepts every box.
	 */
	public class AcceptAny implements Acceptor<P> {
		@Override
		public boolean accept(final OrientedBox<P> bound, boolean isLeaf) {
			// Only a null bound is rejected; the leaf flag is ignored.
			return bound != null;
		}
	}

	/**
	 * An acceptor which accepts every box overlapping with target bounds.
	 */
	public class AcceptOverlapping implements Acceptor<P> {

		/**
		 * Target bounds which overlapping we check.
		 */
		public final OrientedBox<P> targetBound;

		/**
		 * Constructs an acceptor with specified target bounds.
		 * 
		 * @param targetBound
		 *            target bounds which overlapping we check.
		 */
		public AcceptOverlapping(final OrientedBox<P> targetBound) {
			if (targetBound != null) {
				this.targetBound = targetBound;
			} else {
				throw new IllegalArgumentException("targetBound");
			}
		}

		@Override
		public boolean accept(final OrientedBox<P> bound, boolean isLeaf) {
			// A null bound is rejected before the overlap test is called on the target.
			if ((bound != null) && targetBound.overlaps(bound)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * An acceptor which accepts only those boxes which are contained in 
	 * target bounds.
	 */
	public class AcceptEnclosing implements Acceptor<P> {

		/**
		 * Target bounds which enclosing we check.
		 */
		public final OrientedBox<P> targetBound;

		/**
		 * Constructs an acceptor with specified target bounds.
		 * 
		 * @param targetBound
		 *            target bounds which enclosing we check.
		 */
		public AcceptEnclosing(final OrientedBox<P> targetBound) {
			if (targetBound != null) {
				this.targetBound = targetBound;
			} else {
				throw new IllegalArgumentException("targetBound");
			}
		}

		@Override
		public boolean accept(final OrientedBox<P> bound, boolean isLeaf) {
			// The target must contain the checked bound, not the other way round.
			if ((bound != null) && targetBound.encloses(bound)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * An acceptor which accepts only those boxes which are enclosing some 
	 * actual location.
	 */
	public class AcceptLocationEnclosing implements Acceptor<P> {

		/**
		 * Components of a target location.
		 */
		private final double[] targetComponents;

		/**
		 * A safe distance used for expanding a bounding box.
		 */
		private final double safeDistance;

		/*
		 * A flag indicating the bounding box is infinite from bottom side. So,
		 * its bottom side must be interpreted as "a disc" with infinite depth.
		 */
		private final boolean infiniteBottom;

		/*
		 * A flag indicating the bounding box is infinite from top side. So,
		 * its top side must be interpreted as "an infinite disc".
		 */
		private final boolean infiniteTop;

		/**
		 * Constructs an acceptor with specified target location expecting that
		 * given bounding boxes are not infinite from bottom/top sides.
		 * 
		 * @param targetLocation
		 *            a target location used to check acceptance of bounds.
		 * @throws IllegalArgumentException
		 *             when <code>targetLocation</code> is <code>null</code>.
		 */
		public AcceptLocationEnclosing(final P targetLocation) {
			this(targetLocation, 0.0, false, false);
		}

		/**
		 * Constructs an acceptor with specified target location.
		 * 
		 * @param targetLocation
		 *            a target location used to check acceptance of bounds.
		 * @param infiniteBottom
		 *            a flag indicating that bounds to be checked must be
		 *            interpreted as bottom-infinite.
		 * @param infiniteTop
		 *            a flag indicating that bounds to be checked must be
		 *            interpreted as top-infinite.
		 * @throws IllegalArgumentException
		 *             when <code>targetLocation</code> is <code>null</code>.
		 */
		public AcceptLocationEnclosing(final P targetLocation,
				final boolean infiniteBottom, final boolean infiniteTop) {
			this(targetLocation, 0.0, infiniteBottom, infiniteTop);
		}

		/**
		 * Constructs an acceptor with specified target location and safe
		 * distance for overlapping bounding boxes.
		 * 
		 * @param targetLocation
		 *            a target location used to check acceptance of bounds.
		 * @param safeDistance
		 *            a distance which is additionally used to extend every
		 *            checked bounding.
		 * @param infiniteBottom
		 *            a flag indicating that bounds to be checked must be
		 *            interpreted as bottom-infinite.
		 * @param infiniteTop
		 *            a flag indicating that bounds to be checked must be
		 *            interpreted as top-infinite.
		 * @throws IllegalArgumentException
		 *             when arguments are not legal.
		 */
		public AcceptLocationEnclosing(final P targetLocation,
				final double safeDistance, final boolean infiniteBottom,
				final boolean infiniteTop) {
			if (targetLocation == null) {
				throw new IllegalArgumentException("targetLocation");
			} else if (safeDistance < 0.0) {
				throw new IllegalArgumentException("safeDistance");
			} else {
				// The components are read once here, so later changes to the location object are
				// not reflected in the check.
				this.targetComponents = targetLocation.getComponents();
				this.safeDistance = safeDistance;
				this.infiniteBottom = infiniteBottom;
				this.infiniteTop = infiniteTop;
			}
		}

		@Override
		public boolean accept(final OrientedBox<P> bound, final boolean isBoundsLeaf) {
			if (bound != null) {
				OrientedBox<P> testBound = bound;
				// With a zero safe distance the bound is used as is and no expanded copy is built.
				if (safeDistance != 0.0) {
					testBound = testBound.expand(
							OrientedBox.ExpansionMode.METERS, safeDistance);
				}
				// Only the dimensions shared by the box and the location are compared, so extra
				// components on either side are ignored.
				final int dimension = Math.min(testBound.spaceDimension,
						targetComponents.length);
				for (int i = 0; i < dimension; i++) {
					// The first two components are always bounded on both sides. Only the third
					// and later ones may be open above or below.
					if (i < Location.Z) {
						// Reject if it's not in range [testBound.least; testBound.greatest]
						if ((testBound.greatestComponents[i] < targetComponents[i])
							|| (testBound.leastComponents[i] > targetComponents[i])) {
							return false;
						}
					} else { // i >= Location.Z (altitude)
						// An infinite top skips the upper check, so any point above the box is
						// still accepted.
						if (!infiniteTop && (testBound.greatestComponents[i] < targetComponents[i])) {
							return false;
						}
						// An infinite bottom skips the lower check, so any point below the box is
						// still accepted.
						if (!infiniteBottom && (testBound.leastComponents[i] > targetComponents[i])) {
							return false;
						}
					}
				}
				return true;
			} else {
				return false;
			}
		}
	}
}
