package com.dalrevo.common.math.geometry;

import com.dalrevo.common.math.ImmutableMatrix;
import com.dalrevo.common.math.Matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Polygon class represents a plane geometric figure bounded by a path composed of 
 * a finite sequence of straight line segments.
 * Main characteristics of a polygon instance are its vertices. In this implementation 
 * it is permitted to store self-intersecting polygons, however some operations may be 
 * unsupported or are not recommended for them. Instances of this class are immutable.
 */
public class Polygon implements PointsSet{

  /**
   * Vertices are stored counter-clockwise after construction; convexIntersects and convexOffset
   * rely on that order.
   */
  protected ImmutableMatrix[] vertices;
  /**
   * Cached convexity: null means not yet computed, so isConvex evaluates it lazily once.
   */
  protected Boolean convex = null;

  /**
   * Lazily built upper and lower vertex chains used by convexIntersects; computed on first call
   * and reused.
   */
  private Matrix[][] convexArcs;
  /**
   * Highest vertex of the upper arc and lowest vertex of the lower arc, matching convexArcs by
   * index.
   */
  private Matrix[] convexArcExtremes;
  
  /**
   * Use in derived classes to prevent casting of the constructor parameters
   */
  protected Polygon(){
  }
  
  
  /**
   * Constructs a polygon with given vertices. The vertices can be also referred as points.
   * The order of the vertices in the list is important; if a clockwise ordering 
   * is chosen by the user, then the order will be reversed.
   * 
   * @param vertices The list of points, comprising the vertex set of the polygon.
   * @throws IllegalArgumentException If the list of vertices is null or empty 
   * or at least one of the vertices is not a 2-by-1 vector.
   */
  public Polygon(List<? extends Matrix> vertices) throws IllegalArgumentException{
    
    // One or two vertices are accepted; such polygons skip the orientation test and count as
    // convex.
    if(vertices==null || vertices.isEmpty())
      throw new IllegalArgumentException("List of vertices must be not null and not empty.");
    
    //check preconditions
    for(Matrix vertex: vertices)
      if(vertex==null || vertex.columnsCount()!=1 || vertex.rowsCount()!=2)
        throw new IllegalArgumentException("Each vertex must be a non-null 2-by-1 matrix.");
     
    //the simple computation that determines whether the points are ordered 
    //counter-clockwise treats self-intersecting polygons incorrectly
    boolean ccw = true;
    int vLength = vertices.size();
    
    //if there are fewer than three points, nothing to do
    if(vLength>=3){
      
      // Shoelace sum of (xi - xj)(yi + yj); it equals twice the signed area, positive for
      // counter-clockwise. For (0,0),(1,0),(0,1) it gives -1*0 + 1*1 + 0*1 = 1, so ccw.
      double ccwPredicate = 0;
      int j;  //index of the next vertex in cycle
      
      for (int i = 0; i < vLength; i++) {
        j = (i == vLength - 1 ? 0 : i + 1);
        ccwPredicate += (vertices.get(i).get(0,0) - vertices.get(j).get(0,0)) *
                        (vertices.get(i).get(1,0) + vertices.get(j).get(1,0));
      }
      
      // A zero sum (collinear or degenerate input) keeps the given order.
      if(ccwPredicate < 0) ccw = false;
      
    }
    
    // Copying keeps the caller's list untouched when the order is reversed.
    List<? extends Matrix> localVertices = new ArrayList<Matrix>(vertices);  
      
    //reverse vertices if they are given in clockwise order
    if(!ccw) Collections.reverse(localVertices);
      
    this.vertices = new ImmutableMatrix[vertices.size()];
    
    // Mutable vertices are copied so later changes to the caller's matrices cannot alter this
    // polygon.
    for(int i=0;i<vLength;i++)  
      if(localVertices.get(i) instanceof ImmutableMatrix)
        this.vertices[i] = (ImmutableMatrix)localVertices.get(i);
      else
        this.vertices[i] = localVertices.get(i).immutableCopy();
  }

  /**
   * Tests if this polygon is convex. A polygon is convex if and only if all its 
   * interior angles are less than 180 degrees. This check takes linear time since 
   * it is sufficient to check the sign of the rotation direction of every three 
   * subsequent vertices along all polygon perimeter.
   * 
   * @return true if this polygon is convex, false otherwise
   */
  public boolean isConvex(){
    
    // Only a clockwise turn marks non-convexity; collinear triples (result 0) are tolerated.
    if(convex==null){
      // Triangles and smaller are always convex, so only larger polygons need the turn checks.
      if(vertices.length>3){  
        for(int i=0;i<vertices.length-2;i++)
          if(counterclockwise(vertices[i], vertices[i+1], vertices[i+2])==-1){
            convex = false;
            break;
          }
        // The two wrap-around triples close the cycle that the loop above leaves out.
        if(convex==null){
          if(counterclockwise(vertices[vertices.length-2],vertices[vertices.length-1],vertices[0])==-1||
             counterclockwise(vertices[vertices.length-1],vertices[0],vertices[1])==-1)
            convex = false;
        }
      }
      else convex = true;
      
      if(convex==null) convex = true;
    }
    
    return convex;  
  }
  
  /**
   * @return Array containing references to  immutable matrices that comprise 
   * this polygon's vertex set. The order is preserved.
   */
  public ImmutableMatrix[] getVertices(){
    // A copy of the array is returned so callers cannot replace vertices; the matrices themselves
    // are immutable.
    return vertices.clone();
  }
  
  /**
   * @return The number of vertices, comprising this polygon.
   */
  public int verticesCount(){
    return vertices.length;
  }
  
  /**
   * Tests if a given point is inside the polygon or its boundary using 
   * the winding number of the polygon around the point.
   * 
   * @param point Point to be tested 
   * @return true if the point is inside this polygon, false otherwise.
   */
  public boolean contains(Matrix point){
    
    // A single-vertex polygon contains only that exact point; for two vertices the winding test
    // reports only points on the segment.
    if(vertices.length==1)
      return point.equals(vertices[0]);
    else 
      return windingNumber(point)%2!=0;
  }
  
  /**
   * Computes the winding number of this polygon with respect to the point given.
   * A point lying on the boundary of the polygon is treated as if it were wound 
   * around once.
   * 
   * @param point Point to test
   * @return The winding number of this polygon with respect to the point 
   * given, where the winding number is the net number of counterclockwise windings 
   * of the polygon boundary around the point
   */
  protected int windingNumber(Matrix point){
    // Accumulates half-crossings: a full crossing adds 2, touching a vertex on the positive x axis
    // adds 1, so the sum is halved at the end.
    int result = 0;  
    // Vertices are shifted so the test point sits at the origin and the ray is the positive x
    // axis.
    Matrix current = vertices[0].subtract(point);
    Matrix next;   //subsequent point of the array of vertices
    int currentSignX, currentSignY, nextSignX, nextSignY;
    
    for(int i=0;i<vertices.length;i++){

      //force returning to the first vertex
      next = vertices[i==vertices.length-1 ? 0 : i+1].subtract(point);
      
      currentSignX = (int)Math.signum(current.get(0,0));
      nextSignX = (int)Math.signum(next.get(0,0));
        
      currentSignY = (int)Math.signum(current.get(1,0));
      nextSignY = (int)Math.signum(next.get(1,0));
        
      //special cases: the point given coincides with some vertex  
      if((currentSignX==0 && currentSignY==0) || (nextSignX==0 && nextSignY==0)){
        return 1;
      }
      
      //special cases: the point given lies on a horizontal  line of this polygon
      if((currentSignX!=nextSignX || (currentSignX==0 && nextSignX==0)) &&
          currentSignY==0 && nextSignY==0){
        return 1;
      }
      
      //special cases: the point given lies on a vertical line of this polygon
      if((currentSignY!=nextSignY || (currentSignY==0 && nextSignY==0)) &&
          currentSignX==0 && nextSignX==0){
        return 1;
      }
      
      // The edge strictly crosses the x axis; r is proportional to the crossing's x coordinate
      // times the edge's y span, so matching signs mean the crossing is on the positive x side.
      if((currentSignY==-1 && nextSignY==1)||(currentSignY==1 && nextSignY==-1)){
        double r = (current.get(1,0) - next.get(1,0)) * current.get(0,0) + 
                   current.get(1,0) * (next.get(0,0) - current.get(0,0));
                 
        // Exact zero means the point lies on the edge; floating error can miss this for nearly
        // collinear points.
        if(r==0){ 
           //special cases: the point given lies on non-vertical, non-horizontal line of this polygon
          return 1;
        }
       
        
        if(Math.signum(r) == Math.signum((current.get(1,0) - next.get(1,0)))){
          // Upward crossing counts +1 winding, downward -1, doubled to share units with the
          // half-crossing cases below.
          if(currentSignY==-1) result += 2;
          else result -= 2;
          
        }   
      }
      else
        if(currentSignY==0 && currentSignX==1)
          result += nextSignY;
        else 
          if(nextSignY==0 && nextSignX==1)
            result -= currentSignY;
      
      current = next;      
    }
    
    // Integer division; a proper crossing count always sums to an even value here.
    return result/2;
  }

  /**
   * Constructs the smallest convex polygon that contains all the points in the set 
   * which the method is called on. A convex hull can be uniquely described as the 
   * intersection of all convex sets that contain the points. 
   * The hull will be built using the Graham Scan algorithm with the complexity 
   * of an underlying sorting algorithm, i.e. O(n*log n). The vertices of the 
   * resulting polygon are immutable copies of the points of the set.
   *  
   * 
   * @param finiteSet Set of points to build hull around.
   * @return Convex polygon that is the convex hull of the set of points given. 
   * @throws IllegalArgumentException If the set of points is null or empty or at 
   * least one of the points has invalid dimensions.
   */
  public static Polygon convexHull(Set<? extends Matrix> finiteSet) throws IllegalArgumentException{
    
    if(finiteSet==null || finiteSet.size()==0)
      throw new IllegalArgumentException("Set of poits is null or empty.");
    
    final Stack<Matrix> result = new Stack<Matrix>();
    
    //verify all data of the input
    for(Matrix point: finiteSet)
      if(point==null || point.rowsCount()!=2 || point.columnsCount()!=1)
        throw new IllegalArgumentException("Set contains invalid point: null or not a 2-by-1 matrix.");
    
    // A lone point is returned as a one-vertex polygon; the two-point seeding below needs at least
    // two points.
    if(finiteSet.size()==1)
      return new Polygon(Collections.singletonList(finiteSet.iterator().next()));
    
    //find the lowest (and then leftmost) point
    Matrix p0 = finiteSet.iterator().next();
    // Pivot is the lowest point, ties broken by smallest x, so every other point lies at polar
    // angle in [0, pi).
    for(Matrix point: finiteSet)
      if(point.get(1,0) < p0.get(1,0) || (point.get(1,0)==p0.get(1,0) && point.get(0,0) < p0.get(0,0))){
        p0 = point;
      }
    
    final Matrix origin = p0;
    
    List<Matrix> finiteSortedSet = new ArrayList<Matrix>(finiteSet);
    
    Collections.sort(finiteSortedSet, new Comparator<Matrix>() {
      public int compare(Matrix o1, Matrix o2) throws IllegalArgumentException {
        
        if(o1==null || o2==null)
          throw new NullPointerException("No comparison available for nulls.");
        
        // Orders by polar angle around origin: cross(o1 - origin, o2 - origin) is negative when o2
        // is counter-clockwise of o1, so o1 sorts first. The pivot is collinear with everything
        // and falls to the tie-breaks.
        int result = counterclockwise(o1, origin, o2);

        // Collinear with the pivot: lower points come first.
        if(result==0) {
          result = Double.compare(o1.get(1,0), o2.get(1,0));
        }
        
        if(result==0){
          //order points on the same horizontal line by x coordinate
          result = Double.compare(o1.get(0,0), o2.get(0,0));
          // On the pivot's horizontal line, points left of the pivot are ordered by decreasing x,
          // since they lie at angle pi.
          if(o1.get(0,0)<origin.get(0,0) || o2.get(0,0)<origin.get(0,0))
            result = -result;
        }
        
        return result;
      }
    });
    
    int sortedSize = finiteSortedSet.size();
    
    //adds the first two points
    int j=0;
    // The sorted list starts with the pivot itself, so the stack is seeded with the pivot and the
    // first angular point.
    for(int i=0;i<2;i++){
      result.addElement(finiteSortedSet.get(j));
      j++;
    }
    
    Matrix nextPt;
    
    for(;j<sortedSize;j++){
      nextPt = finiteSortedSet.get(j);
      // Pops until the last two stack points and nextPt make a strict left turn, so collinear
      // boundary points are dropped.
      while(result.size() > 1 && 
           (counterclockwise(result.get(result.size()-2), result.peek(), nextPt) != 1))
          result.pop();
      
      result.push(nextPt);
    }
  
    Polygon convex = new Polygon();
    convex.vertices = new ImmutableMatrix[result.size()];
    
    for(int i=0;i<result.size();i++)
      convex.vertices[i] = result.get(i).immutableCopy();
   
    // The sorted scan emits vertices counter-clockwise, so the array is stored directly without
    // the constructor's orientation check.
    convex.convex = true;
    
    return convex;
  }
  
  /**
   * Constructs the smallest convex polygon that contains all the points in the set 
   * which the method is called on. A convex hull can be uniquely described as the 
   * intersection of all convex sets that contain the points. 
   * The hull will be built using the Graham Scan algorithm with the complexity 
   * of an underlying sorting algorithm, i.e. O(n*log n).
   * Note that this method is just the shortcut of the convexHull(Set<Matrix>), when 
   * the finite set of Matrix instances is not readily available.
   * 
   * @param finiteSet Set of points to build hull around 
   * @return Convex polygon that is the convex hull of the set of points given. 
   * @throws IllegalArgumentException If the set of points is null or empty or at 
   * least one of the points is not 2-dimensional vector. {@see #convexHull(Set)}
   */
  public static Polygon convexHull(FiniteSet finiteSet) throws IllegalArgumentException{

    // The dimension field is read directly; count is checked before getPoints is converted.
    if(finiteSet==null || finiteSet.dimension!=2 || finiteSet.count()==0)
        throw new IllegalArgumentException("Set of poits is null or empty or its enveloping space is not of dimension two.");
    
    return convexHull(finiteSet.getPoints());
  }

  
  
  /**
   * The "predicate function" to determine if three points p0, p1 and p2 are a 
   * counterclockwise turn or clockwise turn or collinear. 
   *
   * @return 1 if counterclockwise, -1 if clockwise, 0 if p0, p1, p2 are collinear.
   * @throws IllegalArgumentException if any of the points is null or not a 2-by-1 matrix
   */
  private static int counterclockwise(Matrix p0, Matrix p1, Matrix p2) throws IllegalArgumentException {
    
    if(p0==null || p1==null || p2==null  || 
       p0.rowsCount()!=2 || p1.rowsCount()!=2 || p2.rowsCount()!=2 ||
       p0.columnsCount()!=1 || p1.columnsCount()!=1  || p2.columnsCount()!=1 )
      throw new IllegalArgumentException("At least one of the points is null or not in form of 2-by-1 matrix.");
    
   // Z component of (p1 - p0) x (p2 - p0); only its sign is used, so there is no tolerance for
   // near-collinear points.
   final double comparison = (p1.get(0,0) - p0.get(0,0)) * (p2.get(1,0) - p0.get(1,0))
                            - (p1.get(1,0) - p0.get(1,0)) * (p2.get(0,0) - p0.get(0,0));

    return (int) Math.signum(comparison);
  }

  
  
  /**
   * Generates a new Polygon with a right directional offset from this convex polygon by 
   * translating each line of this polygon (i.e. a polygon side) to the right for the distance 
   * given, parallel to itself. The distance provided shall be non-negative.
   * This procedure can only be applied to convex polygons with at least three vertices.
   * 
   * @param distance Distance for line offset, non-negative
   * @return New polygon with its vertices replaced by equidistant projections to straight lines 
   * given by the sides of the original polygon.
   * @throws IllegalArgumentException If the distance given is negative
   * @throws UnsupportedOperationException If the polygon is non-convex or has less than three vertices
   */
  public Polygon convexOffset(double distance) throws IllegalArgumentException, UnsupportedOperationException{
      
    // Zero is accepted and yields the intersections of the unshifted sides.
    if(distance<0)
      throw new IllegalArgumentException("Offset distance must be positive.");
    if(vertices.length<3 || !isConvex())
      throw new UnsupportedOperationException("Polygon to offset must be convex with no less than three vertices.");
    
    List<ImmutableMatrix> result = new ArrayList<ImmutableMatrix>(vertices.length);
    
    //Construct an offset line for the last and the 0th vertices
    Plane next = offsetLine(new Plane(vertices[vertices.length-1], vertices[0].subtract(vertices[vertices.length-1])), distance);
    
    // Each new vertex i is where the offset of side (i-1,i) meets the offset of side (i,i+1), so
    // the output keeps the vertex order.
    for(int i=0; i<vertices.length; i++){
      Plane current = next;
      next = offsetLine(new Plane(vertices[i], vertices[(i==vertices.length-1 ? 0 : i+1)].subtract(vertices[i])), distance);
      // Collinear consecutive sides give parallel lines, whose intersection is handled only by
      // Plane.intersection.
      result.add(next.intersection(current).pivot.immutableView());
    }
    
    Polygon answer = new Polygon();
    answer.vertices = result.toArray(new ImmutableMatrix[0]);
    answer.convex = true; 
    return answer;
  }
  
 
  
  /**
   * Constructs a line in a 2D space produced by offsetting given line to the right 
   * for distance given. The original line must have a non-null direction.
   * 
   * @param original Line to offset.
   * @param signedDistance Signed distance for normal-parallel translation.
   * @return A line representing given line offset by distance given (right.)
   * 
   * @throws IllegalArgumentException If the line is null, not 2D or has a null-vector direction.
   */
  protected Plane offsetLine(Plane original, double signedDistance) throws IllegalArgumentException{
    
    //verify if the plane given is a 2D line
    if(original==null || original.spaceDimension()!=2 || original.tan.length!=1 ||
        original.tan[0].get(0,0)==0 && original.tan[0].get(1,0)==0)
      throw new IllegalArgumentException("Plane given must be a non-null line in a 2D plane: "+
                                                    "enveloping space dimension must be 2, plane must have a single non-null tangent.");
    //rotate the unit tangent clockwise to get the right-hand normal
    Matrix offsetVector = original.tan[0].unitVector();
    // Turning the unit tangent (x, y) to (y, -x) rotates it 90 degrees clockwise, for example
    // (1,0) to (0,-1); for a counter-clockwise polygon that points outward.
    double temp = offsetVector.get(0, 0);
    offsetVector.set(0, 0, offsetVector.get(1, 0));
    offsetVector.set(1, 0, -temp);
    
    return original.translate(offsetVector.multiply(signedDistance));
  }

  
  /**
   * Constructs a regular polygon with the number of sides, its rotation angle and 
   * center fixed. The one of the given radii is used as a reference circle. 
   * 
   * @param centre Center point for the polygon to be constructed
   * @param sides Number of sides. Should be no less than two
   * @param rotation Rotation angle
   * @param circleInscribed If true, the reference circle is considered to be the one
   * inscribed into the polygon constructed; if false, the reference circle is circumscribed
   * around the polygon constructed.
   * @param radius Radius of the circle for polygon to be inscribed into (outscribed 
   * around), the parameter must be strictly positive
   * @return Regular convex polygon with n sides.
   * @throws IllegalArgumentException If the parameter passed for sides is less than two or
   * the radius of the reference circle is less or equal to zero or the sides are two and
   * a circle is to be inscribed.
   */
  public static Polygon regular(Matrix centre, int sides, double rotation, 
                                boolean circleInscribed, double radius) throws IllegalArgumentException{
    
    if(centre==null || centre.rowsCount()!=2 || centre.columnsCount()!=1)
      throw new IllegalArgumentException("Centre is null or not a 2-by-1 matrix.");
    
    if(sides<2)
      throw new IllegalArgumentException("Regular polygon must have at least two sides.");
    
    if(radius<=0)
      throw new IllegalArgumentException("Reference circle must have strictly positive radius.");
    
    if(sides==2 && circleInscribed)
      throw new IllegalArgumentException("Two-sided polygon cannot have an inscribed circle.");
    
    // Scales the apothem to the circumradius: r / cos(pi/n). For a square with inscribed radius 1
    // the vertices lie at sqrt(2).
    if(circleInscribed)
      radius/=Math.cos(Math.PI/sides);
      
    Polygon result = new Polygon();
    
    result.vertices = new ImmutableMatrix[sides];
    
    //initial rotation for the 0th vertex
    double angle = rotation;
    //side averaging angle
    double da = 2*Math.PI/sides;
    
    // Vertices go at increasing angles, so the result is counter-clockwise, matching the
    // constructor's ordering.
    for(int i=0; i<sides; i++){
      result.vertices[i] = centre.add(Matrix.createColumn(new double[]{radius*Math.cos(angle), radius*Math.sin(angle)})).
                          immutableView();
      angle+=da;
    }
    
    result.convex = true;
    
    return result;
  }

  /*********************************** PointsSet interface *************************************/

  @Override
  public int spaceDimension() {
    return 2;
  }

  @Override
  public Polygon applyTransform(Matrix transform) throws IllegalArgumentException {
    if(transform==null || !transform.isSquare() || transform.rowsCount()!=2)
      throw new IllegalArgumentException("Transform matrix must be not null and have 2-by-2 dimension.");
    List<Matrix> result = new ArrayList<Matrix>(vertices.length);
    for(ImmutableMatrix vertex: vertices)
      result.add(transform.multiply(vertex));
    Polygon answer = new Polygon(result);
    // A linear map keeps a convex polygon convex; otherwise convexity is left to be recomputed,
    // since a map with zero determinant can make it degenerate.
    answer.convex = (isConvex()?true:null);
    return answer;
  }

  @Override
  public Polygon applyAffineTransform(Matrix affineTransform){
    
    if(affineTransform==null || !affineTransform.isSquare() || affineTransform.rowsCount()!=3)
      throw new IllegalArgumentException("Affine transform matrix is not valid: null or of wrong dimension.");
    
    // Requires the bottom row (0, 0, 1) exactly, so homogeneous coordinates keep w = 1 and the
    // first two rows are the image point.
    for(int i=0; i<=2; i++)
        if(i<2 ? affineTransform.get(2, i)!=0 : affineTransform.get(2, i)!=1)
          throw new IllegalArgumentException("Affine transform is not valid: last row must be (0.0, 0.0, 1.0).");

    List<ImmutableMatrix> result = new ArrayList<ImmutableMatrix>(vertices.length);

    for(ImmutableMatrix vertex: vertices)
      result.add(affineTransform.multiply(Matrix.createColumn(new Matrix[]{vertex,Matrix.fromScalar(1)})).
                          selectRowRange(0, 1).immutableView());

    Polygon answer = new Polygon(result);
    answer.convex = (isConvex()?true:null);
    
    return answer;
  }

  @Override
  public Polygon translate(Matrix vector) throws IllegalArgumentException {
    if(vector==null || vector.columnsCount()!=1 || vector.rowsCount()!=2)
      throw new IllegalArgumentException("Invalid translation vector.");
    List<ImmutableMatrix> result = new ArrayList<ImmutableMatrix>(vertices.length);
    for(ImmutableMatrix vertex: vertices)
      result.add(vertex.add(vector).immutableView());
    Polygon answer = new Polygon();
    answer.vertices = result.toArray(new ImmutableMatrix[0]);
    // Translation keeps shape, so the cached convexity, even if not yet computed, still holds.
    answer.convex = convex;
    return answer;
  }

  public synchronized boolean convexIntersects(Matrix min, Matrix max){
    
    if(min==null || min.rowsCount()!=2 || min.columnsCount()!=1)
      throw new IllegalArgumentException("Invalid min point: null or not a 2-by-1 matrix");
    if(max==null || max.rowsCount()!=2 || max.columnsCount()!=1)
      throw new IllegalArgumentException("Invalid min point: null or not a 2-by-1 matrix");
        
    if(!this.isConvex())
      throw new IllegalStateException("Cannot test intersection of the non-convex polygon with a rectangle");
    
    // min and max are swapped componentwise in copies, so the caller's matrices stay unchanged.
    min = min.copy();
    max = max.copy();
    for(int i=0; i<min.rowsCount(); i++)
      if(min.get(i,0)>max.get(i,0)){
        double tmp = min.get(i,0);
        min.set(i,0,max.get(i,0));
        max.set(i,0,tmp);          
      }

    if(vertices.length==1){
      double x = vertices[0].get(0,0), y = vertices[0].get(1,0);
      
      return   x>=min.get(0,0) && x<=max.get(0,0) && 
              y>=min.get(1,0) && y<=max.get(1,0);
    }
    
    // Arcs are cached on first use, under this method's lock so no caller sees them half built;
    // both are built from the counter-clockwise vertex order.
    if(convexArcs==null){
    
      //set of 4 extreme vertices
      int maxl=0, maxr=0, minl=0, minr=0;
      double x,y;
      
      for(int i=0; i<vertices.length; i++){
        x = vertices[i].get(0,0);
        y = vertices[i].get(1,0);
        //maxl
        if(x<vertices[maxl].get(0,0) || x==vertices[maxl].get(0,0) && y>vertices[maxl].get(1,0))
          maxl = i;
        //maxr
        if(x>vertices[maxr].get(0,0) || x==vertices[maxr].get(0,0) && y>vertices[maxr].get(1,0))
          maxr = i;
        //minl
        if(x<vertices[minl].get(0,0) || x==vertices[minl].get(0,0) && y<vertices[minl].get(1,0))
          minl = i;
        //minr
        if(x>vertices[minr].get(0,0) || x==vertices[minr].get(0,0) && y<vertices[minr].get(1,0))
          minr = i;
      }
      
      //this set of upper and lower arcs relies on the fact that the set of vertices is counter-clockwise ordered
      
      convexArcs = new Matrix[2][];
      convexArcExtremes = new Matrix[2];
      int n = vertices.length;
      
      //upper arc
      if(maxl<maxr) maxl+=n;
      // Upper arc runs from the rightmost-top vertex back to the leftmost-top vertex, so it is
      // stored with x increasing for the binary search below.
      convexArcs[0] = new Matrix[maxl-maxr+1];
      for(int i=0; i<convexArcs[0].length; i++){
        Matrix v =vertices[(maxl-i)%n];
        convexArcs[0][i] = v; 
        if(convexArcExtremes[0]==null) 
          convexArcExtremes[0] = v;
        else if(v.get(1,0)>convexArcExtremes[0].get(1,0))
          convexArcExtremes[0] = v;
      }
      //lower arc
      if(minr<minl) minr+=n;
      // Lower arc runs forward from leftmost-bottom to rightmost-bottom, also with x increasing.
      convexArcs[1] = new Matrix[minr-minl+1];
      for(int i=0; i<convexArcs[1].length; i++){
        Matrix v = vertices[(minl+i)%n];
        convexArcs[1][i] = v;
        if(convexArcExtremes[1]==null) 
          convexArcExtremes[1] = v;
        else if(v.get(1,0)<convexArcExtremes[1].get(1,0))
          convexArcExtremes[1] = v;
      }      
      
      assert(convexArcs[0].length>1);
      assert(convexArcs[1].length>1);
      assert(convexArcExtremes[0]!=null);
      assert(convexArcExtremes[1]!=null);
    }
    
    Matrix[] upperArc = convexArcs[0];
    Matrix[] lowerArc = convexArcs[1];
    Matrix upperArcYExtreme = convexArcExtremes[0], lowerArcYExtreme = convexArcExtremes[1];

    //bounding box check
    if(max.get(0,0)<upperArc[0].get(0,0) || min.get(0,0)>upperArc[upperArc.length-1].get(0,0) ||
       max.get(1,0)<lowerArcYExtreme.get(1,0) || min.get(1,0)>upperArcYExtreme.get(1,0))
      return false;
    
    //intersection of ys (from top)
    VertexComparator comparator = new VertexComparator(0);
    double maxy = upperArcYExtreme.get(1,0);
    // When the rectangle's x range covers the top vertex, the polygon reaches its full height
    // there; otherwise the top is reached at one of the rectangle's x bounds.
    if(min.get(0,0)>upperArcYExtreme.get(0,0) || max.get(0,0)<upperArcYExtreme.get(0,0)){
      //check the line segments of the upper arc at the rectangle x bounds
      maxy = -Double.MAX_VALUE;
  
      for(Matrix p: new Matrix[]{min, max}){      
        // The comparator looks only at x, so min and max are searched by their x coordinate; a
        // negative result is turned into the insertion point.
        int k = Arrays.binarySearch(upperArc, p, comparator);
        if(k<0) k = -k-1;
        if(k==0){
          maxy = Math.max(maxy, upperArc[0].get(1,0));    
        }
        else if(k==upperArc.length){
          maxy = Math.max(maxy, upperArc[upperArc.length-1].get(1,0));
        } 
        else{
          Matrix p0 = upperArc[k-1], p1 = upperArc[k]; 
          // Linear interpolation of the arc at x; a vertical edge takes its higher end instead of
          // dividing by zero.
          maxy = Math.max(maxy, p0.get(0,0)==p1.get(0,0) ? Math.max(p0.get(1,0),p1.get(1,0)):
                                     p0.get(1,0) + ((p1.get(1,0)-p0.get(1,0)) * (p.get(0,0) - p0.get(0,0)))/(p1.get(0,0)-p0.get(0,0)));
        }
      }
    }
    // Polygon's highest point over the rectangle's x span is below the rectangle.
    if(maxy < min.get(1,0)) return false;
    
    double miny = lowerArcYExtreme.get(1,0);
    if(min.get(0,0)>lowerArcYExtreme.get(0,0) || max.get(0,0)<lowerArcYExtreme.get(0,0)){
      //x-coordinate values are already checked
      miny = Double.MAX_VALUE;
  
      for(Matrix p: new Matrix[]{min, max}){      
        int k = Arrays.binarySearch(lowerArc, p, comparator);
        if(k<0) k = -k-1;
        if(k==0){
          miny = Math.min(miny, lowerArc[0].get(1,0));    
        }
        else if(k==lowerArc.length){
          miny = Math.min(miny, lowerArc[lowerArc.length-1].get(1,0));
        } 
        else{
          Matrix p0 = lowerArc[k-1], p1 = lowerArc[k]; 
          miny = Math.min(miny, p0.get(0,0)==p1.get(0,0) ? Math.min(p0.get(1,0),p1.get(1,0)):
                                     p0.get(1,0) + ((p1.get(1,0)-p0.get(1,0)) * (p.get(0,0) - p0.get(0,0)))/(p1.get(0,0)-p0.get(0,0)));
        }
      }
    }
    // Polygon's lowest point over that span is above the rectangle; if neither test fails, the
    // convex shapes overlap.
    if(miny > max.get(1,0)) return false;
    
    return true;
  }

  /**
   * Orders 2-by-1 points by one coordinate only; equal components compare as 0, so ties fall into
   * arbitrary order within the arc search.
   */
  static class VertexComparator implements Comparator<Matrix>{

    private final int component;

    public VertexComparator(int component){
      this.component = component;
    }

    @Override
    public int compare(Matrix a, Matrix b) {
      //just compare one of the component values
      return Double.compare(a.get(component,0), b.get(component,0));
    }
  }
  
  @Override
  public double measure() {
    
    // Fewer than three vertices enclose no area.
    if(vertices.length<3) return 0;
    
    double area=0;
    for(int i=0; i<vertices.length-1; i++)
      area += vertices[i].get(0, 0)*vertices[i+1].get(1,0) - vertices[i].get(1,0)*vertices[i+1].get(0, 0);
    
    area += vertices[vertices.length-1].get(0,0)*vertices[0].get(1,0) - 
            vertices[vertices.length-1].get(1,0)*vertices[0].get(0,0);
    
    area *= 0.5; 
    
    // Shoelace formula; the absolute value gives an unsigned area for either orientation.
    return Math.abs(area);
  }
  

  /******************************* End of PointsSet interface **********************************/
  
}
