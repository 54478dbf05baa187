package com.dalrevo.geospatial;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A simple implementation of {@link SpatialSearch} which is based just on the 
 * MBR of given elements with no additional indexes. 
 * 
 * @param <P>
 *            a type of location that is used to compose bounding boxes of this
 *            tracking.
 * @param <E>
 *            a type of element tracked by this tree.
 */
public class SimpleSpatialSearch<P extends Location<P>, E> extends SpatialSearch<P, E> {

	/**
	 * An actual dimension of nodes of built search tree.
	 */
	private int spaceDimension;

	/**
	 * A list of tracked nodes of this search tree.
	 */
	private final List<LeafNode<P, E>> nodes;

	/**
	 * Constructs a new simple search object.
	 */
	public SimpleSpatialSearch() {
		super();
		this.spaceDimension = 0;
		this.nodes = new ArrayList<LeafNode<P, E>>();
	}

	@Override
	public boolean isEmpty() {
		return nodes.isEmpty();
	}

	@Override
	public int size() {
		return nodes.size();
	}

	@Override
	public void insert(final OrientedBox<P> bound, final E dataObject) {
		if (bound == null) {
			throw new IllegalArgumentException("Bound should be specified");
		}
		if (nodes.isEmpty()) {
			// The first insert fixes the dimension that every later bound must match; clear resets
			// it.
			spaceDimension = bound.spaceDimension;
		} else {
			if (spaceDimension != bound.spaceDimension) {
				throw new IllegalArgumentException(String.format(
						"Specified bound should have same number of dimensions as all previous added (%d)",
						spaceDimension));
			}
		}
		// Every extent must be strictly positive, so flat or point boxes are rejected before they
		// are stored.
		for (int i = 0; i < spaceDimension; i++) {
			if (bound.dimension(i) <= 0) {
				throw new IllegalArgumentException(String.format(
						"bounds in %d-dimension can't have zero length", i));
			}
		}
		nodes.add(new LeafNode<P, E>(dataObject, bound));
	}

	@Override
	public List<E> query(final Acceptor<P> acceptor) {
		if (acceptor == null) {
			throw new IllegalArgumentException("acceptor");
		}
		final List<E> result = new ArrayList<E>();
		if (size() != 0) {
			for (final LeafNode<P, E> node : nodes) {
				// Entries stored with null data are never returned by a query, though they still
				// count toward size.
				if ((node.data != null) && acceptor.accept(node.bound, true)) {
					result.add(node.data);
				}
			}
		}
		return result;
	}

	@Override
	public List<E> remove(final Acceptor<P> acceptor) {
		if (acceptor == null) {
			throw new IllegalArgumentException("acceptor");
		}
		final List<E> result = new ArrayList<E>();
		if (size() != 0) {
			for (final Iterator<LeafNode<P, E>> iterator = nodes.iterator(); iterator
					.hasNext();) {
				final LeafNode<P, E> node = iterator.next();
				if (acceptor.accept(node.bound, true)) {
					// Unlike query, removal also drops entries with null data and adds their null
					// into the result list.
					result.add(node.data);
					iterator.remove();
				}
			}
		}
		return result;
	}

	@Override
	public void clear() {
		nodes.clear();
		// Resetting the dimension lets the next insert start a space with a different dimension.
		spaceDimension = 0;
	}

	@Override
	public Iterator<E> iterator() {
		final Iterator<LeafNode<P, E>> nodeIterator = nodes.iterator();
		// Iterates over the data objects stored in the tracked nodes.
		return new Iterator<E>() {
			@Override
			public boolean hasNext() {
				return nodeIterator.hasNext();
			}

			@Override
			public E next() {
				return nodeIterator.next().data;
			}

			@Override
			public void remove() {
				// Removing through this iterator goes straight to the node list, so size drops
				// right away.
				nodeIterator.remove();
			}
		};
	}
}
