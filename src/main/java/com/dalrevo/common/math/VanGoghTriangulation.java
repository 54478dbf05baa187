/*
 * Splits a simple polygon, given as an ordered vertex list, into triangles by ear clipping. The
 * returned triangles are triples of vertex indices. The removed flags are shared state:
 * triangulate slides a previous, current, next window over the remaining vertices, isEar tests
 * that window against the winding and the other remaining vertices, and next skips clipped indices
 * cyclically. The result is null when a pass finds no ear.
 */
package com.dalrevo.common.math;

import com.dalrevo.common.util.Pair;
import com.dalrevo.common.util.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Triangulation by cutting <i>ears</i>.
 * Enumerates all possible triangles and checks whether each occurs an ear.
 */
public final class VanGoghTriangulation {
	
	private List<Pair<Double, Double>> points;
	/**
	 * Marks vertices already clipped as ear tips, so that next and the containment test skip them.
	 */
	private boolean[] removed;
	
	private VanGoghTriangulation(List<Pair<Double, Double>> points) {
		this.points = points;
		removed = new boolean[points.size()];
	}

	/**
	 * Performs a triangulation on the closed polygon with specified vertices.
	 * @param points list of pairs of doubles
	 * @return the list of indices of vertices (starting from 0) which form each of triangles
	 * of the triangulation
	 */
	public static List<List<Integer>> of(List<Pair<Double, Double>> points) {
		Preconditions.checkNotNull(points);
		Preconditions.checkArgument(points.size() > 2);
		VanGoghTriangulation triangulator = new VanGoghTriangulation(points);
		return triangulator.triangulate();
	}
	
	private List<List<Integer>> triangulate() {
		// This is twice the signed area: the x_i*y_i terms cancel around the loop, leaving the
		// shoelace sum. For (0,0),(1,0),(0,1) the terms are 0, 1, 0, so the sum is 1, which means
		// counterclockwise.
		double balance = 0.0;
		for (int i = 0; i < points.size(); ++i) {
			int following = i == points.size() - 1 ? 0 : i + 1;
			balance += (points.get(i).getFirst() - points.get(following).getFirst()) * (points.get(i).getSecond() + points.get(following).getSecond());
		}
		boolean counterclockwise = balance > 0.0;
		List<List<Integer>> result = new ArrayList<>();
		int previous = points.size() - 1;
		int current = 0;
		int next = 1;
		// A polygon with n vertices yields n-2 triangles, so each outer pass must clip one ear.
		while (result.size() < points.size() - 2) {
			boolean earCut = false;
			int searchStart = current;
			while (next != searchStart) {
				if (isEar(previous, current, next, counterclockwise)) {
					result.add(Arrays.asList(previous, current, next));
					// Only the tip is removed; previous stays, and the window moves on to
					// previous, next and the vertex after next.
					removed[current] = true;
					current = next;
					next = next(next);
					earCut = true;
					break;
				} else {
					previous = current;
					current = next;
					next = next(next);
				}
			}
			// A walk that finds no ear yields null, not a partial result.
			if (!earCut) {
				return null;
			}
		}
		return result;
	}

	private boolean isEar(int previous, int current, int next,
			boolean counterclockwise) {
		int ccw = counterclockwise(points.get(previous), points.get(current), points.get(next));
		// A turn opposite to the winding marks a reflex vertex; a collinear turn (0) is not
		// rejected here.
		if ((ccw == 1 && !counterclockwise) || (ccw == -1 && counterclockwise)) {
			return false;
		}
		for (int i = 0; i < points.size(); ++i) {
			if (!removed[i] && i != previous && i != current && i != next) {
				if (pointInTriangle(points.get(i), points.get(previous), points.get(current), points.get(next))) {
					return false;
				}
			}
		}
		return true;
	}
	
	private static boolean pointInTriangle(Pair<Double, Double> point, Pair<Double, Double> first,
			Pair<Double, Double> second, Pair<Double, Double> third) {
		Preconditions.checkNotNull(point);
		Preconditions.checkNotNull(first);
		Preconditions.checkNotNull(second);
		Preconditions.checkNotNull(third);
		int firstEdgeTurn = counterclockwise(point, first, second);
		// The point is inside when it sees all three edges with the same turn; a point on one edge
		// gives 0 there and is not counted.
		return counterclockwise(point, second, third) == firstEdgeTurn && counterclockwise(point, third, first) == firstEdgeTurn;
	}
	
	private static int counterclockwise(Pair<Double, Double> first, Pair<Double, Double> second,
			Pair<Double, Double> third) {
		Preconditions.checkNotNull(first);
		Preconditions.checkNotNull(second);
		Preconditions.checkNotNull(third);
		// Sign of the cross product of second-first and third-first: 1 for a left turn, -1 for a
		// right turn, 0 when collinear. For (0,0),(1,0),(0,1) this is 1*1-0*0 = 1.
		return (int) Math.signum(
				(second.getFirst() - first.getFirst()) * (third.getSecond() - first.getSecond()) -
				(second.getSecond() - first.getSecond()) * (third.getFirst() - first.getFirst()));
	}
	
	/**
	 * Returns the first unremoved index after index, wrapping to 0. It never returns index itself,
	 * so it throws when index is the only vertex left.
	 */
	private int next(int index) {
		for (int i = index + 1; i < points.size(); ++i) {
			if (!removed[i]) {
				return i;
			}
		}
		for (int i = 0; i < index; ++i) {
			if (!removed[i]) {
				return i;
			}
		}
		throw new RuntimeException("All other vertices are marked as removed.");
	}
	
	
}
