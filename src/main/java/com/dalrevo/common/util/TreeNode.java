/*
 * Keeps a mutable tree of non-null values, where each node holds a link to its parent and an
 * ordered list of child nodes. New nodes are created only through addChild, which sets both links.
 * deleteNode removes one node and hands its children up to its parent. deleteSubTree and the
 * iterator's remove detach whole branches. These methods update the parent link and the parent's
 * child list together, so the two stay consistent.
 */
package com.dalrevo.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TreeNode<T> {

    private TreeNode<T> parent = null;
    private final List<TreeNode<T>> children = new ArrayList<>();

    /**
     * Never null, because both the constructor and addChild reject null values.
     */
    public final T nodeObject;

    public TreeNode(T nodeObject) {
        if (nodeObject == null) {
            throw new IllegalArgumentException("Node object is not specified.");
        }
        this.parent = null;
        this.nodeObject = nodeObject;
    }

    public TreeNode<T> addChild(T child) {
        if (child == null) {
            throw new IllegalArgumentException("Node object is not specified.");
        }
        final TreeNode<T> childNode = new TreeNode<T>(child);
        childNode.parent = this;
        this.children.add(childNode);
        return childNode;
    }

    public boolean hasChildren() {
        return !this.children.isEmpty();
    }

    public int getChildrenCount() {
       return this.children.size();
    }

    public TreeNode<T> getParent() {
        return this.parent;
    }

    /**
     * For example, with A→B→{C,D}, deleting B leaves A→{…, C, D}, with C and D appended after A's
     * other children, and returns B's value. If B is a root, C and D become roots instead.
     */
    public T deleteNode() {
        final List<TreeNode<T>> subChildren = new ArrayList<>(children);
        this.children.clear();
        for (TreeNode<T> child : subChildren) {
            if (this.parent != null) {
                // Children are re-attached to the parent with their own subtrees.
                child.parent = this.parent;
                this.parent.children.add(child);
            }
            else {
                child.parent = null;
            }
        }
        if (this.parent != null){
            this.parent.children.remove(this);
        }
        this.parent = null;
        return this.nodeObject;
    }

    /**
     * Detaches every descendant recursively, but this node stays linked to its own parent; it
     * returns itself.
     */
    public TreeNode<T> deleteSubTree() {
        final List<TreeNode<T>> subChildren = new ArrayList<>(children);
        this.children.clear();

        for (TreeNode<T> child : subChildren) {
            child.deleteSubTree();
            child.parent = null;
        }

        return this;
    }

    public Iterator<TreeNode<T>> getAllChildren() {
        return new Iterator<TreeNode<T>>() {
            // Walks the live child list, so calling addChild during iteration makes ArrayList's
            // iterator fail.
            private final Iterator<TreeNode<T>> it = children.iterator();
            private TreeNode<T> current = null;

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public TreeNode<T> next() {
                current = it.next();
                return current;
            }

            @Override
            public void remove() {
                // current is reset after each removal, so a second remove without next throws, as
                // the Iterator contract requires.
                if (current == null) {
                    throw new IllegalStateException();
                }
                it.remove();
                current.deleteSubTree();
                current.parent = null;
                current = null;
            }
        };
    }

}
