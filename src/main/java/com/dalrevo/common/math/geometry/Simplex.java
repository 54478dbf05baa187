/*
 * Models a simplex as an array of vertices, each a one-column Matrix, built from a flat coordinate
 * array or from vertex vectors. Transforms and translation never change the receiver: they make a
 * new Simplex with the no-argument constructor, fill its vertex array directly and return it. The
 * measure is the absolute determinant of the edge vectors from vertex 0, divided by the factorial
 * of the simplex dimension.
 */
package com.dalrevo.common.math.geometry;

import com.dalrevo.common.math.Matrix;
import com.dalrevo.common.math.Permutation;

public class Simplex implements PointsSet {

	/**
	 * One entry per vertex, dimension + 1 in all. Each is a column whose row count is the
	 * dimension of the space, and the constructors check that every vertex has the same row count.
	 */
	Matrix[] vertex;	
	
	/**
	 * Leaves vertex null, so the caller must assign it before any other method runs; the transform
	 * methods do this right away.
	 */
	protected Simplex() {}

	public Simplex(int dimension, double... coordinates) throws IllegalArgumentException {
		
		if(coordinates == null) {
			throw new IllegalArgumentException("Array of coordinates must be not null.");
		}
		
		// Coordinates are grouped vertex by vertex. For dimension 2 and 6 values this gives 6 / 3
		// = 2, a triangle in the plane; with 7 values it gives 2, but 2 * 3 != 7, so the length
		// check below rejects it.
		int spaceDimension = coordinates.length / (dimension+1);
		
		// Fewer coordinates than dimension + 1 makes the integer division yield 0.
		if(spaceDimension == 0) {
			throw new IllegalArgumentException("Zero-dimensional spaces are not supported.");
		}
		if(spaceDimension * (dimension+1) != coordinates.length) {
			throw new IllegalArgumentException("Dimension does not agree with number of coordinates.");
		}
		if(spaceDimension < dimension) {
			throw new IllegalArgumentException("Simplex dimension cannot exceed enveloping space dimension.");			
		}
		
		vertex = new Matrix[dimension+1];
		for(int i = 0; i <= dimension; i++) {
			vertex[i] = new Matrix(spaceDimension, 1);
			for(int j = 0; j < spaceDimension; j++) {
				// Coordinate j of vertex i sits at flat index i * spaceDimension + j.
				vertex[i].set(j, 0, coordinates[i*spaceDimension + j]);
			}
		}
		
	}

	public Simplex(Matrix... vertices) throws IllegalArgumentException {
		
		if(vertices == null || vertices.length == 0) {
			throw new IllegalArgumentException("Array of vertices must be not null and not empty.");
		}
		
		for(int i = 0; i < vertices.length; i++) {
			if(vertices[i] == null) {
				throw new IllegalArgumentException("Each vertex must be not null.");
			}
		}
		
		// The first vertex's row count sets the space dimension, and a space with n rows allows at
		// most n + 1 vertices. The shape of each vertex is checked in the loop below.
		if(vertices.length > vertices[0].rowsCount()+1) {
			throw new IllegalArgumentException("Too many vertices supplied.");
		}
		
		vertex = new Matrix[vertices.length];
		int spaceDimension = vertices[0].rowsCount();
		for(int i = 0; i < vertices.length; i++) {
			
			if(vertices[i].columnsCount() != 1 || vertices[i].rowsCount() != spaceDimension) {
				throw new IllegalArgumentException("Vertices must be supplied in form of column vectors with equal number of rows");
			}
			
			vertex[i] = vertices[i].copy();
			
		}
		
	}
	
	public Simplex(Simplex toCopy) {
		vertex = new Matrix[toCopy.vertex.length];
		for(int i = 0; i<vertex.length; i++) {
			vertex[i] = toCopy.vertex[i].copy();
		}
	}

	public Matrix getVertex(int i) throws IndexOutOfBoundsException {
		if(i < 0 || i >= vertex.length) {
			throw new IndexOutOfBoundsException("Index mus be between 0 and number of verices minus one.");
		}
		return vertex[i].copy();
	}

	public int getDimension() {
		return vertex.length-1;
	}
	public int getSpaceDimension() {
		return vertex[0].rowsCount();
	}

	@Override
	public Simplex applyTransform(Matrix transform) throws IllegalArgumentException {
		
		// The transform must be square, with size equal to the space dimension, so each product is
		// again a column of the same height.
		if(transform == null || !transform.isSquare() || transform.columnsCount() != vertex[0].rowsCount()) {
			throw new IllegalArgumentException("Invalid transform supplied.");
		}
		
		Simplex result = new Simplex();
		result.vertex = new Matrix[vertex.length];
		
		for(int i=0; i<vertex.length; i++) {
			result.vertex[i] = transform.multiply(vertex[i]);
		}
		
		return result;
		
	}
	
	@Override
	public Simplex translate(Matrix vector) throws IllegalArgumentException { 
		
		if(vector == null || vector.columnsCount() != 1 || vector.rowsCount() != vertex[0].rowsCount()) {
			throw new IllegalArgumentException("Invalid translation vector.");
		}
		
		Simplex result = new Simplex();
		result.vertex = new Matrix[vertex.length];
		
		for(int i=0; i<vertex.length; i++) {
			result.vertex[i] = vertex[i].add(vector);
		}
		
		return result;
	}

	@Override
	public double measure() {
				
		// a simplex of lower dimension than its space has zero measure
		if(vertex.length <= vertex[0].rowsCount()) return 0.;
		
		// Edge vectors run from vertex 0 to every other vertex. This branch is reached only when
		// there are exactly rows + 1 vertices, so there is one edge per coordinate.
		Matrix[] differences = new Matrix[vertex.length-1];
		for(int i=1; i<vertex.length; i++) {
			differences[i-1] = vertex[i].subtract(vertex[0]);
		}
		
		// Example: the triangle (0,0), (1,0), (0,1) has edges (1,0) and (0,1); the determinant is
		// 1, and 1 / 2! = 0.5, its area.
		return Math.abs(Matrix.createRow(differences).determinant())/Permutation.factorial(vertex.length-1);
		
	}

	@Override
	public String toString() {
		
		int dimension = vertex.length -1;
		int spaceDimension = vertex[0].rowsCount();
		
		StringBuilder result = new StringBuilder(
				String.format("%sD simplex in %sD space:%n", dimension, spaceDimension));
		for(int i = 0; i < vertex.length; i++) {
			result.append(String.format("vertex #%s: ", i+1));
			for(int j = 0; j < spaceDimension; j++) {
				result.append(String.format("%s, ", vertex[i].get(j, 0)));
			}
			// Removes the ", " left after the last coordinate.
			result.delete(result.length()-2, result.length());
			result.append(System.getProperty("line.separator"));
		}
		
		return result.toString();
		
	}

	@Override
	public int spaceDimension() {
		return vertex[0].rowsCount();
	}

	@Override
	public Simplex applyAffineTransform(Matrix transform) throws IllegalArgumentException {
		
		// Works in homogeneous coordinates: for a space of n rows the matrix is (n+1) x (n+1).
		if(transform == null || !transform.isSquare() || transform.rowsCount() != vertex[0].rowsCount() +1) {
			throw new IllegalArgumentException("Affine transform matrix is not valid: null or of wrong dimension.");
		}

		// The bottom row must be exactly 0 in each column except the last, which must be exactly
		// 1; the comparison uses no tolerance.
		for(int i=0; i<transform.columnsCount(); i++) {
			if(
					(i == transform.columnsCount() -1 && transform.get(transform.rowsCount() -1, i) != 1.) ||
					(i < transform.columnsCount() -1 && transform.get(transform.rowsCount() -1, i) != 0.)
					) {
				throw new IllegalArgumentException("Affine transform is not valid: last row must be (0.0, ..., 0.0, 1.0).");
			}
		}

		Simplex result = new Simplex();
		result.vertex = new Matrix[vertex.length];
		
		for(int i=0; i<vertex.length; i++) {
			// Appends 1 to the vertex, so (x, y) becomes (x, y, 1), multiplies, and keeps only the
			// first n rows, which drops the trailing 1.
			result.vertex[i] = transform.multiply(Matrix.createColumn(vertex[i], Matrix.fromScalar(1.))).
					selectRowRange(0, vertex[0].rowsCount()-1);
		}
		
		return result;
	
	}
	
}
