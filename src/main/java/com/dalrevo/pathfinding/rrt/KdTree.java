package com.dalrevo.pathfinding.rrt;

import com.dalrevo.common.util.Preconditions;
import com.dalrevo.geospatial.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Generic k-d tree implementation with kNN and range queries.
 */
public class KdTree<T extends Location<T>, V> {
    // Lower bound of the absolute imbalance value which triggers
    // rebalancing, applied to small subtrees.
    private final int minRebalanceMargin;

    // Position-related imbalance threshold value which triggers
    // subtree rebalancing.
    private final float rebalanceThreshold;

    // Root of the tree.
    private Node<T, V> root;

    // Current tree size.
    private int size;

    public KdTree() {
        this (0.1f, 4);
    }

    /**
     * Constructs an empty tree.
     * <p>
     * Frequent push-down rebalancing allows to reduce search overhead but
     * increases insertion overhead and vice versa.
     * </p><p>
     * The default parameters are {@code rebalanceThreshold = 0.1}
     * and {@code minRebalanceMargin = 4}.
     * </p>
     * @param rebalanceThreshold Position-related imbalance threshold intended
     * to trigger subtree rebalancing, must be in range {@code [0, 1]}.
     * @param minRebalanceMargin Minimal absolute imbalance threshold value
     * which should trigger subtree rebalancing, must be {@code > 1}.
     */
    public KdTree(float rebalanceThreshold, int minRebalanceMargin) {
        Preconditions.checkArgument(rebalanceThreshold >= 0);
        Preconditions.checkArgument(rebalanceThreshold <= 1);
        Preconditions.checkArgument(minRebalanceMargin > 1);

        this.rebalanceThreshold = rebalanceThreshold;
        this.minRebalanceMargin = minRebalanceMargin;
    }

    private int compare(T l1, T l2, int level) {
        int k = level % l1.dimensions();
        return Double.compare(l1.get(k), l2.get(k));
    }

    private double axisDistance2(T l1, T l2, int level) {
        double[] u = l1.getUnits();
        int k = level % l1.dimensions();
        // Each axis difference is divided by that axis's unit, so distances and worst2 are in
        // unit-normalised squared terms, not raw coordinates.
        double d = (l1.get(k) - l2.get(k)) / u[k];
        return d * d;
    }

    private double distance2(T l1, T l2) {
        double[] u = l1.getUnits();
        double sum = 0.0;
        for (int i = 0; i < l1.dimensions(); i++) {
            double d = (l1.get(i) - l2.get(i)) / u[i];
            sum += d * d;
        }
        return sum;
    }

    /**
     * Returns amount of nodes in this tree.
     */
    public int size() {
        return size;
    }

    /**
     * Adds given location into the tree.
     */
    public void insert(T location, V value) {
        Preconditions.checkNotNull(location);

        Node<T, V> ry = null;
        Node<T, V> rx = null;
        int rlevel = -1;

        Node<T, V> y = null;
        Node<T, V> x = root;
        int level = 0;
        int cmp = -1;

        // Find insertion point along with rebalancing node.
        while (x != null) {
            cmp = compare(location, x.location, level);
            // The balance is updated on the way down, before the node exists. This is valid
            // because each visited node gains exactly one descendant on the chosen side.
            x.balance += cmp < 0 ? -1 : 1;

            if (rx == null) {
                // The threshold scales with the expected subtree size, but never drops below
                // minRebalanceMargin. This keeps small subtrees from being rebuilt on every
                // insert. Only the shallowest node over the margin is recorded, and rebuilding it
                // also fixes every deeper node.
                int rebalanceMargin = Math.max(
                        (int) (rebalanceThreshold * balancedSizeAt(level)),
                        minRebalanceMargin);
                if (Math.abs(x.balance) >= rebalanceMargin) {
                    // The parent is kept so that the rebuilt subtree root can be attached in place
                    // of rx.
                    ry = y;
                    rx = x;
                    rlevel = level;
                }
            }

            y = x;
            x = cmp < 0 ? x.left : x.right;
            level++;
        }

        // Insert new node.
        Node<T, V> z = new Node<>();
        z.location = location;
        z.value = value;

        if (y == null) {
            root = z;
        } else if (cmp < 0) {
            y.left = z;
        } else {
            y.right = z;
        }
        size++;

        // Rebalance necessary tree branch.
        if (rx != null) {
            // The rebuild runs after linking the new node so that it is included in the rebalanced
            // subtree.
            Node<T, V> node = rebalance(rx, rlevel);
            if (ry == null) {
                root = node;
            } else {
                if (ry.left == rx) {
                    ry.left = node;
                } else {
                    ry.right = node;
                }
            }
        }
    }

    private int balancedSizeAt(int level) {
        assert size >= 0;

        // balancedSizeAt is the expected subtree size at a level of a perfectly balanced tree of
        // the current size. For example, size 20 gives floor(log2) = 4 and level 2 gives 20 / 4 =
        // 5. Levels deeper than floor(log2) give 0, and size 0 gives -1, so every level yields 0.
        int leadingZeros = Integer.numberOfLeadingZeros(size);
        int log2Floor = leadingZeros != 0 ? Integer.SIZE - leadingZeros - 1 : -1;
        return level <= log2Floor ? size / (1 << level) : 0;
    }

    private Node<T, V> rebalance(Node<T, V> node, int level) {
        if (node == null) {
            return null;
        }

        // Collect subtree.
        List<Node<T, V>> nodes = new ArrayList<>();
        nodes.add(node);
        // This is a breadth-first collection using the growing list itself as the queue, so no
        // recursion happens over deep, unbalanced branches.
        for (int i = 0; i < nodes.size(); i++) {
            Node<T, V> x = nodes.get(i);
            if (x.left != null) {
                nodes.add(x.left);
            }
            if (x.right != null) {
                nodes.add(x.right);
            }
        }

        // Build balanced subtree.
        return buildTree(nodes, 0, nodes.size(), level);
    }

    private Node<T, V> buildTree(List<Node<T, V>> nodes, int from, int to, int level) {
        // Choose median node and associate it with current tree-level.
        int k = medianSelect(nodes, from, to, level);
        Node<T, V> node = nodes.get(k);

        // Recursively build left tree.
        int left = k - from;
        if (left > 0) {
            node.left = buildTree(nodes, from, k, level + 1);
        } else {
            node.left = null;
        }

        // Recursively build right tree.
        int right = to - k - 1;
        if (right > 0) {
            node.right = buildTree(nodes, k + 1, to, level + 1);
        } else {
            node.right = null;
        }

        // The balance is reset from the actual subtree sizes. For example, 3 nodes on the left and
        // 4 on the right give +1.
        node.balance = right - left;
        return node;
    }

    private int medianSelect(List<Node<T, V>> values, int from, int to, int level) {
        // n is the target index of the median. The loop narrows [from, to) around n with the
        // partition, as in quickselect.
        int n = from + (to - from) / 2;
        while (from < to) {
            if (from == to - 1) {
                return from;
            }
            int s = partition(values, from, to, level);
            if (s == n) {
                return n;
            }

            if (n < s) {
                to = s;
            } else {
                from = s + 1;
            }
        }

        assert false;
        return -1;
    }

    private int partition(List<Node<T, V>> nodes, int from, int to, int level) {
        assert from < to;

        // Returns pivot position.
        T pivot = nodes.get(to - 1).location;
        int i = from;
        for (int j = from; j < to - 1; j++) {
            T l = nodes.get(j).location;
            if (compare(l, pivot, level) < 0) {
                Collections.swap(nodes, i, j);
                i++;
            }
        }

        Collections.swap(nodes, i, to - 1);
        return i;
    }

    /**
     * Returns nearest neighbor to input location.
     */
    public Neighbor<T, V> nearestNeighbor(T location) {
        Preconditions.checkNotNull(location);

        if (root == null) {
            return null;
        }

        Neighbor<T, V> nearest = new Neighbor<>();
        // The search starts unbounded, so with a non-empty tree a neighbor is always found and
        // location is set.
        nearest.distance2 = Double.MAX_VALUE;
        NearestIterator it = new NearestIterator(location, nearest.distance2);
        while (it.hasNext()) {
            Node<T, V> x = it.next();

            double distance2 = distance2(location, x.location);
            if (distance2 < nearest.distance2) {
                nearest.distance2 = distance2;
                nearest.location = x.location;
                nearest.value = x.value;
                it.updateWorst2(distance2);
            }
        }

        return nearest;
    }

    /**
     * Returns list of 'k' nearest neighbors in ascending
     * order: from closest to farthest.
     * @param k neighbors limit, must be > 0.
     */
    public List<Neighbor<T, V>> kNearestNeighbors(T location, int k) {
        Preconditions.checkNotNull(location);
        Preconditions.checkArgument(k > 0);

        if (root == null) {
            return Collections.emptyList();
        }

        NeighborComparator<T, V> comparator = new NeighborComparator<>();
        List<Neighbor<T, V>> neighbors = new ArrayList<>(k);
        NearestIterator it = new NearestIterator(location);
        while (it.hasNext()) {
            Node<T, V> x = it.next();

            double distance2 = distance2(location, x.location);
            // Once k neighbors are held, worst2 equals the k-th distance. A candidate at exactly
            // that distance may still be inserted at position k, which the i < k check then
            // rejects.
            if (distance2 <= it.worst2()) {
                Neighbor<T, V> neighbor = new Neighbor<>();
                neighbor.distance2 = distance2;
                // The binary search gives the sorted insertion index. For equal distances it
                // returns some matching index, so ties may be ordered either way.
                int i = Collections.binarySearch(neighbors, neighbor, comparator);
                if (i < 0) {
                    i = -i - 1;
                }

                if (i < k) {
                    // Insert this neighbor.
                    neighbor.location = x.location;
                    neighbor.value = x.value;
                    if (i < neighbors.size()) {
                        // The list is capped at k by dropping the current farthest before
                        // inserting the closer one.
                        if (neighbors.size() == k) {
                            neighbors.remove(k - 1);
                        }
                        neighbors.add(i, neighbor);
                    } else {
                        neighbors.add(neighbor);
                    }

                    if (neighbors.size() == k) {
                        // Update 'worst2' to the farthest of the k neighbors.
                        it.updateWorst2(neighbors.get(k - 1).distance2);
                    }
                }
            }
        }

        return neighbors;
    }

    /**
     * Returns all neighbors within given range from input location.
     * @param radius range radius, must be >= 0.
     */
    public List<Neighbor<T, V>> neighborsInRange(T location, double radius) {
        Preconditions.checkNotNull(location);
        Preconditions.checkArgument(radius >= 0.0);

        if (root == null) {
            return Collections.emptyList();
        }

        List<Neighbor<T, V>> neighbors = new ArrayList<>();
        // The radius is squared to match the squared, unit-normalised distances that the iterator
        // compares against.
        NearestIterator it = new NearestIterator(location, radius * radius);
        while (it.hasNext()) {
            Node<T, V> x = it.next();

            double distance2 = distance2(location, x.location);
            if (distance2 <= it.worst2()) {
                Neighbor<T, V> neighbor = new Neighbor<>();
                neighbor.distance2 = distance2;
                neighbor.location = x.location;
                neighbor.value = x.value;
                // The results come in traversal order, not sorted by distance.
                neighbors.add(neighbor);
            }
        }

        return neighbors;
    }

    /**
     * Describes k-d tree node.
     */
    private static class Node<T, V> {
        private Node<T, V> left;
        private Node<T, V> right;
        private T location;
        private V value;

        // balance > 0: left < right
        // balance < 0: left > right
        private int balance;
    }

    /**
     * Defines neighbor representation.
     */
    public static class Neighbor<T, V> {
        private T location;
        private V value;
        private double distance2;

        public T location() {
            return location;
        }

        public V value() {
            return value;
        }

        /**
         * Returns squared distance to neighbor.
         */
        public double distance2() {
            return distance2;
        }
    }

    /**
     * Compares two neighbors (accounting their distances to some origin point)
     * in ascending order, from closest to farthest.
     */
    public static class NeighborComparator<T, V> implements Comparator<Neighbor<T, V>> {
        @Override
        public int compare(Neighbor<T, V> x, Neighbor<T, V> y) {
            return Double.compare(x.distance2, y.distance2);
        }
    }

    /**
     * Encapsulates k-d tree node along with its tree-level.
     */
    private static class NodeHolder<T, V> {
        private final Node<T, V> node;
        private final int level;
        private final double parentAxisDistance2;

        NodeHolder(Node<T, V> node, int level) {
            this.node = node;
            this.level = level;
            parentAxisDistance2 = Double.NaN;
        }

        NodeHolder(Node<T, V> node, int level, double parentAxisDistance2) {
            this.node = node;
            this.level = level;
            this.parentAxisDistance2 = parentAxisDistance2;
        }
    }

    /**
     * Produces tree nodes within the 'worst' distance from the location,
     * visiting closer subtrees first.
     */
    private class NearestIterator implements Iterator<Node<T, V>> {
        private final T location;
        private double worst2; // Squared 'worst' distance.

        private final Deque<NodeHolder<T, V>> stack;
        private Node<T, V> next;

        public NearestIterator(T location) {
            this(location, Double.MAX_VALUE);
        }

        public NearestIterator(T location, double worst2) {
            Preconditions.checkNotNull(location);

           this.location = location;
           this.worst2 = worst2;
            stack = new LinkedList<>();

            if (root != null) {
                stack.addFirst(new NodeHolder<>(root, 0));
            }
            // The first match is found eagerly so that hasNext only has to test next.
            next = nextMatch();
        }

        /**
         * Returns squared 'worst' distance, which determines half-space visiting threshold
         * for tree algorithms.
         */
        public double worst2() {
            return worst2;
        }

        /**
         * Updates 'worst' distance metric, which leads to automatic reduction of subsequent
         * iteration space.
         */
        public void updateWorst2(double worst2) {
            this.worst2 = worst2;
        }

        private Node<T, V> nextMatch() {
            while (!stack.isEmpty()) {
                NodeHolder<T, V> holder = stack.removeFirst();
                // A far-side subtree is pushed with the squared axis distance it had at push time.
                // It is dropped here if worst2 has since shrunk below that value, which prunes
                // work after later updateWorst2 calls.
                if (!Double.isNaN(holder.parentAxisDistance2) && holder.parentAxisDistance2 > worst2) {
                    continue;
                }

                Node<T, V> x = holder.node;
                int level = holder.level;

                int cmp = compare(location, x.location, level);
                Node<T, V> next;
                Node<T, V> opposite;
                if (cmp < 0) {
                    next = x.left;
                    opposite = x.right;
                } else {
                    next = x.right;
                    opposite = x.left;
                }

                // Opposite node.
                if (opposite != null) {
                    // When the near child is missing, the far child is pushed with no pruning
                    // distance (NaN), so it is always descended. It may still hold the match.
                    if (next == null) {
                        stack.addFirst(new NodeHolder<>(opposite, level + 1));
                    } else {
                        double axisDistance2 = axisDistance2(location, x.location, level);
                        if (axisDistance2 <= worst2) {
                            stack.addFirst(new NodeHolder<>(opposite, level + 1, axisDistance2));
                        }
                    }
                }

                // Visit closer subtree first.
                if (next != null) {
                    // This is pushed last so that it is popped first: the near side is searched
                    // before the far side, which tightens worst2 early.
                    stack.addFirst(new NodeHolder<>(next, level + 1));
                }

                // A node is yielded only if it is within the current worst2. The children have
                // already been pushed, so the traversal continues even if this node is rejected.
                if (distance2(location, x.location) <= worst2) {
                    return x;
                }
            }

            return null;
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        @Override
        public Node<T, V> next() {
            Node<T, V> e = next;
            if (e == null) {
                throw new NoSuchElementException();
            }

            next = nextMatch();
            return e;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
