/*
 * Builds random test geometry: point sets whose coordinates are drawn uniformly within
 * per-dimension bounds, triangle face sets that index into such a point set, and shapes that
 * combine the two. The public overloads fill in defaults (10 points, 3 dimensions, bounds of -50
 * to 50, 10 faces) and hand off to three private builders. A shape is built by generating its
 * point set first, because the faces index into it. Each builder uses a new unseeded Random, so
 * repeated calls give different data.
 */
package edu.ucla.loni.ccb.shape.util;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.ShapeImpl;
import edu.ucla.loni.ccb.shape.geometry.CGALFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.geometry.IrregularPointSet;

import java.util.Random;

/**
 * Static methods to generate IPointSet's, IFaceSet's and Shape's with random data.
 */

public abstract class RandomComponentFactory {

   public static final float DEFAULT_MIN = -50.0f;

   public static final float DEFAULT_MAX = 50.0f;

   public static final float[] DEFAULT_MIN_ARRAY = { -50.0f, -50.0f, -50.0f };

   public static final float[] DEFAULT_MAX_ARRAY = { 50.0f, 50.0f, 50.0f };

   public static final int DEFAULT_NUM_VERTICES = 10;

   public static final int DEFAULT_NUM_FACES = 10;

   public static final int DEFAULT_DIM = 3;

   public static final String RANDOM_COMPONENT_SHAPE_ID = "Random Shape";

   /**
    * Every generated face is a triangle, and a point set needs at least this many points before
    * faces can be built from it.
    */
   private static final int CGAL_FACE_SIZE = 3;

   /**
    * Generates a point set using the default number of points and bounds.
    */
   public static IPointSet generatePointSet() {
      return _generatePointSet(DEFAULT_NUM_VERTICES, DEFAULT_DIM, DEFAULT_MIN_ARRAY, DEFAULT_MAX_ARRAY);
   }

   public static IPointSet generatePointSet(int numPoints, float[] min, float[] max) {
      return _generatePointSet(numPoints, DEFAULT_DIM, min, max);
   }

   public static IPointSet generatePointSet(int numPoints, float min, float max) {
      // The scalar bounds are repeated for all three dimensions, so min -5 and max 5 give a cube
      // spanning -5 to 5 on each axis.
      return _generatePointSet(numPoints, DEFAULT_DIM, new float[] { min, min, min }, new float[] { max, max, max });
   }

   public static CGALFaceSet generateFaceSet(IPointSet pointSet) {
      return _generateCGALFaceSet(DEFAULT_NUM_FACES, pointSet);
   }

   public static CGALFaceSet generateFaceSet(int numFaces, IPointSet pointSet) {
      return _generateCGALFaceSet(numFaces, pointSet);
   }

   public static Shape generateShape() {
      IPointSet pointSet = _generatePointSet(DEFAULT_NUM_VERTICES, DEFAULT_DIM, DEFAULT_MIN_ARRAY, DEFAULT_MAX_ARRAY);
      return _generateShape(DEFAULT_NUM_FACES, pointSet);
   }

   public static Shape generateShape(int numPoints, float min, float max) {
      return _generateShape(DEFAULT_NUM_FACES, _generatePointSet(numPoints, DEFAULT_DIM, new float[] { min, min, min }, new float[] { max, max, max }));
   }

   public static Shape generateShape(int numPoints, float[] min, float[] max) {
      return _generateShape(DEFAULT_NUM_FACES, _generatePointSet(numPoints, DEFAULT_DIM, min, max));
   }

   /**
    * Faces come from the given point set and the edges come from that face set, so all three
    * components share the same vertex indexing.
    */
   private static Shape _generateShape(int numFaces, IPointSet pointSet) {

      CGALFaceSet faceSet = _generateCGALFaceSet(numFaces, pointSet);
      Shape shape = new ShapeImpl();
      shape.setVertices(pointSet);
      shape.setFaces(faceSet);
      shape.setEdges(faceSet.getEdges());
      shape.setId(RANDOM_COMPONENT_SHAPE_ID);
      return shape;
   }

   private static IPointSet _generatePointSet(int numPoints, int dim, float[] min, float[] max) {
      if (numPoints < 1) {
         throw new IllegalArgumentException("Error, number of points must be a positve integer, not " + numPoints);
      }

      if (dim < 1) {
         throw new IllegalArgumentException("Error, dimension of points must be a positive integer, not " + dim);
      }

      // There must be one bound per dimension in each array; with DEFAULT_DIM both arrays must
      // have length 3.
      if (min.length != max.length || min.length != dim) {
         throw new IllegalArgumentException("Error, minimum and maximum specifications must be of length equal to the number of point dimensons.");
      }

      float delta[] = new float[dim];
      for (int i = 0; i < dim; i++) {
         delta[i] = max[i] - min[i];
         // Equal bounds pass this check and give a delta of 0, which fixes that coordinate at its
         // min for every point.
         if (delta[i] < 0) {
            throw new IllegalArgumentException("Error, the entries in max must be larger than their corresponding entries in min.  Error occurred at index " + i);
         }
      }

      Random rand = new Random();
      // Storage is dimension-major: vertices[d][p] holds coordinate d of point p.
      float vertices[][] = new float[dim][numPoints];
      for (int j = 0; j < numPoints; j++) {
         for (int i = 0; i < dim; i++) {
            // nextFloat returns a value in [0, 1), so each coordinate lies in [min, max); for
            // example min -50, delta 100 and a draw of 0.25 give -25.
            vertices[i][j] = delta[i] * rand.nextFloat() + min[i];
         }
      }

      return new IrregularPointSet(vertices);
   }

   private static CGALFaceSet _generateCGALFaceSet(int numFaces, IPointSet vertices) {
      if (numFaces < 1) {
         throw new IllegalArgumentException("Error, number of faces must be a positive integer, not " + numFaces);
      }

      // With fewer than three points the vertex step below would be 0, and all three corners of a
      // face would be the same vertex.
      if (vertices == null || vertices.size() < CGAL_FACE_SIZE) {
         throw new IllegalArgumentException("Error, vertices are either null or less than three.");
      }

      // Each face starts at a random vertex and takes two more spaced size/3 apart (integer
      // division), wrapping modulo size; for example, with 10 vertices the step is 3, and a start
      // of 8 gives the face 8, 1, 4.
      Random rand = new Random();

      // Create an array for storing all the polygons
      int[][] faces = new int[numFaces][CGAL_FACE_SIZE];

      // Determined the spacing between points.
      int vertexStep = (int) Math.floor(vertices.size() / CGAL_FACE_SIZE);

      // Create 'numFace' polygons each with 'CGAL_FACE_SIZE' vertices.
      for (int j = 0; j < numFaces; j++) {

         // Determine the first vertex by randomly from the set
         int tempIndex = (int) Math.floor(rand.nextDouble() * vertices.size());

         // Close the rest of the polygon
         for (int i = 0; i < CGAL_FACE_SIZE; i++) {

            // Wrap around if the section goes farther than the length of the
            // point array
            faces[j][i] = (tempIndex + i * vertexStep) % vertices.size();
         }
      }

      return new CGALFaceSet(vertices, faces);

   }
}
