package com.dalrevo.common.math.geometry;

import com.dalrevo.common.math.Matrix;

/**
 * Segment class is used to represent individual straight line segments in 
 * arbitrary dimensions.
 */
public class Segment  extends Simplex{

  /**
   * Constructs segment which connects points with given coordinates in linear space.
   * @param coordinates Coordinates of segment endpoints.
   */
  public Segment(double... coordinates){
    // Dimension 1 simplex: the coordinates are split by Simplex into two endpoints.
    super(1, coordinates);
  }
  
  /**
   * Constructs a segment from given endpoints in linear space.
   * @param endpoint1 One of the endpoints.
   * @param endpoint2 Second endpoint.
   */
  public Segment(Matrix endpoint1, Matrix endpoint2){
    super(new Matrix[]{endpoint1, endpoint2});
  }
  
  /**
   * Tests if this segment intersects with the segment given.
   * 
   * @param other Segment to test for intersection.
   * @return True if the segments intersect, false otherwise.
   */
  public boolean intersects(Segment other){
    if (isDegenerate())
      return other.holds(vertex[0]);
    Plane meeting = Plane.line(vertex[0], vertex[1].subtract(vertex[0]))
        .intersection(Plane.line(other.vertex[0], other.vertex[1].subtract(other.vertex[0])));
    if (meeting == null)
      return false;
    if (meeting.dimension() == 0){
      Matrix point = meeting.getPivotPoint();
      return holds(point) && other.holds(point);
    }
    // Collinear segments overlap when an endpoint of one lies on the other.
    return holds(other.vertex[0]) || holds(other.vertex[1]) || other.holds(vertex[0]) || other.holds(vertex[1]);
  }

  /**
   * A point of this segment's line lies on the segment when its distances to both endpoints add
   * up to the segment's length.
   */
  private boolean holds(Matrix point){
    return point.subtract(vertex[0]).holderNorm(2) + point.subtract(vertex[1]).holderNorm(2)
        - vertex[1].subtract(vertex[0]).holderNorm(2) < 1.0e-10;
  }

  /**
   * A segment is degenerated when its both endpoints have the same coordinates and, 
   * therefore, its length is zero. This check uses exact Matrix equality, 
   * which can be too harsh, however. 
   * 
   * @return True if this segment is degenerated, false otherwise.
   */
  public boolean isDegenerate(){
    // Exact comparison: endpoints that differ by rounding error are not degenerate.
    return vertex[0].equals(vertex[1]);
  }

  /**
   * Returns the i-th endpoint of this segment.
   * @param index Index of the endpoint to get, can be zero (for the starting point)
   * or one (the second endpoint)
   * @return Endpoint required.
   * 
   * @throws IndexOutOfBoundsException If the index given is not equal to zero or one
   */
  public Matrix getEndpoint(int index)
            throws IndexOutOfBoundsException{
    if(index!=0 && index!=1) 
      throw new IndexOutOfBoundsException("Valid indices are 0 and 1.");
    
    return vertex[index];
  }
  
  /**
   * Sum of the endpoints does not depend on their order, so segments with swapped endpoints hash
   * alike, as equals requires.
   */
  @Override
  public int hashCode() {
    //symmetric in the endpoints, consistent with equals
    return vertex[0].add(vertex[1]).hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof Segment))
      return false;
    Segment other = (Segment) obj;
    // Endpoint order is ignored: (a,b) equals (b,a).
    if ((vertex[0].equals(other.vertex[0]) && vertex[1].equals(other.vertex[1]))||
        (vertex[0].equals(other.vertex[1]) && vertex[1].equals(other.vertex[0])))
      return true;
    else
      return false;
  }

}
