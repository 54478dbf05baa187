/*
 * Keeps a tree of path nodes, each linked to a parent and carrying its accumulated path length
 * from the root, and indexes them in a KdTree keyed by location so nearest, k-nearest and in-range
 * lookups return the path nodes themselves. A node is found by queries only after insert adds it.
 */
package com.dalrevo.pathfinding.rrt;

import com.dalrevo.common.util.Preconditions;
import com.dalrevo.geospatial.Location;

import java.util.ArrayList;
import java.util.List;

public class RandomTree<T extends Location<T>> {
    /**
     * Each Node is stored as the KdTree value under its own location, so every query unwraps
     * Neighbor.value().
     */
    private final KdTree<T, Node<T>> tree = new KdTree<>();

    public int size() {
        return tree.size();
    }

    public Node<T> insert(T location, Node<T> parent) {
        Preconditions.checkNotNull(location);

        Node<T> node = new Node<>(location, parent);
        tree.insert(location, node);
        return node;
    }

    public Node<T> nearestNeighbor(T location) {
        Preconditions.checkNotNull(location);

        // The KdTree returns null when it is empty, which is passed on as null here.
        KdTree.Neighbor<T, Node<T>> neighbor = tree.nearestNeighbor(location);
        if (neighbor != null) {
            return neighbor.value();
        }

        return null;
    }

    public List<Node<T>> kNearestNeighbors(T location, int k) {
        Preconditions.checkNotNull(location);
        Preconditions.checkArgument(k > 0);

        // Results arrive ordered from closest to farthest, and the loop keeps that order.
        List<KdTree.Neighbor<T, Node<T>>> neighbors = tree.kNearestNeighbors(location, k);
        List<Node<T>> nodes = new ArrayList<>(neighbors.size());
        for (KdTree.Neighbor<T, Node<T>> neighbor : neighbors) {
            if (neighbor != null) {
                nodes.add(neighbor.value());
            }
        }

        return nodes;
    }

    public List<Node<T>> neighborsInRange(T location, double radius) {
        Preconditions.checkNotNull(location);
        Preconditions.checkArgument(radius >= 0.0);

        // The radius is compared against squared distances inside KdTree, which squares it first.
        List<KdTree.Neighbor<T, Node<T>>> neighbors = tree.neighborsInRange(location, radius);
        List<Node<T>> nodes = new ArrayList<>(neighbors.size());
        for (KdTree.Neighbor<T, Node<T>> neighbor : neighbors) {
            if (neighbor != null) {
                nodes.add(neighbor.value());
            }
        }

        return nodes;
    }

    public static class Node<T extends Location<T>> {
        private final T location;
        private double distance;
        private Node<T> parent;

        public Node(T location, Node<T> parent) {
            Preconditions.checkNotNull(location);

            this.location = location;
            this.parent = parent;
            // Path length is the parent's length plus the step to this location, and 0 for a root;
            // a parent at 3 that is 2 away gives 5.
            this.distance = parent != null ? parent.distance + parent.location.distanceTo(this.location) : 0;
        }

        public T location() {
            return location;
        }

        public double distance() {
            return distance;
        }

        public Node<T> parent() {
            return parent;
        }

        /**
         * Only this node's distance is recomputed; descendants keep the distances they already
         * hold.
         */
        public void setParent(Node<T> parent) {
            this.parent = parent;
            this.distance = parent != null ? parent.distance + parent.location.distanceTo(this.location) : 0;
        }
    }
}
