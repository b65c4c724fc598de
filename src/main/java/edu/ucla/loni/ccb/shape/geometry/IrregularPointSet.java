package edu.ucla.loni.ccb.shape.geometry;

/**
 * A point set with no grid structure: the points are only a list.
 */
public class IrregularPointSet extends AppendableIrregularPointSet
    {
    /**
     * Creates an empty set of no dimensions; setPoints gives it its points.
     */
    public IrregularPointSet()
        {
        super();
        }

    /**
     * The coordinates are laid out as [dimension][point], as in IPointSet.setPoints.
     */
    public IrregularPointSet(float[][] coordinates)
        {
        super(coordinates);
        }

    public IrregularPointSet(CoordinateDimensionArray coordinates)
        {
        super(coordinates);
        }

    /**
     * Each point becomes one entry, and all must have the same number of dimensions.
     */
    public IrregularPointSet(IPoint[] points)
        {
        super(points);
        }
    }
