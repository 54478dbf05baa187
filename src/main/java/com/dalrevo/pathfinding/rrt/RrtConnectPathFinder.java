/*
 * Searches for a path between two locations by growing two random trees, one rooted at the source
 * and one at the target, which take turns being expanded. Each iteration samples a location inside
 * bounds that grow with the trees, extends the active tree one step toward it, and then tries to
 * join the other tree to the new point. The join is done either by straight stepping or by a
 * best-first search over candidate edges. Once the trees meet, both branches are walked back to
 * their roots and joined, and the result is passed to a simplifier. Each findPath call builds a
 * fresh SearchInstance to hold its search state, and optional profiler hooks bracket the call and
 * record every inserted segment.
 */
package com.dalrevo.pathfinding.rrt;

import com.dalrevo.common.util.Formats;
import com.dalrevo.common.util.Preconditions;
import com.dalrevo.geospatial.Location;
import com.dalrevo.pathfinding.ImpassabilityCause;
import com.dalrevo.pathfinding.PassabilityService;
import com.dalrevo.pathfinding.Path;
import com.dalrevo.pathfinding.PathSimplifier;
import com.dalrevo.pathfinding.PathSimplifierImpl;
import com.dalrevo.pathfinding.Pathfinder;
import com.dalrevo.pathfinding.PathfinderProfiler;
import com.dalrevo.pathfinding.PathfindingConditions;
import com.dalrevo.pathfinding.PathfindingException;
import com.dalrevo.pathfinding.TerrainService;

import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the RRT-Connect search algorithm.
 */
public class RrtConnectPathFinder<T extends Location<T>> implements Pathfinder<T> {
  private static final Logger log = LoggerFactory.getLogger(RrtConnectPathFinder.class);

  /**
   * Spacing of the intermediate passability checks made along every segment tested by moveToward.
   */
  private static final double TRACE_STEP = 3.0;
  /**
   * Maximum distance the active tree grows toward a sample in one iteration.
   */
  private static final double EXPAND_STEP = 6.0;
  /**
   * Step length used while joining the other tree, so joins advance twice as far per step as plain
   * extensions.
   */
  private static final double CONNECT_STEP = 2 * EXPAND_STEP;
  /**
   * Per-dimension fraction of the box size by which samples may fall outside the bounds; the three
   * entries are indexed by dimension.
   */
  private static final double[] BOUNDS_SAMPLING_MARGINS = new double[] {.25, .25, .25};

  private PathfinderProfiler profiler;
  /**
   * Chooses connectGreedy (best-first) over connect (straight stepping) for joining the trees.
   */
  private boolean connectGreedy = true;
  /**
   * When set, each sample's altitude is replaced by a terrain-based or line-based altitude before
   * its passability is checked.
   */
  private boolean preserveAltitude = false;

  @Override
  public void setProfiler(PathfinderProfiler profiler) {
    this.profiler = profiler;
  }

  public void setConnectGreedy(boolean connectGreedy) {
    this.connectGreedy = connectGreedy;
  }

  public void setPreserveAltitude(boolean preserveAltitude) {
    this.preserveAltitude = preserveAltitude;
  }

  @Override
  public Path<T> findPath(
      T source, T target, TerrainService<T> terrainService,
      PassabilityService<T> passabilityService, PathfindingConditions constraints)
      throws PathfindingException {

    Preconditions.checkNotNull(source);
    Preconditions.checkNotNull(target);
    Preconditions.checkNotNull(passabilityService);
    Preconditions.checkNotNull(constraints);

    if (profiler != null)
      profiler.registerBeginning();

    // Timing and profiler ending are in finally, so they are also logged and registered when the
    // search throws.
    long t0 = System.nanoTime();
    try {
      log.info("Searching for path [rrt]...");
      SearchInstance search = new SearchInstance(
          source, target, constraints, terrainService, passabilityService);
      return search.findPath(constraints.timeout());
    } finally {
      // Performance data (total time).
      log.info("Search done in {}",
          Formats.formatNanoseconds(System.nanoTime() - t0));
      if (profiler != null)
        profiler.registerEnding();
    }
  }

  class SearchInstance {
    /**
     * The fixed seed makes repeated searches with identical inputs draw the same sequence of
     * samples.
     */
    private final Random random = new Random(42);
    private final Location.Factory<T> locationFactory;

    private final PathfindingConditions constraints;
    private final TerrainService<T> terrainService;
    private final PassabilityService<T> passabilityService;
    private final T source, target;
    private PathSimplifier<T> pathSimplifier;

    SearchInstance(
        T source, T target, PathfindingConditions constraints,
        TerrainService<T> terrainService, PassabilityService<T> passabilityService) {
      Preconditions.checkNotNull(source);
      Preconditions.checkNotNull(target);
      Preconditions.checkNotNull(constraints);
      // The terrain service is only required when following terrain, because sample uses it only
      // in that mode.
      if (constraints.followTerrain())
        Preconditions.checkNotNull(terrainService);
      Preconditions.checkNotNull(passabilityService);

      this.source = source;
      this.target = target;
      // Every location created during the search comes from the source's factory.
      this.locationFactory = source.getFactory();
      this.constraints = constraints;
      this.terrainService = terrainService;
      this.passabilityService = passabilityService;

      this.pathSimplifier = new PathSimplifierImpl<>();
    }

    private Path<T> findPath(double timeout)
        throws PathfindingException {
      long t0 = System.nanoTime();
      // A limit of zero means unlimited; a NaN or non-positive timeout keeps it at zero. For
      // example, a timeout of 2.5 seconds gives 2,500,000,000 ns.
      long timeLimit = 0;
      if (!Double.isNaN(timeout) && timeout > 0)
        timeLimit = (long) (1e9 * timeout);

      // Ensure that source location is passable.
      ImpassabilityCause<T> cause = passabilityService.checkPassability(source, constraints);
      if (cause != null)
        throw cause.toError();

      // Ensure that target location is passable.
      cause = passabilityService.checkPassability(target, constraints);
      if (cause != null)
        throw cause.toError();

      // Create search trees and insert source and target points into them.
      RandomTree<T> sourceTree = new RandomTree<>();
      RandomTree<T> targetTree = new RandomTree<>();
      // Roots get a null parent; reconstructPath stops its walk when it reaches that null parent.
      insert(sourceTree, null, source);
      insert(targetTree, null, target);

      // Sampling space bounds.
      SpaceBounds<T> bounds = initialBounds();

      // Two trees that will be expanded taking turns.
      RandomTree<T> activeTree = sourceTree;
      RandomTree<T> otherTree = targetTree;

      // Main loop.
      for (int iteration = 1; ; iteration++) {
        // Time is up.
        if (timeLimit > 0 && System.nanoTime() - t0 >= timeLimit)
          throw new PathfindingException("error.pathfinding.timeoutFindPath");

        // Progress is logged every hundredth iteration.
        if (iteration % 100 == 0)
          log.info("Iteration {}", iteration);

        // Sampling random location.
        T lrand = sample(bounds);

        // Expanding active tree.
        // Inserting expanded location or update sample bounds.
        T lnew = extend(activeTree, lrand, EXPAND_STEP);
        // A null result means the step toward the sample was blocked; the trees are still swapped
        // below.
        if (lnew != null) {
          // Trying connecting other tree to new location.
          // If successful (return value not null) then path is found.
          T lcon = connectGreedy
              ? connectGreedy(otherTree, activeTree, lnew, CONNECT_STEP)
              : connect(otherTree, activeTree, lnew, CONNECT_STEP);
          // A non-null result is a location reached by the other tree that also lies in the active
          // tree. On failure, the union in the else branch grows the bounds to include lnew.
          if (lcon != null) {
            // Connection point found, reconstructing path.
            log.info("Path found");
            log.info("Source tree size: {}", sourceTree.size());
            log.info("Target tree size: {}", targetTree.size());
            log.info("Reconstructing path...");
            Path<T> path = reconstructPath(sourceTree, targetTree, lcon);
            log.info("Raw (unsimplified) path contains {} point(s)", path.size());
            path = pathSimplifier.simplifyPath(path, passabilityService, constraints);
            log.info("Final (simplified) path contains {} point(s)", path.size());
            return path;
          } else {
            // Sampling bounds are enlarged to cover new point in tree.
            // Thus, next step sampling region will contain new point.
            bounds.unionSelf(new SpaceBounds<>(lnew));
          }
        }

        // Swapping trees.
        RandomTree<T> tmp = activeTree;
        // Swapping makes each tree alternately extend and receive connection attempts.
        activeTree = otherTree;
        otherTree = tmp;
      }
    }

    /**
     * Starts from the box spanned by source and target, then widens each horizontal dimension
     * (indices below Z) that is shorter than their straight distance, by half the shortfall on
     * each side. For example, with unit scale 1, source (0,0) and target (100,0) give distance 100
     * and extents [100,0], so Y is widened by 50 each way into a 100 by 100 square. The top of Z
     * is then raised by the smaller altitude limit, capped at 1000, and its bottom stays
     * unchanged.
     */
    private SpaceBounds<T> initialBounds() {
      SpaceBounds<T> bounds = new SpaceBounds<>(source, target);
      double[] dimensions = bounds.dimensions();

      // Expand bounds horizontally to get square-like sampling area.
      double distance = source.distanceTo(target);
      for (int i = 0; i < Location.Z; i++) {
        double d = (distance - dimensions[i]) / 2;
        if (d > 0)
          bounds.offsetSelf(i, d, d);
      }

      // Expand bounds vertically for altitude sampling
      // (above passage).
      bounds.offsetSelf(Location.Z,
          Math.min(Math.min(constraints.routeMaxAltitudeAgl(),
              constraints.agentMaxAltitudeAgl()), 1000),
          0);
      return bounds;
    }

    /**
     * The source branch is walked from the joint's nearest node toward the root and prepended, so
     * the list runs from the source root to the joint. The target branch is then appended from the
     * joint toward the target root. A LinkedList makes each prepend at index 0 cheap.
     */
    private Path<T> reconstructPath(
        RandomTree<T> sourceTree, RandomTree<T> targetTree, T joint)
        throws PathfindingException {
      List<T> locations = new LinkedList<>();

      locations.add(joint);

      RandomTree.Node<T> parent = sourceTree.nearestNeighbor(joint);
      while (parent != null) {
        locations.add(0, parent.location());
        parent = parent.parent();
      }

      parent = targetTree.nearestNeighbor(joint);
      while (parent != null) {
        locations.add(parent.location());
        parent = parent.parent();
      }

      Path<T> path = new Path<>();
      for (T location : locations)
        path.addPoint(location);

      return path;
    }

    /**
     * Tries up to ten samples and stops at the first passable one. If all ten are impassable, the
     * tenth is returned anyway, and the passability checks in moveToward then govern the step.
     */
    private T sample(SpaceBounds<T> bounds) throws PathfindingException {
      T rand = null;
      for (int i = 0, n = 10; i < n; i++) {
        double[] coords = bounds.randomLocation(random, BOUNDS_SAMPLING_MARGINS);
        // With terrain following, the altitude is the terrain elevation plus the required height
        // over terrain. Otherwise it is the altitude of the sample's projection onto the
        // source-target line.
        if (preserveAltitude) {
          if (constraints.followTerrain()) {
            double elevation = terrainService.getElevation(
                this.locationFactory.newLocation(coords));
            coords[Location.Z] = elevation + constraints.heightOverTerrain();
          } else {
            T l = projectToLine(source, target,
                this.locationFactory.newLocation(coords));
            coords[Location.Z] = l.get(Location.Z);
          }
        }
        rand = this.locationFactory.newLocation(coords);
        ImpassabilityCause<T> cause = passabilityService.checkPassability(rand, constraints);
        if (cause == null)
          break;
      }
      return rand;
    }

    /**
     * Returns a point at most distance along the segment toward to, or null if any checked point
     * is impassable. Intermediate points are checked every TRACE_STEP. For example, with d=10 and
     * distance 6, k=0.3, so one check is made at 3 and then the point at 6 is checked and
     * returned. With an oversized distance, the checks fall at 3, 6 and 9, and then to itself is
     * returned.
     */
    private T moveToward(T from, T to, double distance)
        throws PathfindingException {

      double d = from.distanceTo(to);
      // Clamping makes an oversized step land exactly on to, which returns the to object itself,
      // as the equals tests in the connect methods expect.
      if (distance > d)
        distance = d;

      int n = from.dimensions();

      // Fast intermediate checks (always performed at TRACE_STEP meters).
      if (TRACE_STEP < distance) {
        double k = TRACE_STEP / d;
        double[] diff = new double[n];
        for (int i = 0; i < n; i++)
          diff[i] = k * (to.get(i) - from.get(i));
        double dd = 0;
        double[] coords = from.getComponents();
        // The strict comparison stops the intermediate checks short of the endpoint, which the
        // branch below checks separately.
        while (dd + TRACE_STEP < distance) {
          dd += TRACE_STEP;
          for (int i = 0; i < n; i++)
            coords[i] += diff[i];
          T l = locationFactory.newLocation(coords);
          if (passabilityService.checkPassability(l, constraints) != null)
            return null;
        }
      }

      if (distance >= d) {
        // Shortcut reaching target point (if no obstacles between and it is passable itself).
        if (passabilityService.checkPassability(to, constraints) != null)
          return null;
        return to;
      } else {
        // Get and check next point.
        double k = distance / d;
        double[] coords = from.getComponents();
        for (int i = 0; i < n; i++)
          coords[i] += k * (to.get(i) - coords[i]);
        T l = locationFactory.newLocation(coords);
        if (passabilityService.checkPassability(l, constraints) != null)
          return null;
        else
          return l;
      }
    }

    /**
     * Passing Double.MAX_VALUE clamps the step to the full segment, so the result is true only if
     * every checked point up to b is passable.
     */
    private boolean obstacleFree(T a, T b)
        throws PathfindingException {
      T lnew = moveToward(a, b, Double.MAX_VALUE);
      return lnew != null;
    }

    /**
     * Grows the tree by one step of at most eps from its nearest node toward q, and links the new
     * node to that nearest node.
     */
    private T extend(RandomTree<T> tree, T q, double eps)
        throws PathfindingException {
      RandomTree.Node<T> anear = tree.nearestNeighbor(q);
      if (anear == null)
        return null;
      T lnew = moveToward(anear.location(), q, eps);
      if (lnew != null) {
        insert(tree, anear, lnew);
        return lnew;
      } else {
        return null;
      }
    }

    /**
     * Repeatedly steps eps toward q, each new node becoming the parent of the next, until q itself
     * is returned (once within eps) or a step is blocked. Only reaching q counts as success, and
     * the nodes inserted before a block stay in the tree.
     */
    private T connect(RandomTree<T> tree, RandomTree<T> otherTree, T q, double eps)
        throws PathfindingException {
      RandomTree.Node<T> anear = tree.nearestNeighbor(q);
      if (anear == null)
        return null;
      T lnew = null;
      do {
        lnew = moveToward(anear.location(), q, eps);
        if (lnew != null)
          anear = insert(tree, anear, lnew);
      } while (lnew != null && !lnew.equals(q));
      if (lnew != null && lnew.equals(q))
        return lnew;
      else
        return null;
    }

    /**
     * A best-first search in which each Connector is a candidate edge from a node of tree to a
     * node of otherTree. Its h is the straight gap plus both nodes' distance() values. The lowest
     * h is polled, a step is taken and inserted, and success is reached when the step lands on the
     * target node's location. Blocked edges are dropped, and null is returned once the queue is
     * empty.
     */
    private T connectGreedy(RandomTree<T> tree, RandomTree<T> otherTree, T q, double eps)
        throws PathfindingException {
      RandomTree.Node<T> anear = tree.nearestNeighbor(q);
      if (anear == null)
        return null;
      RandomTree.Node<T> bnear = otherTree.nearestNeighbor(q);
      if (bnear == null)
        return null;
      Connector<T> root = new Connector<>();
      root.source = anear;
      root.target = bnear;
      root.h = anear.location().distanceTo(bnear.location())
          + anear.distance() + bnear.distance();
      // Only the root and its continuations may spawn side branches; a branch edge never spawns
      // further branches.
      root.branching = true;

      Queue<Connector<T>> queue = new PriorityQueue<>();
      queue.add(root);

      while (!queue.isEmpty()) {
        Connector<T> edge = queue.poll();
        T lnew = moveToward(edge.source.location(), edge.target.location(), eps);
        if (lnew == null)
          continue;
        RandomTree.Node<T> c = insert(tree, edge.source, lnew);
        if (lnew.equals(edge.target.location()))
          return lnew;

        double l0 = c.location().distanceTo(edge.target.location());
        double d0 = l0 + c.distance() + edge.target.distance();

        Connector<T> connector = new Connector<>();
        connector.source = c;
        connector.target = edge.target;
        connector.h = d0;
        connector.branching = edge.branching;
        queue.add(connector);

        // A branch is considered once the remaining gap is shorter than the target node's
        // distance(). For example, with a target distance() of 50 and l0=40, an edge to the other
        // tree's node nearest the new point is queued if its estimate does not exceed d0.
        if (edge.branching && l0 < edge.target.distance()) {
          RandomTree.Node<T> near = otherTree.nearestNeighbor(c.location());
          if (near != null && !near.equals(edge.target)) {
            double l = c.location().distanceTo(near.location());
            double d2 = l + c.distance() + near.distance();
            if (d2 <= d0) {
              Connector<T> branch = new Connector<>();
              branch.source = c;
              branch.target = near;
              branch.h = d2;
              branch.branching = false;
              queue.add(branch);
            }
          }
        }
      }
      return null;
    }

    private RandomTree.Node<T> insert(RandomTree<T> tree, RandomTree.Node<T> parent, T location)
        throws PathfindingException {
      // The profiler records each new tree edge; root insertions report a null start.
      RandomTree.Node<T> node = tree.insert(location, parent);
      if (profiler != null)
        profiler.registerSegment(parent != null ? parent.location() : null,
            node != null ? node.location() : null, null);
      return node;
    }

    /**
     * Projects the point onto the source-target line in XY, using the form Ax+By+C=0. The altitude
     * is then interpolated linearly along whichever of X or Y changes more. For example, a start
     * of (0,0,100), an end of (10,0,200) and a point at (4,7) give x=4, y=0, k=10, b=100 and
     * z=140.
     */
    private T projectToLine(T lineStart, T lineEnd, T location) {
      Preconditions.checkArgument(lineStart.dimensions() == 3);
      double epsilon = 1e-9;
      double x1 = lineStart.get(Location.X);
      double y1 = lineStart.get(Location.Y);
      double x2 = lineEnd.get(Location.X);
      double y2 = lineEnd.get(Location.Y);
      double x3 = location.get(Location.X);
      double y3 = location.get(Location.Y);

      double A = y2 - y1;
      double B = x1 - x2;
      double C = y1 * x2 - x1 * y2;
      // When the endpoints coincide in XY, there is no line to project onto, so the end is
      // returned.
      if (Math.abs(A) < epsilon && Math.abs(B) < epsilon)
        return lineEnd;
      double x = (B * B * x3 - A * B * y3 - A * C) / (A * A + B * B);
      // When B is near zero (the line is parallel to Y), y cannot be solved from the line
      // equation, so the sample's own y is kept.
      double y = Math.abs(B) >= epsilon ? -(A * x + C) / B : y3;

      // Interpolating along the dominant axis keeps c2 - c1 away from zero in the divisions below.
      int xc = Math.abs(x2 - x1) > Math.abs(y2 - y1) ? Location.X : Location.Y;

      double c1 = lineStart.get(xc);
      double z1 = lineStart.get(Location.Z);
      double c2 = lineEnd.get(xc);
      double z2 = lineEnd.get(Location.Z);

      double k = (z2 - z1) / (c2 - c1);
      double b = (c2 * z1 - c1 * z2) / (c2 - c1);
      double z = k * (xc == Location.X ? x : y) + b;

      return lineStart.getFactory().newLocation(new double[] {x, y, z});
    }
  }

  /**
   * A candidate edge in connectGreedy, with its cost estimate h and a flag telling whether it may
   * spawn side branches.
   */
  static class Connector<T extends Location<T>> implements Comparable<Connector<T>> {
    private RandomTree.Node<T> source;
    private RandomTree.Node<T> target;
    private double h;
    private boolean branching;

    @Override
    public int compareTo(Connector<T> other) {
      // Orders connectors by ascending h, so the PriorityQueue polls the cheapest estimate first.
      return Double.compare(h, other.h);
    }
  }
}
