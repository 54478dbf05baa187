/*
 * Stores values under axis-aligned rectangles in an R-tree and answers overlap queries by
 * descending only into containers whose bounding rectangle meets the query. Every container except
 * the root holds between a minimum and a maximum number of children. Insertion goes from the root
 * down to the leaf that needs the least area growth and appends an entry there. adjustTree then
 * walks back up, splitting any container over the maximum through the split strategy and
 * rebuilding bounds; splitting the root puts a new root above it. Deletion finds matching entries
 * with the intersection iterator, detaches underfull branches in condenseTree, re-adds their
 * entries through addEntry, and lowers the tree when a non-leaf root is left with one child. Only
 * insert and delete change the size counter.
 */
package com.dalrevo.geospatial;

import com.dalrevo.common.util.Equals;
import com.dalrevo.common.util.Preconditions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;

public class RTree<T> {

    /**
     * Minimum children for any container except the root; the constructor checks that it is at
     * most half the maximum, so the max + 1 children of an overflowing container can be split into
     * two groups of at least this many each.
     */
    private final int minChildren;
    private final int maxChildren;

    /**
     * Starts as an empty leaf with EMPTY bounds, and is replaced when the root splits or when
     * deletion leaves a non-leaf root with a single child.
     */
    private Container<T> root;
    /**
     * Always the linear strategy, set in the constructor; splitNodes delegates to it.
     */
    private SplitStrategy<T> splitStrategy;

    private int size = 0;

    public RTree() {
        // Defaults to at least 2 and at most 4 children per non-root container.
        this(2, 4);
    }

    public RTree(int minChildren, int maxChildren) {
        Preconditions.checkArgument(maxChildren >= 2);
        Preconditions.checkArgument(minChildren >= 2);
        // Integer division: with maxChildren 5, maxChildren / 2 is 2, so minChildren must be 2.
        Preconditions.checkArgument(minChildren <= maxChildren / 2);

        this.minChildren = minChildren;
        this.maxChildren = maxChildren;
        // The root begins as a leaf, and it gets a list because addEntry appends to the chosen
        // leaf's children without checking for null.
        this.root = new Container<>(Rectangle.EMPTY, true);
        this.root.children = new ArrayList<>(minChildren);
        this.splitStrategy = new LinearSplitStrategy();
    }

    public void insert(double x1, double y1, double x2, double y2, T value) {
        // The Rectangle constructor orders the coordinates, so any two opposite corners may be
        // given.
        insert(new Rectangle(x1, y1, x2, y2), value);
    }

    public void insert(Rectangle mbr, T value) {
        Preconditions.checkNotNull(mbr);

        // The count changes here rather than in addEntry, because condenseTree re-adds entries
        // through addEntry that are already counted.
        addEntry(mbr, value);
        size++;
    }

    /**
     * Places an entry in the tree without counting it, which reinsertion needs.
     */
    private void addEntry(Rectangle mbr, T value) {
        // The leaf is chosen from the current bounds, before the new rectangle is added to any of
        // them.
        Container<T> insertLeaf = chooseLeaf(mbr);
        Entry<T> newEntry = new Entry<>(mbr, value);
        newEntry.parent = insertLeaf;
        insertLeaf.children.add(newEntry);

        // Bounds are rebuilt and overflowing containers split from this leaf up to the root, so
        // the new rectangle is covered by every ancestor.
        adjustTree(insertLeaf);
    }

    public void delete(double x1, double y1, double x2, double y2, T value) {
        delete(new Rectangle(x1, y1, x2, y2), value);
    }

    public void delete(Rectangle mbr, T value) {
        Preconditions.checkNotNull(mbr);

        // Any entry whose rectangle intersects mbr is a candidate, so the loop removes each
        // intersecting entry whose value Equals.equals matches, not only entries stored under
        // exactly mbr.
        EntryIntersectionIterator iterator = new EntryIntersectionIterator(mbr);
        while (iterator.hasNext()) {
            Entry<T> entry = iterator.next();
            if (Equals.equals(entry.value, value)) {
                entry.parent.children.remove(entry);
                // condenseTree expects the leaf that has just lost the entry.
                condenseTree(entry.parent);

                // root with single child makes no sense
                // reduce tree height in such cases
                if (root.children.size() == 1 && !root.isLeaf) {
                    // The cast holds because the children of a non-leaf container are containers.
                    root = (Container<T>) root.children.get(0);
                    root.parent = null;
                }

                size--;
                // The tree has changed under the iterator, so the search starts again.
                iterator = new EntryIntersectionIterator(mbr);
            }
        }
    }

    public int size() {
        return size;
    }

    /**
     * If the leaf fell below the minimum and is not the root, this climbs while the parent holds
     * exactly the minimum, since losing a child would leave that parent underfull too, and
     * detaches the highest such node. For example, with minChildren 2, a leaf left with one entry
     * whose non-root parent has two children detaches that parent, and the entries under it are
     * added again. Bounds are rebuilt from the detached node's former parent, or from the leaf
     * itself, up to the root.
     */
    private void condenseTree(Container<T> node) {
        assert node.isLeaf;

        Container<T> eliminated = null;
        // The root is exempt from the minimum, so an empty root leaf is allowed.
        if (node != root && node.children.size() < minChildren) {
            eliminated = node;
            while (eliminated.parent != root
                    && eliminated.parent.children.size() == minChildren) {
                eliminated = eliminated.parent;
            }

            // The loop stops at a child of the root at the latest, and the start is not the root,
            // so a parent exists.
            assert eliminated.parent != null;
            eliminated.parent.children.remove(eliminated);
        }

        // Rebuilding before re-adding means chooseLeaf sees bounds that no longer include the
        // detached branch.
        rebuildAscendingMbr(eliminated != null ? eliminated.parent : node);

        if (eliminated != null) {
            Visitor<T> insertEliminated = new VisitorAdapter<T>() {
                @Override
                public void visitEntry(Rectangle mbr, T value) {
                    // the entry was counted already, so reinserting it does not add to the size
                    addEntry(mbr, value);
                }
            };
            // The detached subtree cannot be reached from root any more, so chooseLeaf never puts
            // these entries back into it; containers in it are visited but ignored by this
            // visitor.
            traversePreOrder(insertEliminated, eliminated);
        }
    }

    /**
     * Moves down one level at a time to the child that least enlarges, until it reaches a leaf;
     * the root, if it is a leaf, is returned at once.
     */
    private Container<T> chooseLeaf(Rectangle mbr) {
        Container<T> node = root;
        while (node != null && !node.isLeaf) {
            node = (Container<T>) minEnlargement(node.children, mbr);
        }
        return node;
    }

    /**
     * Enlargement is the growth in area of the union. For example, child (0,0)-(2,2) with area 4
     * and new rectangle (3,0)-(3,1) give union (0,0)-(3,2) with area 6, so 2. The comparison is
     * strict, so ties keep the earlier child, and an empty list yields null.
     */
    private Node<T> minEnlargement(List<Node<T>> nodes, Rectangle mbr) {
        double minEnlargement = Double.MAX_VALUE;
        Node<T> minNode = null;
        for (Node<T> node : nodes) {
            double enlargement = node.mbr.union(mbr).area() - node.mbr.area();
            if (enlargement < minEnlargement) {
                minEnlargement = enlargement;
                minNode = node;
            }
        }
        return minNode;
    }

    /**
     * Recurses from the given container to the root. An overflowing container keeps the first
     * group of its split, and a new sibling of the same leaf kind takes the second group and is
     * appended to the parent. The parent may then overflow in turn and is handled on the next
     * level up. A container that does not overflow only has its bounds rebuilt.
     */
    private void adjustTree(Container<T> node) {
        if (node.children == null) {
            return;
        }

        if (node.children.size() > maxChildren) {
            List<List<Node<T>>> lists = splitNodes(node.children);
            node.children = lists.get(0);
            rebuildMbr(node);

            Container<T> newContainer = new Container<>(Rectangle.EMPTY, node.isLeaf);
            newContainer.children = lists.get(1);
            // The moved children must point to their new container, or later condenseTree and
            // adjustTree calls starting from them would climb through the old one.
            for (Node<T> child : newContainer.children) {
                child.parent = newContainer;
            }
            rebuildMbr(newContainer);

            Container<T> parent = node.parent;
            // Splitting the root makes a new non-leaf root whose two children are the old root and
            // the new sibling, so the tree grows by one level.
            if (parent == null) {
                parent = new Container<>(Rectangle.EMPTY, false);
                parent.children = new ArrayList<>(minChildren);
                node.parent = parent;
                parent.children.add(node);
                root = parent;
            }

            newContainer.parent = parent;
            parent.children.add(newContainer);
        } else {
            rebuildMbr(node);
        }

        // After a root split, node.parent is the new root, so its bounds get rebuilt from both
        // halves here.
        if (node.parent != null) {
            adjustTree(node.parent);
        }
    }

    private List<List<Node<T>>> splitNodes(List<Node<T>> nodes) {
        return splitStrategy.splitNodes(nodes);
    }

    private Rectangle unionMbr(List<Node<T>> nodes) {
        // Starts from EMPTY, which union treats as neutral, so an empty list yields EMPTY.
        Rectangle mbr = Rectangle.EMPTY;
        for (Node<T> node : nodes) {
            mbr = mbr.union(node.mbr);
        }
        return mbr;
    }

    private void rebuildMbr(Container<T> node) {
        node.mbr = unionMbr(node.children);
    }

    /**
     * Used where the shape of the tree did not change, so splitting is not needed, only bounds up
     * to the root.
     */
    private void rebuildAscendingMbr(Container<T> node) {
        while (node != null) {
            rebuildMbr(node);
            node = node.parent;
        }
    }

    // traverse whole tree and make sanity checks
    void validateTree() {
        // Breadth-first walk; because the checks are assert statements, they run only when
        // assertions are enabled.
        Queue<Node<T>> queue = new ArrayDeque<>();
        queue.add(root);

        while (!queue.isEmpty()) {
            Node<T> node = queue.poll();
            validateNode(node);

            if (node instanceof Container) {
                if (((Container) node).children != null) {
                    queue.addAll(((Container) node).children);
                }
            }
        }
    }

    /**
     * Checks, for every container except the root, a child count of at least the minimum, and for
     * every container at most the maximum. It also checks that bounds equal the union of the
     * children, that leaves hold no containers, and that every entry sits in a leaf.
     */
    private void validateNode(Node<T> node) {
        if (node instanceof Container) {
            Container<T> container = (Container<T>) node;

            if (!(container == root)) {
                assert container.children != null
                        && container.children.size() >= minChildren : "Container has less than min children.";
            }

            if (!(container == root && container.children == null)) {
                assert container.children.size() <= maxChildren : "Container has more than max children.";
            }

            assert container.children != null
                    && container.mbr.equals(unionMbr(container.children)) : "Container has invalid mbr.";

            // leaf can't contain other containers
            if (container.isLeaf) {
                assert container.children.stream().noneMatch(x -> x instanceof Container) : "Leaf container contains another container.";
            }
        } else if (node instanceof Entry) {
            Entry<T> entry = (Entry<T>) node;

            // parent is leaf container
            assert entry.parent.isLeaf : "Parent parent is not a leaf container.";
        }
    }

    public Iterator<T> intersects(double x1, double y1) {
        // A point query is a zero-size rectangle, and because intersects uses inclusive
        // comparisons, entries whose edges pass through the point are returned.
        return new IntersectionIterator(new Rectangle(x1, y1, x1, y1));
    }

    public Iterator<T> intersects(double x1, double y1, double x2, double y2) {
        return new IntersectionIterator(new Rectangle(x1, y1, x2, y2));
    }

    public Iterator<T> intersects(Rectangle r) {
        Preconditions.checkNotNull(r);
        return new IntersectionIterator(r);
    }

    /**
     * Uses a FIFO queue, so nodes are visited level by level starting at start, each container
     * before its children.
     */
    private void traversePreOrder(Visitor<T> visitor, Node<T> start) {
        Preconditions.checkNotNull(visitor);

        Queue<Node<T>> queue = new ArrayDeque<>();
        queue.add(start);

        while (!queue.isEmpty()) {
            Node<T> node = queue.poll();
            if (node instanceof Container) {
                visitor.visitContainer(node.mbr);
            } else if (node instanceof Entry) {
                visitor.visitEntry(node.mbr, ((Entry<T>) node).value);
            }

            if (node instanceof Container && ((Container<T>) node).children != null) {
                queue.addAll(((Container<T>) node).children);
            }
        }
    }

    public void traversePreOrder(Visitor<T> visitor) {
        traversePreOrder(visitor, root);
    }

    /**
     * R-tree node.
     */
    abstract static class Node<T> {

        /**
         * For an entry, the rectangle it was inserted with; for a container, the union of its
         * children's bounds, kept current by rebuildMbr.
         */
        Rectangle mbr;
        /**
         * Null for the root; a detached subtree in condenseTree keeps its old parent link.
         */
        Container<T> parent;

        Node(Rectangle mbr) {
            Preconditions.checkNotNull(mbr);
            this.mbr = mbr;
        }
    }

    /**
     * R-tree leaf node, contains indexed object mbr and reference to it.
     */
    static class Entry<T> extends Node<T> {
        private T value;

        Entry(Rectangle mbr, T value) {
            super(mbr);
            this.value = value;
        }
    }

    /**
     * R-tree non leaf node, contains list of close child nodes.
     */
    static class Container<T> extends Node<T> {
        /**
         * True when the children are entries; false when they are containers.
         */
        private boolean isLeaf;
        private List<Node<T>> children;

        Container(Rectangle mbr, boolean isLeaf) {
            super(mbr);
            this.isLeaf = isLeaf;
        }
    }

    /**
     * splitNodes lets the subclass place one seed in each group, then assigns the rest one by one.
     * If a group needs every remaining node to reach the minimum, it takes them all. For example,
     * with minChildren 2 and five nodes: seeds give 1 and 1; one step gives 2 and 1 with two left;
     * another gives 3 and 1 with one left; then 1 + 1 = 2, so the last node goes to the second
     * group, giving 3 and 2.
     */
    abstract class AbstractSplitStrategy implements SplitStrategy<T> {

        @Override
        public List<List<Node<T>>> splitNodes(List<Node<T>> nodes) {
            List<Node<T>> unassigned = new ArrayList<>(nodes);
            // A fixed-size list of two growable lists; index 0 becomes the container being split
            // and index 1 the new sibling.
            List<List<Node<T>>> groups = Arrays.asList(new ArrayList<>(), new ArrayList<>());
            drainSeeds(unassigned, groups);

            assert groups.get(0).size() == groups.get(1).size();
            assert groups.get(0).size() == 1;
            assert nodes.size() == unassigned.size() + 2;

            while (!unassigned.isEmpty()) {
                // a group that needs all remaining nodes to reach the minimum takes them
                for (List<Node<T>> group : groups) {
                    // An equality test is enough, because a group's size plus the unassigned count
                    // drops by exactly one per step, so it reaches the minimum before it could
                    // pass below it.
                    if (group.size() + unassigned.size() == minChildren) {
                        group.addAll(unassigned);
                        unassigned.clear();
                    }
                }

                if (unassigned.isEmpty()) {
                    break;
                }

                List<Rectangle> groupMbrs = new ArrayList<>(2);
                for (List<Node<T>> group : groups) {
                    groupMbrs.add(unionMbr(group));
                }

                Node<T> node = pickNext(unassigned, groupMbrs);
                assignNode(node, groups, groupMbrs);
                unassigned.remove(node);
            }

            assert unassigned.isEmpty();
            assert groups.stream().mapToInt(List::size).sum() == nodes.size();

            return groups;
        }

        /**
         * Prefers the group whose enlargement is smaller; ties go to the smaller group area, then
         * to the group with fewer nodes, and finally to group 0.
         */
        void assignNode(Node<T> node, List<List<Node<T>>> groups, List<Rectangle> groupsMbr) {
            Preconditions.checkNotNull(node);
            int cmp = Double.compare(enlargement(groupsMbr.get(0), node.mbr),
                    enlargement(groupsMbr.get(1), node.mbr));
            if (cmp == 0) {
                cmp = Double.compare(groupsMbr.get(0).area(), groupsMbr.get(1).area());
            }
            if (cmp == 0) {
                cmp = Integer.compare(groups.get(0).size(), groups.get(1).size());
            }
            groups.get(cmp <= 0 ? 0 : 1).add(node);
        }

        double enlargement(Rectangle r1, Rectangle r2) {
            // Union area minus both areas: (0,0)-(2,2) and (3,0)-(4,1) give 8 - 4 - 1 = 3, while
            // two identical unit squares give 1 - 1 - 1 = -1.
            return r1.union(r2).area() - r1.area() - r2.area();
        }

        abstract void drainSeeds(List<Node<T>> nodes, List<List<Node<T>>> groups);

        // choose the next node to be assigned to a group
        abstract Node<T> pickNext(List<Node<T>> nodes, List<Rectangle> groupMbrs);
    }

    /**
     * Seeds are picked from the extreme edges along the axis with the greater separation relative
     * to the total extent; the remaining nodes are taken in list order.
     */
    private class LinearSplitStrategy extends AbstractSplitStrategy {

        @Override
        void drainSeeds(List<Node<T>> nodes, List<List<Node<T>>> groups) {
            // pick seeds

            Node<T> minMaxX = nodes.stream().min(Comparator.comparingDouble(n -> n.mbr.maxX)).get();
            Node<T> minMaxY = nodes.stream().min(Comparator.comparingDouble(n -> n.mbr.maxY)).get();
            // Excluding minMaxX makes the two seeds distinct nodes, which the asserts in
            // splitNodes expect.
            Node<T> maxMinX = nodes.stream().filter(n -> n != minMaxX)
                    .max(Comparator.comparingDouble(n -> n.mbr.minX)).get();
            Node<T> maxMinY = nodes.stream().filter(n -> n != minMaxY)
                    .max(Comparator.comparingDouble(n -> n.mbr.minY)).get();

            Rectangle mbr = unionMbr(nodes);

            // For example, x ranges [0,1], [2,3] and [4,5] give (4 - 1) / (5 - 0) = 0.6; when dx
            // equals dy, the y seeds are used.
            double dx = (maxMinX.mbr.minX - minMaxX.mbr.maxX) / (mbr.maxX - mbr.minX);
            double dy = (maxMinY.mbr.minY - minMaxY.mbr.maxY) / (mbr.maxY - mbr.minY);

            if (dx > dy) {
                nodes.remove(minMaxX);
                nodes.remove(maxMinX);
                groups.get(0).add(minMaxX);
                groups.get(1).add(maxMinX);
            } else {
                nodes.remove(minMaxY);
                nodes.remove(maxMinY);
                groups.get(0).add(minMaxY);
                groups.get(1).add(maxMinY);
            }
        }

        @Override
        Node<T> pickNext(List<Node<T>> nodes, List<Rectangle> groupMbrs) {
            return !nodes.isEmpty() ? nodes.get(0) : null;
        }
    }

    /**
     * Seeds are the pair wasting the most area together, found by testing every ordered pair; next
     * comes the node whose enlargement differs most between the two groups, the first such node
     * winning ties.
     */
    private class QuadraticSplitStrategy extends AbstractSplitStrategy {

        @Override
        void drainSeeds(List<Node<T>> nodes, List<List<Node<T>>> groups) {
            // pick seeds

            double maxEnlargement = -Double.MAX_VALUE;
            Node<T> seed1 = null;
            Node<T> seed2 = null;

            for (Node<T> node1 : nodes) {
                for (Node<T> node2 : nodes) {
                    if (node1 == node2) {
                        continue;
                    }

                    double enlargement = enlargement(node1.mbr, node2.mbr);
                    if (enlargement > maxEnlargement) {
                        maxEnlargement = enlargement;
                        seed1 = node1;
                        seed2 = node2;
                    }
                }
            }

            nodes.remove(seed1);
            nodes.remove(seed2);
            groups.get(0).add(seed1);
            groups.get(1).add(seed2);
        }

        @Override
        Node<T> pickNext(List<Node<T>> nodes, List<Rectangle> groupMbrs) {
            double maxDifference = -Double.MAX_VALUE;
            Node<T> maxDifferenceNode = null;

            for (Node<T> node : nodes) {
                double difference = Math.abs(enlargement(groupMbrs.get(0), node.mbr)
                        - enlargement(groupMbrs.get(1), node.mbr));
                if (difference > maxDifference) {
                    maxDifference = difference;
                    maxDifferenceNode = node;
                }
            }

            return maxDifferenceNode;
        }
    }

    /**
     * Implementations return two groups that together hold all given nodes.
     */
    public interface SplitStrategy<T> {
        List<List<Node<T>>> splitNodes(List<Node<T>> nodes);
    }

    class IntersectionIterator implements Iterator<T> {

        private final EntryIntersectionIterator entryIterator;

        public IntersectionIterator(Rectangle r) {
            Preconditions.checkNotNull(r);
            entryIterator = new EntryIntersectionIterator(r);
        }

        @Override
        public boolean hasNext() {
            return entryIterator.hasNext();
        }

        @Override
        public T next() {
            // Unwraps the value from the next intersecting entry, with the same order and
            // NoSuchElementException behavior as the entry iterator.
            return entryIterator.next().value;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Breadth-first search that skips any subtree whose container bounds miss r; it stays one
     * match ahead, so next holds the match to return and null means the search is exhausted.
     */
    final class EntryIntersectionIterator implements Iterator<Entry<T>> {

        private final Rectangle r;
        private final Queue<Node<T>> queue;
        private Entry<T> next;

        private EntryIntersectionIterator(Rectangle r) {
            Preconditions.checkNotNull(r);
            this.r = r;
            this.queue = new ArrayDeque<>();
            // An empty tree's root has EMPTY bounds, which intersect nothing, so the iterator
            // yields no entries.
            this.queue.add(root);
            this.next = nextMatch();
        }

        private Entry<T> nextMatch() {
            while (!queue.isEmpty()) {
                Node<T> node = queue.poll();
                if (node != null && node.mbr.intersects(r)) {
                    if (node instanceof Container) {
                        queue.addAll(((Container<T>) node).children);
                    } else if (node instanceof Entry) {
                        return (Entry<T>) node;
                    }
                }
            }
            return null;
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        @Override
        public Entry<T> next() {
            Entry<T> e = next;
            if (e == null) {
                throw new NoSuchElementException();
            }
            // The following match is found before this one is returned, which keeps hasNext a
            // simple null check.
            next = nextMatch();
            return e;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * traversePreOrder calls one of these per node: visitContainer for containers and visitEntry
     * for entries.
     */
    public interface Visitor<T> {
        void visitContainer(Rectangle mbr);
        void visitEntry(Rectangle mbr, T value);
    }

    /**
     * Empty defaults, so a visitor can override only the callback it needs.
     */
    public abstract static class VisitorAdapter<T> implements Visitor<T> {
        @Override
        public void visitContainer(Rectangle mbr) {
        }
        @Override
        public void visitEntry(Rectangle mbr, T value) {
        }
    }

    /**
     * Immutable rectangle with normalized corners; EMPTY is recognized only by identity in
     * intersects, contains, union, intersection and area, not by its NaN coordinates.
     */
    public static class Rectangle implements Comparable<Rectangle> {

        public static final Rectangle EMPTY = new Rectangle(
                Double.NaN, Double.NaN, Double.NaN, Double.NaN);

        private final double minX;
        private final double minY;
        private final double maxX;
        private final double maxY;

        /**
         * Corners are normalized: (3, 1, 0, 2) becomes min (0, 1) and max (3, 2).
         */
        public Rectangle(double x1, double y1, double x2, double y2) {
            this.minX = Math.min(x1, x2);
            this.minY = Math.min(y1, y2);
            this.maxX = Math.max(x1, x2);
            this.maxY = Math.max(y1, y2);
        }

        public Rectangle(Rectangle r) {
            Preconditions.checkNotNull(r);
            Preconditions.checkArgument(r != EMPTY);
            this.minX = r.minX;
            this.minY = r.minY;
            this.maxX = r.maxX;
            this.maxY = r.maxY;
        }

        public double getMinX() {
            return minX;
        }

        public double getMinY() {
            return minY;
        }

        public double getMaxX() {
            return maxX;
        }

        public double getMaxY() {
            return maxY;
        }

        public boolean intersects(Rectangle r) {
            Preconditions.checkNotNull(r);
            if (this == EMPTY || r == EMPTY) {
                return false;
            }
            // Closed intervals: (0,0)-(1,1) and (1,0)-(2,1) intersect, because they share the line
            // x = 1.
            return minX <= r.maxX && maxX >= r.minX && minY <= r.maxY && maxY >= r.minY;
        }

        public boolean contains(Rectangle r) {
            Preconditions.checkNotNull(r);
            if (this == EMPTY || r == EMPTY) {
                return false;
            }
            return minX <= r.minX && maxX >= r.maxX && minY <= r.minY && maxY >= r.maxY;
        }

        public Rectangle union(Rectangle r) {
            Preconditions.checkNotNull(r);
            if (this == EMPTY) {
                // Returns the same instance rather than a copy, which is enough because rectangles
                // are immutable.
                return r;
            } else if (r == EMPTY) {
                return this;
            }
            return new Rectangle(Math.min(r.minX, minX), Math.min(r.minY, minY),
                    Math.max(r.maxX, maxX), Math.max(r.maxY, maxY));
        }

        public Rectangle intersection(Rectangle r) {
            Preconditions.checkNotNull(r);
            if (this == EMPTY || r == EMPTY) {
                return EMPTY;
            }
            double x1 = Math.max(minX, r.minX);
            double x2 = Math.min(maxX, r.maxX);
            // Disjoint rectangles give EMPTY, while touching ones give a zero-width or zero-height
            // rectangle.
            if (x1 > x2) {
                return EMPTY;
            }
            double y1 = Math.max(minY, r.minY);
            double y2 = Math.min(maxY, r.maxY);
            if (y1 > y2) {
                return EMPTY;
            }
            return new Rectangle(x1, y1, x2, y2);
        }

        public double area() {
            if (this == EMPTY) {
                // EMPTY counts as area 0 rather than NaN, so enlargement sums stay finite.
                return 0.0;
            }
            return (maxX - minX) * (maxY - minY);
        }

        @Override
        public int compareTo(Rectangle r) {
            Preconditions.checkNotNull(r);
            if (this == r) {
                return 0;
            }
            // Orders by area, then minX, then minY; for example, (0,0)-(2,1) and (0,0)-(1,2) both
            // have area 2 and compare as 0.
            int result = Double.compare(area(), r.area());
            if (result == 0) {
                result = Double.compare(minX, r.minX);
            }
            if (result == 0) {
                result = Double.compare(minY, r.minY);
            }
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Rectangle rectangle = (Rectangle) o;

            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
            if (Double.compare(rectangle.minX, minX) != 0) {
                return false;
            }
            if (Double.compare(rectangle.minY, minY) != 0) {
                return false;
            }
            if (Double.compare(rectangle.maxX, maxX) != 0) {
                return false;
            }
            return Double.compare(rectangle.maxY, maxY) == 0;
        }

        @Override
        public int hashCode() {
            int result;
            long temp;
            // Each coordinate's bits are folded as Double.hashCode does and combined with factor
            // 31, so rectangles that are equal under equals hash alike.
            temp = Double.doubleToLongBits(minX);
            result = (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(minY);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(maxX);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(maxY);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        @Override
        public String toString() {
            // Format is "(minX, minY : maxX, maxY)".
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            sb.append(Double.toString(minX));
            sb.append(", ");
            sb.append(Double.toString(minY));
            sb.append(" : ");
            sb.append(Double.toString(maxX));
            sb.append(", ");
            sb.append(Double.toString(maxY));
            sb.append(")");
            return sb.toString();
        }
    }
}
