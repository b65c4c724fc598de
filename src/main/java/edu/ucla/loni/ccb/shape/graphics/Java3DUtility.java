package edu.ucla.loni.ccb.shape.graphics;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.geometry.CoordinateDimensionArray;
import edu.ucla.loni.ccb.shape.geometry.IFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.geometry.InappropriateGeometryException;
import edu.ucla.loni.ccb.shape.geometry.measurements.GeometryMeasurements;

/**
 * This class contains some utility methods which are useful when
 * interacting with Java3D, e.g. for visualizing shapes and fields.
 */
public class Java3DUtility
{

    /**
     * This method converts the quad faces of the shape from an IFaceSet
     * to per-dimension coordinate arrays, one entry per face vertex.
     *
     * @param shape The shape to process
     * @return A vector of point positions. Each element of the vector
     * corresponds to one of the coordinate dimensions (usually the
     * x,y,z). Each of the n elements of each component corresponds to a single
     * vertex of a face.
     */
    public static CoordinateDimensionArray getQuadSurfaceCoordinates(Shape shape)
            throws InappropriateGeometryException {
        // Each face must have exactly four vertex indices, so the output holds numFaces * 4
        // entries per dimension.
        final int verticesPerPolygon = 4;

        // The surface check comes first, so a non-surface shape is rejected before its vertices or
        // faces are read.
        if (!GeometryMeasurements.isSurface(shape))
            throw new InappropriateGeometryException("Shape "
                    + shape.getId() + " is not a surface.");

        // get the points from the shape
        IPointSet vertices = shape.getVertices();

        // A null vertex set is reported as a geometry error here instead of failing later inside
        // the copy loop.
        if (vertices == null)
            throw new InappropriateGeometryException(
                    "Vertices may not be null");

        // get the faces from the shape
        IFaceSet faces = shape.getFaces();
        int numFaces = faces.size();

        // Unlike the _Slow variant, an empty face set is an error here rather than an empty
        // result.
        if (numFaces == 0)
            throw new InappropriateGeometryException("Shape " + shape.getId()
                    + " has no faces.");

        // Example: 10 quad faces give 40 entries per coordinate dimension, one per face corner, so
        // shared vertices are repeated.
        int numQuadCoordinates = numFaces * verticesPerPolygon;

        // one array per coordinate dimension
        int vertexDimension = vertices.getPointDimensions();

        // Laid out as [dimension][corner], e.g. shapeCoordinates[1][5] is the y value of the
        // second corner of the second face when dimensions are x,y,z.
        float[][] shapeCoordinates = new float[vertexDimension][numQuadCoordinates];

        int offset = 0;

        int vertexIndices[];

        // copy the point arrays to a new point array, in the face coordinate
        // order
        for (int faceIndex = 0; faceIndex < numFaces; faceIndex++) {
            // A face with the wrong vertex count aborts the whole conversion; nothing partial is
            // returned.
            vertexIndices = faces.getVertexIndices(faceIndex);
            // check each face to make sure it is of the right dimension
            if (vertexIndices.length != verticesPerPolygon)
                throw new InappropriateGeometryException(
                        "Wrong vertex count in Shape " + shape.getId()
                        + " Face #" + faceIndex + " Has: "
                        + vertexIndices.length + " expected: "
                        + verticesPerPolygon);

            // for each vertex on that face
            float coordinates[] = new float[vertexDimension];

            // Corners are written in the face's own index order, which keeps each quad's winding
            // as stored.
            for (int j = 0; j < vertexIndices.length; j++) {
                // get the coordinates for that vertex from the vertex array
                coordinates = vertices.getPoint(vertexIndices[j]);

                // copy the coordinates for that vertex to the CDA
                for (int dim = 0; dim < coordinates.length; dim++) {
                    // If a point returned more values than getPointDimensions reports, this write
                    // would go past the outer array.
                    shapeCoordinates[dim][offset] = coordinates[dim];
                }

                // offset advances once per corner, not per dimension, so it always equals
                // faceIndex * 4 + j.
                offset++;
            }
        }
        // return the new array
        return new CoordinateDimensionArray(shapeCoordinates);
    }

    /**
     * This method converts the faces of the shape from an IFaceSet
     * to an array of quad indices.
     *
     * @param shape The shape to process
     * @return a array of int quad vertex indices corresponding to the input Shape.
     *
     * @see Shape
     */
    public static int[] getQuadSurfaceIndices(Shape shape)
            throws InappropriateGeometryException {
        // Same four-vertex rule as getQuadSurfaceCoordinates, so both outputs line up corner for
        // corner.
        final int verticesPerPolygon = 4;

        // Validation here matches getQuadSurfaceCoordinates, so both methods accept and reject the
        // same shapes.
        if (!GeometryMeasurements.isSurface(shape))
            throw new InappropriateGeometryException("Shape "
                    + shape.getId() + " is not a surface.");

        // get the points from the shape
        IPointSet vertices = shape.getVertices();

        if (vertices == null)
            throw new InappropriateGeometryException(
                    "Vertices may not be null");

        // get the faces from the shape
        IFaceSet faces = shape.getFaces();
        int numFaces = faces.size();

        if (numFaces == 0)
            throw new InappropriateGeometryException("Shape " + shape.getId()
                    + " has no faces.");

        // Example: 10 faces give a 40-entry index array, four consecutive entries per face.
        int numQuadCoordinates = numFaces * verticesPerPolygon;

        vertices.getPointDimensions();

        int offset = 0;

        // Entries are indices into the shape's vertex set, not positions; vertices shared by faces
        // appear more than once.
        int shapeVertexIndices[] = new int[numQuadCoordinates];

        int vertexIndices[];

        // copy the vertex indices to a new index array, in the face order
        for (int faceIndex = 0; faceIndex < numFaces; faceIndex++) {
            vertexIndices = faces.getVertexIndices(faceIndex);
            // check each face to make sure it is of the right dimension
            if (vertexIndices.length != verticesPerPolygon)
                throw new InappropriateGeometryException(
                        "Wrong vertex count in Shape " + shape.getId()
                        + " Face #" + faceIndex + " Has: "
                        + vertexIndices.length + " expected: "
                        + verticesPerPolygon);

            // for each vertex on that face
            for (int j = 0; j < vertexIndices.length; j++) {
                // copy the index of that vertex
                shapeVertexIndices[offset] = vertexIndices[j];
                // offset equals faceIndex * 4 + j after each corner.
                offset++;
            }
        }
        // return the new array
        return shapeVertexIndices;
    }

    /**
     * Straightforward version of getQuadSurfaceCoordinates; a shape without
     * faces yields empty coordinate arrays instead of an exception.
     *
     * @see Shape
     */
    public static CoordinateDimensionArray
            getQuadSurfaceCoordinates_Slow(Shape shape)
            throws InappropriateGeometryException {
        // Same quad requirement as the faster version.
        final int verticesPerPolygon = 4;

        if (!GeometryMeasurements.isSurface(shape))
            throw new InappropriateGeometryException("Shape "
                    + shape.getId() + " is not a surface.");

        // get the points from the shape
        IPointSet vertices = shape.getVertices();

        if (vertices == null)
            throw new InappropriateGeometryException(
                    "Vertices may not be null");

        // get the faces from the shape
        IFaceSet faces = shape.getFaces();
        // With no faces this is zero, so the arrays below are empty rather than an exception being
        // thrown.
        int numFaces = faces.size();
        int numQuadCoordinates = numFaces * verticesPerPolygon;

        // one array per coordinate dimension
        int vertexDimension = vertices.getPointDimensions();

        // With zero faces every dimension row has length 0, which is the empty result the class
        // comment describes.
        float[][] shapeCoordinates = new float[vertexDimension][numQuadCoordinates];
        int offset = 0;
        int vertexIndices[];

        // copy the point arrays to a new point array, in the face coordinate
        // order
        for (int faceIndex = 0; faceIndex < numFaces; faceIndex++) {
            vertexIndices = faces.getVertexIndices(faceIndex);

            // check each face to make sure it is of the right dimension
            if (vertexIndices.length != verticesPerPolygon)
                throw new InappropriateGeometryException(
                        "Wrong vertex count in Shape " + shape.getId()
                        + " Face #" + faceIndex + " Has: "
                        + vertexIndices.length + " expected: "
                        + verticesPerPolygon);

            // for each vertex on that face
            for (int j = 0; j < vertexIndices.length; j++) {
                // get the coordinates for that vertex from the vertex array
                float coordinates[] = vertices.getPoint(vertexIndices[j]);

                // copy the coordinates for that vertex to the CDA
                for (int dim = 0; dim < coordinates.length; dim++) {
                    shapeCoordinates[dim][offset] = coordinates[dim];
                }
                offset++;
            }
        }
        // The layout is identical to getQuadSurfaceCoordinates for any shape that has faces.
        return new CoordinateDimensionArray(shapeCoordinates);
    }

}
