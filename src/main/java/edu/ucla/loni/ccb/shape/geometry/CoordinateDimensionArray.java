package edu.ucla.loni.ccb.shape.geometry;

import edu.ucla.loni.ccb.shape.math.util.MathUtility;

import java.util.Arrays;
import java.util.Iterator;

/**
 * This class implements an array for storing coordinate values in the structure
 * [dimension][coordinate value].
 */
public class CoordinateDimensionArray implements ICoordinateSet
    {
    /**
     * Layout is [dimension][point], so row d holds coordinate d of every point.
     */
    private float[][] _coordinates; // Native data storage form
    /**
     * A cached value taken from the length of row 0. It must be recomputed whenever _coordinates
     * is replaced.
     */
    private int _numPoints = 0; // Array size

    /**
     * Default constructor.
     * 
     * @param numDimensions
     *            the number of dimensions for each coordinate in the array.
     * @param numCoordinates
     *            the number of coordinates stored in the array.
     */
    public CoordinateDimensionArray(int numDimensions, int numCoordinates)
        {
        super();
        _coordinates = new float[numDimensions][numCoordinates];
        _setNumPoints();
        }

    /**
     * Constructor accepting an existing array of coordinates.
     * 
     * @param coordinates
     *            the coordinate set.
     */
    public CoordinateDimensionArray(float[][] coordinates)
        {
        super();
        // Stores the caller's array itself, so later changes to it show here.
        _coordinates = coordinates;
        _setNumPoints();
        }

    /**
     * Constructor that takes an existing array of coordinates.
     * 
     * @param coordinateArray
     *            an array of float[] coordinates to load in the new
     *            CoordinateDimensionArray.
     * @exception IllegalArgumentException
     *                thrown if the first coordinate is not a float[].
     */
    public CoordinateDimensionArray(Object[] coordinateArray)
        {
        super();
        // The first element must be a float[]. Its length sets the number of dimensions.
        _checkCoordinate(coordinateArray[0]);
        float[] coords = (float[]) coordinateArray[0];
        _coordinates = new float[coords.length][coordinateArray.length];
        _setNumPoints();
        // Elements that are not float[] or are too short are skipped and keep their zero values.
        for (int i = 0; i < coordinateArray.length; i++)
            {
            // Load each native coordinate with enough dimensions
            if (isNative(coordinateArray[i])
                    && ((float[]) coordinateArray[i]).length >= coords.length)
                setCoordinate(i, coordinateArray[i]);
            }
        }

    /**
     * Clones the coordinate set.
     * 
     * @return a new CoordinateDimensionArray
     */
    @Override
    public Object clone()
        {
        // A shallow clone: the outer array is new, but the rows are shared with this instance.
        float[][] newValues = _coordinates.clone();
        return new CoordinateDimensionArray(newValues);
        }

    /**
     * Determines if another CoordinateDimensionArray instance is equal to this
     * one. Two instances of CoordinateDimensionArray are considered to be equal
     * if all of the coordinates in all dimensions are the same. Note that two
     * coordinate values are considered equal if 1) the coordinate values are
     * exactly equal OR 2) the respective
     * float coordinates are two different NaNs with an identical byte sequence.
     * <P>
     * The number of dimensions and the number of values in each dimension are
     * compared first, and instances that differ in either are not equal.
     * 
     * @param o
     *            the object to check for equality.
     */
    @Override
    public boolean equals(Object o)
        {
        boolean isEqual = true;

        // If we are being checked against ourselves, then
        if (o == this)
            {
            isEqual = true;
            }
        // Anything other than a CoordinateDimensionArray is not equal
        else if (!(o instanceof CoordinateDimensionArray))
            {
            isEqual = false;
            }
        else
            {
            int compareIntValue = 0;
            int thisIntValue = 0;
            CoordinateDimensionArray compare = (CoordinateDimensionArray) o;
            float[][] compareCoordinates = compare.getAsDimArray();
            // Bounds come from this instance. The other array must have the same sizes.
            isEqual = compareCoordinates != null
                    && compareCoordinates.length == _coordinates.length;
            for (int dim = 0; isEqual && dim < _coordinates.length; dim++)
                {
                if (compareCoordinates[dim].length != _coordinates[0].length)
                    isEqual = false;
                for (int vertex = 0; isEqual && vertex < _coordinates[0].length; vertex++)
                    {
                    // Bit comparison makes equal NaNs match, but 0.0 and -0.0 differ.
                    compareIntValue = Float
                            .floatToIntBits(compareCoordinates[dim][vertex]);
                    thisIntValue = Float
                            .floatToIntBits(_coordinates[dim][vertex]);

                    if (compareIntValue != thisIntValue)
                        {
                        isEqual = false;
                        // Setting both counters past their limits ends both loops.
                        dim = _coordinates.length;
                        vertex = _coordinates[0].length;
                        }
                    } // End coordinates
                } // End dimensions
            }
        return isEqual;
        }

    /**
     * Compute the hashcode for this object.
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
        {
        // Computed from the coordinate values, so instances that are equal by equals() hash
        // the same.
        return Arrays.deepHashCode(_coordinates);
        }

    /**
     * Returns the number of points in the array.
     * 
     * @return the number of points in the array.
     */
    public int size()
        {
        return _numPoints;
        }

    /**
     * Returns the number of dimensions for each coordinate stored in the array.
     * 
     * @return the number of dimensions for each coordinate in the array.
     */
    public int getDimensions()
        {
        if (_coordinates == null) return 0;
        else return _coordinates.length;
        }

    /**
     * Creates a new ICoordinateSet containing the coordinate values within the
     * range [from, to].
     * 
     * @param from
     *            the subset start index.
     * @param to
     *            the subset end index.
     * @return the subset as a CoordinateDimensionArray.
     */
    public ICoordinateSet subset(int from, int to)
        {
        // Each row is cut with the same from and to, keeping the layout [dimension][point].
        float[][] subsetCoordinates = new float[_coordinates.length][];
        for (int dim = 0; dim < _coordinates.length; dim++)
            {
            subsetCoordinates[dim] = MathUtility.subset(_coordinates[dim],
                    from, to);
            }
        ICoordinateSet subset = new CoordinateDimensionArray(
                subsetCoordinates);
        return subset;
        }

    /**
     * Returns a new float array holding the coordinate values stored at the
     * specified index.
     * 
     * @param index
     *            the index for which the coordinates should be returned.
     * @return the coordinate values at the specified array index.
     * @exception IllegalArgumentException
     *                thrown if the index value is outside of the array bounds.
     */
    public float[] getPoint(int index) throws IllegalArgumentException
        {
        // Sized to the dimension count. The index is checked inside getCartesian.
        float[] coordinates = new float[this.getDimensions()];
        this.getCoordinate(index, coordinates);
        return coordinates;
        }

    /**
     * getCoordinate into the supplied array of floats.
     * @param index
     * @param coordinates
     */
    public void getCoordinate(int index, Object coordinates)
        {
        this.getCartesian(index, (float[]) coordinates);
        }

    /**
     * Copies the coordinate values at the specified index into the supplied
     * array.
     * 
     * @param index
     *            the position index to copy.
     * @param coordinates
     *            the array to fill with the coordinate values.
     * @exception IllegalArgumentException
     *                thrown if no coordinates are defined or the index value is
     *                outside of the array bounds.
     */
    public void getCartesian(int index, float[] coordinates)
        {
        // Bounds check
        if (_coordinates == null)
            throw new IllegalArgumentException("No coordinates defined.");
        int i = 0;
        try
            {
            // Copies one value from each dimension row into slot i of the result.
            for (i = 0; i < _coordinates.length; i++)
                {
                System.arraycopy(_coordinates[i], index, coordinates, i, 1);
                }
            }
        catch (ArrayIndexOutOfBoundsException aie)
            {
            // The reported number is the dimension reached, not the requested point index.
            throw new IllegalArgumentException("Illegal coordinate index = " + i);
            }
        }

    /**
     * Returns the specified coordinates as a dimension array of raw points.
     * 
     * @return the whole coordinate array as a primitive array.
     */
    public float[][] getAsDimArray()
        {
        // Returns the backing array, not a copy. Writes to it change this set.
        return _coordinates;
        }

    /**
     * Sets the value of all the points at once.
     * 
     * @param coordinates
     *            the next array of points to use.
     */
    public void setPoints(float[][] coordinates)
        {
        _coordinates = coordinates;
        // The cached point count must follow the new array.
        _setNumPoints();
        }

    /**
     * Sets the coordinate to the supplied location. Corresponds to setPoint on
     * the array version.
     * 
     * @param index
     *            the position index at which to set the coordinate.
     * @param coordinates
     *            the coordinate values to set in the array.
     */
    public void setCoordinate(int index, Object coordinates)
        {
        for (int i = 0; i < _coordinates.length; i++)
            {
            // The source must have at least one value for each dimension.
            _coordinates[i][index] = ((float[]) coordinates)[i];
            }
        }

    /**
     * Sets the value of the indexed position.
     * 
     * @param dimension
     *            the dimension value to change.
     * @param index
     *            the index value in that dimension.
     * @param value
     *            the value to set.
     */
    public void setCoordinate(int dimension, int index, float value)
        {
        this._coordinates[dimension][index] = value;
        }

    /**
     * Sets the coordinate value at the supplied index.
     * 
     * @param index
     *            the index at which to set the coordinate value.
     * @param coordinates
     *            the coordiante
     */
    public void setCartesian(int index, float[] coordinates)
        {
        for (int i = 0; i < _coordinates.length; i++)
            {
            _coordinates[i][index] = coordinates[i];
            }
        }

    /**
     * Return an iterator over all the elements of this set, reusing the
     * supplied point for each return value.
     * 
     * @param coordinate
     *            the point to fill on each call to next().
     */
    public Iterator getIterator(PointND coordinate)
        {
        return new CoordinateDimensionArrayIterator(this,
                coordinate);
        }

    /**
     * Returns an iterator over each coordinate in the set, allocating a new
     * PointND for each return value.
     * 
     * @return a value Iterator over the set of coordinates.
     */
    public Iterator getIterator()
        {
        return new CoordinateDimensionArrayIterator(this);
        }

    /**
     * Allocates a new coordinate consistent with the dimensionality of this
     * array.
     * 
     * @return a new float array
     */
    public Object allocateCoordinate()
        {
        return new float[this.getDimensions()];
        }

    /**
     * Allocates a new Cartesian coordinate consistent with the dimensionality
     * of this array.
     * 
     * @return a new float array
     */
    public float[] allocateCartesian()
        {
        return new float[this.getDimensions()];
        }

    /**
     * Copies the coordinate native to this storage container into the
     * specified Cartesian array.
     * 
     * @param coordinate
     *            the coordinate value to convert.
     * @param cartesian
     *            the cartesian coordinate array to load.
     * @exception IllegalArgumentException
     *                thrown if the coordinate isn't a value supported by this
     *                coordinate set.
     */
    public void toCartesian(Object coordinate, float[] cartesian)
        {
        // We can only support Vertex's of this type
        // in this geometry container.
        _checkCoordinate(coordinate);
        // Copies the full native length, so cartesian must be at least that long.
        System.arraycopy(coordinate, 0, cartesian, 0,
                ((float[]) coordinate).length);
        }

    /**
     * Copies the supplied Cartesian coordinate into the supplied native
     * coordinate instance.
     * 
     * @param cartesian
     *            the Cartesian coordinate to copy.
     * @param coordinate
     *            the native (float[]) coordinate to fill.
     * @exception IllegalArgumentException
     *                thrown if the coordinate is not a native coordinate value.
     */
    public void fromCartesian(float[] cartesian, Object coordinate)
        {
        _checkCoordinate(coordinate);
        System
                .arraycopy(cartesian, 0, (float[]) coordinate, 0,
                        cartesian.length);
        }

    /**
     * Checks to see if the supplied value is of native form to this coordinate
     * set.
     * 
     * @param coordinate
     *            the coordinate to check.
     * @return true if the value is of a native data type, false otherwise.
     */
    public boolean isNative(Object coordinate)
        {
        return coordinate instanceof float[];
        }

    /**
     * Checks to see if the coordinate values managed by this coordinate
     * container are mutable or not.
     * 
     * @return always false.
     */
    public boolean isMutable()
        {
        // Always false, whatever the setters do.
        return false;
        }

    /**
     * Common function to calculate the number of points.
     */
    private void _setNumPoints()
        {
        // Null or zero dimensions give 0 points.
        if (_coordinates != null && _coordinates.length != 0)
            {
            _numPoints = _coordinates[0].length;
            }
        else
            {
            _numPoints = 0;
            }
        }

    /**
     * Checks a supplied coordinate and ensure that it is a native
     * CoordinateDimensionArray value.
     * 
     * @param coordinates
     * @exception IllegalArgumentException
     *                thrown if the coordinate is not a native coordinate value.
     */
    private void _checkCoordinate(Object coordinates)
        {
        // Only float[] is accepted as a native coordinate.
        if (!isNative(coordinates)) throw new IllegalArgumentException(
                "Unsupported native data type (should be a float []).");
        }

    }// End CoordinateDimensionArray
