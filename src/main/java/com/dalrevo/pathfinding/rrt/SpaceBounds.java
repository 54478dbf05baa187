package com.dalrevo.pathfinding.rrt;

import com.dalrevo.common.util.Preconditions;
import com.dalrevo.geospatial.Location;

import java.util.Random;

/**
 * Represents a n-dimensional bounding box,
 * aligned to coordinate axises. Also defines a set of operations to
 * manipulate boxes (joining with other boxes, expanding, offsetting).
 *
 * @param <T> location type
 */
public class SpaceBounds<T extends Location<T>> {
  /**
   * u holds the per-axis unit sizes; offsets and margins given in units are multiplied by u before
   * being applied to coordinates.
   */
  private final double[] min, max, u;

  /**
   * Creates degenerate-case bounding box (point-like).
   *
   * @param point point to use
   */
  public SpaceBounds(T point) {
    Preconditions.checkNotNull(point);
    double[] c = point.getComponents();
    min = new double[c.length];
    max = new double[c.length];
    for (int i = 0; i < c.length; i++) {
      min[i] = c[i];
      max[i] = c[i];
    }
    u = point.getUnits();
  }

  /**
   * Constructs new bounding box and sets it to cover specified points.
   *
   * @param first  first corner
   * @param second second corner
   */
  public SpaceBounds(T first, T second) {
    Preconditions.checkNotNull(first);
    Preconditions.checkNotNull(second);
    double[] firstComponents = first.getComponents();
    double[] secondComponents = second.getComponents();
    min = new double[firstComponents.length];
    max = new double[firstComponents.length];
    for (int i = 0; i < firstComponents.length; i++) {
      min[i] = Math.min(firstComponents[i], secondComponents[i]);
      max[i] = Math.max(firstComponents[i], secondComponents[i]);
    }
    u = first.getUnits();
  }

  /**
   * Expands bounding box in all dimensions.
   * See "offsetSelf(int, double, double)" method documentation for more information.
   *
   * @param d expansion (measured in units)
   */
  public SpaceBounds<T> offsetSelf(double d) {
    for (int i = 0, n = u.length; i < n; i++)
      offsetSelf(i, d, d);
    return this;
  }

  /**
   * Expands or compresses bounding box.
   * Used to get square-like sampling regions.
   *
   * @param i       dimension number
   * @param pd      positive offset (measured in units)
   * @param nd      negative offset (measured in units)
   */
  public SpaceBounds<T> offsetSelf(int i, double pd, double nd) {
    max[i] += pd * u[i];
    min[i] -= nd * u[i];
    // A negative offset larger than the box can invert an axis, so min and max are swapped to keep
    // min <= max.
    if (min[i] > max[i]) {
      double tmp = min[i];
      min[i] = max[i];
      max[i] = tmp;
    }
    return this;
  }

  /**
   * Enlarges bounding box, so it covers the other one.
   *
   * @param other bounding box to include (not changed)
   */
  public SpaceBounds<T> unionSelf(SpaceBounds<T> other) {
    Preconditions.checkNotNull(other);
    for (int i = 0, n = u.length; i < n; i++) {
      min[i] = Math.min(min[i], other.min[i]);
      max[i] = Math.max(max[i], other.max[i]);
    }
    return this;
  }

  /**
   * Expands bounding box, if specified location is near its edge.
   *
   * @param location location to check
   * @param margin   edge distance threshold (measured in units)
   * @param factor   ratio of box size to add in expansion
   */
  public void expandSelf(T location, double margin, double factor) {
    Preconditions.checkNotNull(location);
    for (int i = 0, n = u.length; i < n; i++) {
      double l = location.get(i);
      double m = margin * u[i];
      // Only one side of each axis grows per call, the lower side taking precedence; the growth is
      // a fraction of the current extent, so a zero-width axis never grows.
      if (l - min[i] <= m) {
        min[i] -= factor * (max[i] - min[i]);
      } else if (max[i] - l <= m) {
        max[i] += factor * (max[i] - min[i]);
      }
    }
  }

  /**
   * Generates uniformly distributed location, lying inside or near
   * bounding box. Can be used to sample space in search algorithms.
   *
   * @param random  pseudorandom numbers source
   * @param margins maximum allowable distance outside
   *                box (as a fraction of box size in corresponding dimension)
   * @return coordinates of randomly generated location
   */
  public double[] randomLocation(Random random, double[] margins) {
    Preconditions.checkNotNull(random);
    double[] c = new double[min.length];
    for (int i = 0; i < c.length; i++) {
      double d = max[i] - min[i];
      double m = margins[i] * d; // extra space size
      double r = random.nextDouble(); // random in range [0:1)
      // The sample spans the box widened by m on both sides. With min 0, max 10 and margin 0.25,
      // values fall in [-2.5, 12.5). A point-like axis always yields its single value.
      c[i] = min[i] - m + r * (d + 2 * m);
    }
    return c;
  }

  /**
   * Returns bounding box edges lengths, measured in units.
   * Used to expand or compress bounding box to get square-like
   * sampling regions.
   *
   * @return dimensions list
   */
  public double[] dimensions() {
    double[] extents = new double[u.length];
    for (int i = 0; i < extents.length; i++)
      extents[i] = (max[i] - min[i]) / u[i];
    return extents;
  }
}
