/*
 * Splits a two-dimensional UCF grid shape, whose rows are levels, into stacked sub-grid shapes.
 * createSurfaces picks a partition count from the grid's row count and points per row. The
 * readMultigrid methods read a file through UcfIO and then partition it. Both paths lead to
 * partitionMultgridUcf, which slices the vertices, the per-level attributes and the optional
 * default data attribute into contiguous bands of rows, then rebuilds each band with
 * UcfUtility.createUcfSurfaceGrid.
 */
package edu.ucla.loni.ccb.shapeio.ucf;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.ShapeImpl;
import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.attribute.FloatArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.IntArrayAttribute;
import edu.ucla.loni.ccb.shape.geometry.Geometry;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.geometry.InappropriateGeometryException;
import edu.ucla.loni.ccb.shape.math.util.MathUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MultigridUcfUtility
{
  /**
   * Returns the surfaces as a list. The list holds partitions when the grid matches a recognized
   * multigrid layout, and otherwise holds only the input shape itself.
   */
  public static List createSurfaces(Shape shape) throws InappropriateGeometryException, IllegalArgumentException {
    Geometry geometry = shape.getGeometry();

    if (geometry.getDimensions() != 2) {
      throw new InappropriateGeometryException("Invalid number of dimensions in shape " + shape.getId() + ". Expected 2, Found " + geometry.getDimensions());
    }

    shape.getAttributeSet();
    ArrayList results = new ArrayList();

    int[] counts = shape.getGeometry().getCounts();
    Shape[] surfaces = { shape };

    // Average vertices per row, so a zero row count throws ArithmeticException here. For 255 rows
    // of 256 points (65280 vertices) this gives 256, which selects five partitions.
    int pointsPerLevel = shape.getVertices().size() / counts[1];

    // Known multigrid layouts are recognized by their row count and points per row
    switch (counts[1]) {
    case 255:
      if (pointsPerLevel == 256)
        surfaces = partitionMultgridUcf(shape, 5);
    case 150:
      // A grid of 150 rows of 100 points gets a single partition, which hands back the input shape
      // unchanged.
      if (pointsPerLevel == 100) {
        surfaces = partitionMultgridUcf(shape, 1);
      }

    }
    for (int i = 0; i < surfaces.length; i++)
      results.add(surfaces[i]);
    return results;
  }

  /**
   * Reads a UCF file and always splits it into five grids. A geometry rejection is rethrown as an
   * IOException naming the file.
   */
  public static Shape[] readMultigrid(String inputUcfFileName) throws IOException
  {
    Shape inputShape = UcfIO.read(inputUcfFileName, true);
    int numberOfGrids = 5;
    inputShape.getGeometry();
    Shape[] surfaces = null;
    try {
      surfaces = partitionMultgridUcf(inputShape, numberOfGrids);
    } catch (InappropriateGeometryException igeom) {
      throw new IOException(new StringBuilder().append("Unable to partition multigrids in file: ").append(inputUcfFileName).append(".").append(igeom.getMessage()).toString());
    }

    return surfaces;
  }

  /**
   * Like the five-grid reader, but the partition count is chosen by the caller. Invalid counts
   * still escape as an unchecked IllegalArgumentException.
   */
  public static Shape[] readMultigrid(String inputUcfFileName, int numberOfGrids) throws IOException
  {
    Shape inputShape = UcfIO.read(inputUcfFileName, true);
    Shape[] surfaces = null;
    try {
      surfaces = partitionMultgridUcf(inputShape, numberOfGrids);
    } catch (InappropriateGeometryException igeom) {
      throw new IOException(new StringBuilder().append("Unable to partition multigrids in file: ").append(inputUcfFileName).append(".").append(igeom.getMessage()).toString());
    }

    return surfaces;
  }

  /**
   * Cuts the grid into numberOfPartitions bands of whole rows, each a new ShapeImpl whose id ends
   * in its band index. A count of one returns the input shape in a one-element array.
   */
  public static Shape[] partitionMultgridUcf(Shape inputUcfShape, int numberOfPartitions)
    throws InappropriateGeometryException
  {
    Geometry g = inputUcfShape.getGeometry();
    if (g.getDimensions() != 2) {
      throw new InappropriateGeometryException(new StringBuilder().append("Invalid number of dimensions in shape ").append(inputUcfShape.getId()).append(". Expected 2, Found ").append(g.getDimensions()).toString());
    }
    if (numberOfPartitions < 1) {
      throw new IllegalArgumentException("Number of partitions must be >= 1");
    }

    IPointSet vertices = inputUcfShape.getVertices();
    if (numberOfPartitions > vertices.size()) {
      throw new IllegalArgumentException(new StringBuilder().append("Number of partitions must be total number of vertices. ").append(vertices.size()).toString());
    }
    Shape[] partitionedShapes = new Shape[numberOfPartitions];

    if (numberOfPartitions == 1) {
      partitionedShapes[0] = inputUcfShape;
    } else {
      int[] geometricCounts = g.getCounts();

      // Integer division leaves the leftover rows for the last band. For example, 255 rows in 5
      // partitions gives 51 rows per band, and 51 times the row width vertices per band.
      int numberOfRowsPerPartition = geometricCounts[1] / numberOfPartitions;

      int numberOfVerticesPerPartition = geometricCounts[0] * numberOfRowsPerPartition;

      if (numberOfRowsPerPartition == 1) {
        throw new InappropriateGeometryException("Surfaces must contain at more than 1 row.");
      }

      int startVertexIndex = 0;
      int endVertexIndex;
      AttributeSet inputAttributeSet = inputUcfShape.getAttributeSet();

      // The per-level arrays are cast to their expected types, so an attribute of another type
      // throws ClassCastException.
      FloatArrayAttribute levelNumbers = (FloatArrayAttribute)inputAttributeSet.getAttribute("levelNumbers");

      IntArrayAttribute startVertexIndices = (IntArrayAttribute)inputAttributeSet.getAttribute("startVertexIndices");

      IntArrayAttribute edgeCounts = (IntArrayAttribute)inputAttributeSet.getAttribute("endVertexIndices");
      FloatArrayAttribute dataValues0;
    
        dataValues0 = null;

      String attributeId0 = UcfIO.getDefaultDataAttributeId(0);
      // The data attribute is optional. Without it, partitions carry only their geometry and level
      // attributes.
      if (inputAttributeSet.hasAttribute(attributeId0)) {
        dataValues0 = (FloatArrayAttribute)inputAttributeSet.getAttribute(attributeId0);
      }

      for (int i = 0; i < numberOfPartitions; i++) {
        // Inclusive last vertex index of the band. For five bands of 51 rows with 256 points each,
        // the first band spans 0 to 13055.
        endVertexIndex = startVertexIndex + numberOfVerticesPerPartition - 1;

        // The last partition takes all remaining vertices
        if (i == numberOfPartitions - 1) {
          endVertexIndex = vertices.size() - 1;
        }
        Shape uneditedPartition = new ShapeImpl();

        IPointSet subsetOfVertices = vertices.getPoints(startVertexIndex, endVertexIndex);

        // Inclusive row range matching the vertex band. The last band extends to the final row,
        // for example rows 204 to 254 for 255 rows in five bands.
        int partitionLevelStart = i * numberOfRowsPerPartition;
        int partitionLevelEnd = partitionLevelStart + numberOfRowsPerPartition - 1;
        if (i == numberOfPartitions - 1) {
          partitionLevelEnd = geometricCounts[1] - 1;
        }
        int[] startVertexIndicesSubset = MathUtility.subset((int[])startVertexIndices.get(), partitionLevelStart, partitionLevelEnd);

        int[] edgeCountsSubset = MathUtility.subset((int[])edgeCounts.get(), partitionLevelStart, partitionLevelEnd);

        float[] levelNumbersSubset = MathUtility.subset((float[])levelNumbers.get(), partitionLevelStart, partitionLevelEnd);

        int maxEdgesPerLevel = geometricCounts[0];
        // Levels are recounted from the vertex slice, so a final band that is not a whole number
        // of rows rounds down.
        int numberOfLevels = subsetOfVertices.size() / maxEdgesPerLevel;

        UcfUtility.createUcfSurfaceGrid(uneditedPartition, numberOfLevels, levelNumbersSubset, maxEdgesPerLevel, startVertexIndicesSubset, edgeCountsSubset, subsetOfVertices);

        if (dataValues0 != null) {
          // Data values are stored per vertex, so they are sliced with the vertex indices, not the
          // level indices.
          float[] subsetValues = MathUtility.subset((float[])dataValues0.get(), startVertexIndex, endVertexIndex);
        
          FloatArrayAttribute dataValues = new FloatArrayAttribute(attributeId0, subsetValues);

          AttributeSet partitionAttributeSet = uneditedPartition.getAttributeSet();
          partitionAttributeSet.addAttribute(dataValues);
        }

        uneditedPartition.setId(new StringBuilder().append("Ucf DXFacesLoopsEdges Partition_").append(i).toString());

        partitionedShapes[i] = uneditedPartition;
        // Advances by the fixed band size. The last band's extra rows never shift a later start
        // because no band follows it.
        startVertexIndex += numberOfVerticesPerPartition;
      }
    }

    return partitionedShapes;
  }
}
