package edu.ucla.loni.ccb.shape.geometry;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Class implementing an iterator over shape coordinate array containers.
 * 
 * @see CoordinateDimensionArray
 */
public class CoordinateDimensionArrayIterator implements Iterator
    {
    // Array index representing the current position in the array
    private int _position;
    // The size of the array
    private int _count;
    // The array being iterated over
    private CoordinateDimensionArray _coords;

    // Point reused for every call to next(), if supplied
    private PointND _point = null;

    /**
     * Public constructor.
     * <p>
     * This version of the iterator allocates a new PointND for each call to
     * next().
     * 
     * @param coords
     *            CoordinateDimensionArray being iterated.
     */
    public CoordinateDimensionArrayIterator(CoordinateDimensionArray coords)
        {
        super();
        _coords = coords;
        // The count is read once. Points added or removed later are not seen by this iterator.
        _count = _coords.size();
        _position = 0;

        }

    /**
     * Public constructor for a supplied point.
     * <p>
     * This version of the iterator fills and returns the supplied point on
     * every call to next(). The point must match the dimensions of the
     * CoordinateDimensionArray.
     * 
     * @param coords
     *            CoordinateDimensionArray being iterated
     * @param point
     *            the point reused whenever next() is invoked.
     */
    public CoordinateDimensionArrayIterator(CoordinateDimensionArray coords,
            PointND point)
        {
        super();
        _coords = coords;
        _count = _coords.size();
        _position = 0;
        // Must match because getCartesian fills one slot for each dimension.
        if (point.getNumDimensions() != coords.getDimensions())
            throw new IllegalArgumentException("dimesnions of supplied point ("
                    + point.getNumDimensions()
                    + ") do not match those of the CoordinateDimensionArray ("
                    + coords.getDimensions() + ")");
        this._point = point;
        }

    /**
     * This operation is unused - calling the method invokes an
     * UnsupportedOperationException.
     * 
     */
    public void remove() throws UnsupportedOperationException
        {
        throw new UnsupportedOperationException(
                "Unsupported Iterator operation: Remove()");
        }

    /**
     * Determines if there are more elements in the iteration.
     * 
     */
    public boolean hasNext()
        {
        return _position < _count;
        }

    /**
     * Returns the next element
     * 
     */
    public Object next()
        {
        if (!hasNext())
            {
            throw new NoSuchElementException(
                    "CoordinateDimensionArrayIterator has no more elements.");
            }
        // Get the coordinate to fill in.
        IPoint p = null;

        // If no point was supplied, allocate a new PointND
        if (_point == null)
            {
            // A fresh array for every call, so returned points are independent of each other.
            float[] coords = (float[]) _coords.allocateCartesian();
            p = new PointND(coords);
            }
        else
            {
            // The same object is returned on every call. Callers must copy its values before
            // calling next again.
            p = (IPoint) _point;
            }

        // Get the coordinate values and return this point.
        _coords.getCartesian(_position++, p.getCoordinates());

        return p;
        }

    /**
     * Provides a convenience method for typed use of the iterator.
     * 
     * @return the next point iterated upon by this iterator. This method is
     *         semantically equivilant to calling next() but provides return
     *         type checking.
     */
    public IPoint nextPoint()
        {
        return (IPoint) this.next();
        }

    }
