package edu.ucla.loni.ccb.shape.geometry;

import java.util.ArrayList;

/**
 * Implementation of IPointSet in which points may be appended to.
 */
public class AppendableIrregularPointSet extends PointSet implements IPointSet
    {
    /**
     * Set by the int constructor or, in setPoints, from the first point. Every stored point must
     * have this many dimensions.
     */
    private int _dimensionality = 0;
    /**
     * Holds IPoint objects in append order. A point's position in this list is its index in the
     * set.
     */
    private ArrayList _coordinates = new ArrayList();

    /**
     * Creates an empty point set of no dimensions; setPoints sets the dimensionality.
     */
    protected AppendableIrregularPointSet()
        {
        super();
        }

    /**
     * Creates an empty point set for points of the specified dimensionality.
     * 
     * @param dimensions
     *            the number of dimensions for each point. Must be greater than
     *            zero.
     * @exception IllegalArgumentException
     *                thrown if dimensions is less than 1.
     */
    public AppendableIrregularPointSet(int dimensions)
        {
        super();
        // Zero or negative dimensions are rejected before any state is set.
        if (dimensions < 1)
            throw new IllegalArgumentException("Number of dimensions"
                    + dimensions + " must exceed zero.");
        _dimensionality = dimensions;
        }

    /**
     * Initializes the pointset using a float array of coordinate values.
     * 
     * @param coordinates
     *            The two-dimensional array that is the basis of this point set
     */
    public AppendableIrregularPointSet(float[][] coordinates)
        {
        super();
        // setPoints takes the dimensionality from the first point, so the array needs at least one
        // point.
        setPoints(coordinates);
        }

    /**
     * Initializes the point set using a CoordinateDimensionArray to re-use an
     * already-existing coordinate set.
     * 
     * @param coordinates
     *            the CoordinateDimensionArray that is the basis of this point
     *            set.
     */
    public AppendableIrregularPointSet(CoordinateDimensionArray coordinates)
        {
        super();
        // The returned array is only read here. Its values are copied into new PointND objects.
        float[][] coords = coordinates.getAsDimArray();
        setPoints(coords);
        }

    /**
     * Initializes the point set using an array of predefined points.
     * 
     * @param points
     *            the point set that is the basis of this point set.
     */
    public AppendableIrregularPointSet(IPoint[] points)
        {
        super();
        setPoints(points);
        }

    /**
     * Addes a single point to the set.
     * 
     * @param point
     *            the point to be added to the set.
     * @return the index of the first point added.
     * @exception IllegalArgumentException
     *                thrown if the dimesionality of the point to be added
     *                differs from that of all the previousely added point.
     */
    public int appendPoint(IPoint point)
        {
        // Taken before the add, so the returned index equals the old size. With 5 points stored,
        // the new point gets index 5.
        int indexOfFirstAddedPoint = this.size();
        // The check runs before the add, so a point of the wrong dimensionality is never stored.
        _checkDimensionality(point);
        _coordinates.add(point);
        return indexOfFirstAddedPoint;
        }

    /**
     * Appends a single point to the set.
     * 
     * @param coords
     *            A floating point array containing the n-dimensional coordinate
     *            values of the point, where n is equal to the number of members
     *            in the array.
     * @return the index of the first point added.
     * @exception IllegalArgumentException
     *                thrown if the dimesionality of the point to be added
     *                differs from that of all the previousely added point.
     */
    public int appendPoint(float[] coords)
        {
        // The array length sets the new point's dimensionality, and it must equal this set's.
        return appendPoint(new PointND(coords));
        }

    /**
     * Appends an existing point set to this point set.
     * 
     * @param points
     *            the IPointSet to append.
     * @return the index of the first point added.
     * @exception IllegalArgumentException
     *                thrown if the dimesionality of the point to be added
     *                differs from that of all the previousely added point.
     */
    public int appendPoints(IPointSet points)
        {
        return appendPoints(points.getPoints());
        }

    /**
     * Append points from an existing points array
     * 
     * @param coordinates
     *            the coordinates to append - NOT a new set of coordinates to
     *            replace existing ones!
     * @return the index of the first point added
     * @throws IllegalArgumentException
     */
    public int appendPoints(float[][] coordinates)
        {
        this.size();

        // The input layout is [dimension][point]. Each column becomes one point.
        IPoint[] points = _createIPoints(coordinates);

        return appendPoints(points);
        }

    /**
     * Append points from an array of points.
     * 
     * @param points
     *            the array of points to append
     * @return the index of the first point
     * @throws IllegalArgumentException
     */
    public int appendPoints(IPoint[] points)
        {
        // Each point is checked as it is added. A mismatch part way through leaves the earlier
        // points of the array already appended.
        int indexOfFirstAddedPoint = this.size();
        for (int i = 0; i < points.length; i++)
            {
            // Ensure proper dimensionality
            _checkDimensionality(points[i]);
            _coordinates.add(points[i]);
            }
        return indexOfFirstAddedPoint;
        }

    /**
     * Returns the number of points in the pointset.
     * 
     * @return the number of points
     */
    public int size()
        {
        // The list is created at construction, so this returns the list size. An empty set gives
        // 0.
        return (_coordinates == null) ? 0 : _coordinates.size();
        }

    /**
     * Returns the number of dimensions for these points.
     * 
     * @return the number of dimensions per point
     */
    public int getPointDimensions()
        {
        return this._dimensionality;
        }

    public float[][] getPoints()
        {
        // The result layout is [dimension][point]. For example, 3 points in 2D give 2 rows of 3
        // values.
        float[][] coords = new float[_dimensionality][_coordinates.size()];
        // Copy the contents of all the points into a single coordinate
        // dimension array
        float[] pointCoordinates = null;

        for (int i = 0; i < _coordinates.size(); i++)
            {
            pointCoordinates = ((IPoint) _coordinates.get(i)).getCoordinates();
            // The loop bound is the point's own length. It matches _dimensionality because every
            // point was checked when stored.
            for (int dim = 0; dim < pointCoordinates.length; dim++)
                {
                coords[dim][i] = pointCoordinates[dim];
                }
            }

        return coords;
        }

    /**
     * Returns a CoordinateDimensionArray equivalant to the coordinate values of
     * the points in the set.
     * 
     * @return the coordinate array corresponding to the points in the set.
     */
    public CoordinateDimensionArray getCoordinateArray()
        {
        return new CoordinateDimensionArray(this.getPoints());
        }

    /**
     * Both ends are inclusive: from 2 to 4 returns 3 points. The subset holds the same IPoint
     * objects, not copies.
     */
    public IPointSet getPoints(int from, int to)
        {
        // Validate the data.
        _validateIndex(from);
        _validateIndex(to);

        // Create an array to hold the subset of requested points
        int subsetLength = to - from + 1;
        // If to is less than from, this length is negative and array creation throws.
        IPoint[] subsetPoints = new IPoint[subsetLength];

        // Step through the points, starting at from, until as many points
        // as requested have been added
        int subsetIndex = 0;
        for (int i = from; i <= to; i++)
            {
            IPoint p = (IPoint) _coordinates.get(i);
            subsetPoints[subsetIndex] = p;
            subsetIndex++;
            }
        // The new set takes its dimensionality from the first subset point.
        return new AppendableIrregularPointSet(subsetPoints);
        }

    /**
     * Returns the coordinates of the point specified in the index.
     * 
     * @param index
     *            the index the point is to be returned for.
     * @return the point at the specified position index.
     * @exception IllegalArgumentException
     *                thrown if no points are defined or the index is out of
     *                range.
     */
    public float[] getPoint(int index) throws IllegalArgumentException
        {
        // An empty set is reported separately from a bad index.
        if (_coordinates.size() == 0)
            throw new IllegalArgumentException("No Points defined.");
        if (index < 0 || index >= _coordinates.size())
            throw new IllegalArgumentException("Illegal Position index = "
                    + index);
        IPoint p = (IPoint) _coordinates.get(index);
        return p.getCoordinates();
        }

    public void getPoint(int index, float[] coords)
            throws IllegalArgumentException
        {
        // The only bounds check here is the one ArrayList.get performs.
        IPoint p = (IPoint) _coordinates.get(index);
        // The coords array is assumed to have sufficient space
        float[] tmp = p.getCoordinates();
        // Copies exactly _dimensionality values. The coords array must hold at least that many.
        System.arraycopy(tmp, 0, coords, 0, this._dimensionality);
        }

    public void setPoints(float[][] coordinates)
        {
        IPoint[] points = _createIPoints(coordinates);
        setPoints(points);
        }

    public void setPoints(IPoint[] points)
        {
        // Clear old points
        this._coordinates.clear();
        // Dimensionality is reset from the first point before checking, so an empty array throws
        // ArrayIndexOutOfBoundsException. The list has already been cleared by then.
        this._dimensionality = points[0].getNumDimensions();
        // Copy the points
        for (int i = 0; i < points.length; i++)
            {
            // Ensure proper dimensionality
            _checkDimensionality(points[i]);
            _coordinates.add(points[i]);
            }
        }

    public void setPoint(int index, float[] coordinates)
        {
        if (_coordinates.size() == 0)
            throw new IllegalArgumentException("No Points ");
        // Replaces an existing point. The index must already exist in the list.
        PointND p = new PointND(coordinates);
        _checkDimensionality(p);
        _coordinates.set(index, p);
        }

    private IPoint[] _createIPoints(float[][] coordinates)
        {
        // The number of dimensions is the row count. The number of points is the length of row 0,
        // and every row needs at least that length.
        int numDimensions = coordinates.length;
        PointND[] points = new PointND[coordinates[0].length];
        // Loop through each point in the set
        for (int i = 0; i < coordinates[0].length; i++)
            {
            // load up each point's coords values
            float[] coords = new float[numDimensions];
            // through each of the dimensions
            for (int dim = 0; dim < numDimensions; dim++)
                {
                coords[dim] = coordinates[dim][i];
                }
            // Create a new point with these coords
            points[i] = new PointND(coords);
            }
        return points;
        }

    /**
     * Helper function for ensuring proper dimensionality
     */
    private void _checkDimensionality(IPoint p) throws IllegalArgumentException
        {
        // Compares against the current _dimensionality, which only setPoints or the int
        // constructor can change.
        if (p.getNumDimensions() != this._dimensionality)
            throw new IllegalArgumentException("Dimensionality of point  " + p
                    + " differs from the dimensionality of existing points ("
                    + getPointDimensions() + ")");
        }

    private void _validateIndex(int index) throws IllegalArgumentException
        {
        // Valid indices run from 0 to size minus one.
        if (index < 0 || index >= _coordinates.size())
            throw new IllegalArgumentException("Illegal index value (" + index
                    + ")");
        }
    }
