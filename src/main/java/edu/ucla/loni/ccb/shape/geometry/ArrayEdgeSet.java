package edu.ucla.loni.ccb.shape.geometry;

import edu.ucla.loni.ccb.shape.attribute.AttributeSet;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class provides a container for topological edge information. The edges
 * defined in this class are unattributed links between pairs of vertices
 * defined in a IPointSet rather than specific geometric features with identity
 * such as Faces.
 * 
 * Edges (Pairs of vertices stored as integer values that are indecies within
 * the IPointSet specified in the ArrayEdgeSet constructor) are stored in a
 * hashtable mapping each edge to its edge number.
 * 
 * @see IPointSet
 */
public class ArrayEdgeSet extends EdgeSet implements IEdgeSet
    {
    /**
     * Maps each Edge to its Integer edge number. _edgeNumbers holds the reverse mapping, and both
     * must be updated together.
     */
    private Hashtable _edges;
    /**
     * Hashtable for locating edge indecies
     */
    private Hashtable _edgeNumbers;

    /**
     * Constructor.
     * 
     * @param vertices
     *            The IPointSet that defines the vertices between which edges
     *            may be created.
     * @see IPointSet
     */
    public ArrayEdgeSet(IPointSet vertices)
        {
        super();
        setPoints(vertices);
        }

    /**
     * Constructor
     * 
     * @param vertices
     *            The IPointSet that defines the vertices between which edges
     *            may be created
     * @param size
     *            The expected number of edges.
     * @see IPointSet
     */
    public ArrayEdgeSet(IPointSet vertices, int size)
        {
        super();
        setPoints(vertices, size);
        }

    /**
     * This method returns a reference to the internally maintained
     * attributeSet.
     * 
     * @return a reference to the AttributeSet associated with this container.
     */
    @Override
    public AttributeSet getAttributeSet()
        {
        return _attributes;
        }

    /**
     * This method sets the internal attribute set for this container to a
     * supplied instance.
     * 
     * @param attributes
     *            the new AttributeSet for this container.
     */
    @Override
    public void setAttributeSet(AttributeSet attributes)
        {
        _attributes = attributes;
        _attributes.setComponent(this);
        }

    /**
     * This method adds an edge between two vertices defined by the indexes into
     * the IPointSet supplied for the vertex set in the constructor. If the edge
     * already exists, its index is returned.
     * 
     * @param start
     *            The "starting" vertex of the edge in a positive directed sense.
     * @param end
     *            The "ending" vertex of the edge in a positive directed sense.
     * 
     * @return The index of the edge.
     * 
     * @exception IllegalArgumentException
     *                thrown if the supplied vertex indecies are invalid.
     */
    public int addEdge(int start, int end) throws IllegalArgumentException
        {
        // Both vertex indices are checked against the vertex set before any lookup.
        _validateTwoPointIndices(start, end);

        int index = -1;
        // Look up an existing edge
        Edge edge = _getEdge(start, end);

        // The lookup is directed, so (b,a) is a separate edge from (a,b) and gets its own number.
        if (edge == null) // Only do the work if the edge doesn't exist
            {
            // Create edge
            Integer edgeNumber = new Integer(_nextEdgeNumber);
            edge = new Edge(start, end);
            // Add edge
            _edges.put(edge, edgeNumber);
            // Save edge for later retrieval
            _edgeNumbers.put(edgeNumber, edge);
            // Numbers are never reused. Add three edges (0,1,2), remove edge 1, and the next edge
            // gets 3.
            index = _nextEdgeNumber;
            _nextEdgeNumber++;
            }
        else
            {
            // A duplicate add returns the existing number and leaves both tables unchanged.
            index = _getIntValue(edge, _edges);
            }
        return index;
        }

    public void removeEdge(int edgeIndex)
        {
        // An unknown number gives a null edge, and Hashtable.remove(null) throws
        // NullPointerException.
        Integer index = new Integer(edgeIndex);
        Edge edge = (Edge) _edgeNumbers.get(index);
        _edges.remove(edge);
        _edgeNumbers.remove(index);
        }

    public int[] getEdgeVertices(int edgeIndex)
        {
        // Convenience variable
        Integer index = new Integer(edgeIndex);
        // Ensure valid edge index
        if (!_edgeNumbers.containsKey(index))
            throw new IllegalArgumentException("Invalid edge index "
                    + edgeIndex);
        // Get the edge
        Edge edge = (Edge) _edgeNumbers.get(index);
        // Index 0 is the start vertex and index 1 is the end vertex, in the direction given when
        // the edge was added.
        int[] edgeVertices = new int[2];
        edgeVertices[0] = edge.getStart();
        edgeVertices[1] = edge.getEnd();

        return edgeVertices;
        }

    /**
     * Returns the vertex set of this container.
     * 
     * @return the IPointSet of vertices.
     */
    @Override
    public IPointSet getPoints()
        {
        return _vertices;
        }

    /**
     * Determines the number of edges defined in this container.
     * 
     * @return The number of edges.
     */
    public int size()
        {
        // This counts the current edges. Because numbers are not reused, it can be smaller than
        // the next edge number.
        return _edges.size();
        }

    /**
     * This method returns the index of the edge linking the "start" vertex to
     * the "end" vertex.
     * 
     * @param start
     *            The index of the vertex at the head of the edge.
     * @param end
     *            The index of the vertex at the target end of the edge
     * @return The index of the edge joining the supplied vertex indecies as
     *         supplied in the constructor for this container or -1 if there is
     *         no such edge.
     */
    public int getEdge(int start, int end)
        {
        int edgeIndex = -1;

        // Get edge from array
        Edge edge = _getEdge(start, end);
        if (edge != null)
            edgeIndex = _getIntValue(edge, _edges);

        return edgeIndex;
        }

    /**
     * This method provides a count of the number of edges between the supplied
     * vertex and other vertices in the IPointset supplied in the constructor.
     * This method is equivilant to invoking countEdges(index, false);
     * 
     * @param index
     *            The index of the vertex.
     * @return The number of edges between the supplied vertex and the
     *         IPointSet.
     */
    public int countEdges(int index)
        {
        return countEdges(index, false);
        }

    /**
     * This method provides a count of the number of edges between the supplied
     * vertex and other vertices in the IPointset supplied in the constructor.
     * the caller also has the option of whether or not to allows vertices to be
     * connected to themselves.
     * 
     * @param index
     *            The index of the vertex.
     * @param self
     *            If true, then this vertex will be reported as a vertex
     *            connected to itself.
     * @return The number of edges between the supplied vertex and the
     *         IPointSet.
     */
    public int countEdges(int index, boolean self)
        {
        // Keys are neighbour vertex indices. Several edges to the same neighbour count once.
        Hashtable connectedVertices = _getConnectedVertices(index);

        // If the index is connected to itself, remove those connections
        if (!self)
            {
            Integer key = new Integer(index);
            // A self-loop stores the vertex itself as a key, and it is dropped unless self is
            // true.
            if (connectedVertices.containsKey(key))
                connectedVertices.remove(key);
            }

        // Now return the accurate count
        return connectedVertices.size();
        }

    /**
     * This method returns an array containing the indecies of the set of
     * vertices in the IPointSet provided in the constructor that share an edge
     * with the supplied vertex index. A vertex that is connected to itself will
     * not be included in the array of indecies.
     * 
     * @param index
     *            The index of the vertex in the IPointSet provided in the
     *            constructor for this class.
     */
    public int[] getConnectedPoints(int index) throws IllegalArgumentException
        {
        return getConnectedPoints(index, false);
        }

    /**
     * This method returns an array containing the indecies of the set of
     * vertices in the IPointSet provided in the constructor that share an edge
     * with the supplied vertex index. The caller has the option of including a
     * vertex in the returned connected vertices if that vertex is connected to
     * itself.
     * 
     * @param index
     *            The index of the vertex in the IPointSet provided in the
     *            constructor for this class.
     * @param self
     *            If true, then this vertex will be reported as a vertex
     *            connected to itself if it is so connected.
     * @return AN array of integer values containing the indecies in the
     *         IPointSet that is the set of vertices.
     */
    /*
     * This method returns an array of vertices connected to the supplied
     * vertex. If no vertices are connected to the supplied vertex, then a null
     * object is returned.
     */
    public int[] getConnectedPoints(int index, boolean self)
            throws IllegalArgumentException
        {
        int[] connections = null;

        // Throws IllegalArgumentException when the index is outside the vertex set.
        Hashtable connectedVertices = _getConnectedVertices(index);

        // If the index is connected to itself, remove that connection
        if (!self)
            {
            Integer key = new Integer(index);
            if (connectedVertices.containsKey(key))
                connectedVertices.remove(key);
            }
        // If there are connections, return them
        if (connectedVertices.size() > 0)
            {
            int i = 0;
            connections = new int[connectedVertices.size()];
            // Hashtable key order is unspecified, so the order of the returned indices is not
            // stable.
            Enumeration keys = connectedVertices.keys();
            while (keys.hasMoreElements())
                {
                Integer ix = (Integer) keys.nextElement();
                connections[i] = ix.intValue();
                i++;
                }
            }
        // null, not an empty array, is returned when there are no connections.
        return connections;
        }

    /*
     * Returns true if the two indeces supplied correspond to two veticies in
     * the vertex set with an line jioning them in the set of edges associated
     * with this set or false if there is no edge connecting the two vertices.
     * Note that it is not required that one traverse the edge in a
     * prescribed/directed manner, thus this method is equivilant to invoking
     * areConnected(index1, index2, false).
     * 
     * @param index1 The index of one vertex in the points set supplied in the
     * constructor for this container.
     * 
     * @param index2 The index of another vertex that may or may not be
     * connected to index1.
     */
    @Override
    public boolean areConnected(int index1, int index2)
        {
        // Undirected: an edge stored in either direction counts.
        return areConnected(index1, index2, false);
        }

    /**
     * Returns true if the two indeces supplied correspond to two veticies in
     * the vertex set with an line jioning them in the set of edges associated
     * with this set or false if there is no edge connecting the two vertices.
     * If the third argument, directional is set to true, then Edge (ba) is
     * distinct from from edge (ab), that is - we will take the "start" vertex
     * to be the "head" of the edge, rather than the a "free" vertex.
     * 
     * @param index1
     *            The index of one vertex in the points set supplied in the
     *            constructor for this container.
     * @param index2
     *            The index of another vertex that may or may not be connected
     *            to index1.
     * @param directional
     *            Indicates whether the edge(s) should be directional or not.
     *            True=directional, false=undirectional.
     */
    public boolean areConnected(int index1, int index2, boolean directional)
        {
        _validateTwoPointIndices(index1, index2);

        boolean connected = false;
        if (directional)
            {
            if (_getEdge(index1, index2) != null)
                connected = true;
            }
        else
            {
            // Two linear scans, one for each direction.
            if (_getEdge(index1, index2) != null
                    || _getEdge(index2, index1) != null)
                connected = true;
            }
        return connected;
        }

    /**
     * This method defines an edge connecting the two vertices defined by the
     * supplied indecies. This method is identical to addEdge(index1, index2).
     */
    @Override
    public void connect(int index1, int index2)
        {
        addEdge(index1, index2);
        }

    /**
     * Disconnects two vertices joined by an edge relative to the supplied
     * vertex indecies.
     * 
     * @param index1
     *            The index of one vertex.
     * @param index2
     *            The index of another vertex.
     */
    public void disconnect(int index1, int index2)
        {
        // Only the edge stored in this exact direction is removed. The reverse edge, if any,
        // stays.
        Edge edge = _getEdge(index1, index2);
        if (edge == null)
            throw new IllegalArgumentException("Invalid Vertex at either "
                    + index1 + " or " + index2);
        // Looked up before removal, because removing the edge loses its number.
        Integer edgeNumber = (Integer) _edges.get(edge);
        _edges.remove(edge);
        _edgeNumbers.remove(edgeNumber);
        }

    /**
     * Verifies that the supplied vertex index is valid.
     * 
     * @param index
     *            The index of the vertex to check.
     */
    @Override
    public boolean validPointIndex(int index)
        {
        boolean valid = true;
        // The range comes from the vertex set's current size, not from the edges.
        if (index < 0 || index >= _vertices.size())
            valid = false;
        return valid;
        }

    /**
     * Provides a simple string representation of the data structure. This
     * method presents the object information as edge endpoint indicies.
     */
    @Override
    public String toString()
        {
        StringBuffer buffer = new StringBuffer();
        // Edges print in Hashtable order with their numbers, not in number order.
        Enumeration allEdges = _edges.keys();

        Edge edge = null;
        while (allEdges.hasMoreElements())
            {
            edge = (Edge) allEdges.nextElement();
            buffer.append(" # " + _getIntValue(edge, _edges) + " "
                    + edge.getStart() + ":" + edge.getEnd());
            }
        return buffer.toString();
        }

    /**
     * Set the point set and optionally get rid of the edges.
     * 
     * @param vertices
     *            the new vertex set
     * @param reset
     *            if true, existing edges are discarded
     */
    public void setPoints(IPointSet vertices, boolean reset)
        {
        if (vertices == null)
            throw new IllegalArgumentException(
                    "Edge vertices may not be null.");
        _vertices = vertices;

        // When reset is false, existing edges are kept even if they refer to indices beyond the
        // new vertex set.
        if (reset)
            {
            // New tables also restart nothing: _nextEdgeNumber is left as it was.
            _edges = new Hashtable<Edge, Integer>();
            _edgeNumbers = new Hashtable<Integer, Edge>();
            }
        }

    /**
     * Set the point set and resize the lookup tables to the size specified.
     * 
     * @param vertices
     *            the new vertex set
     * @param size
     *            the expected number of edges
     */
    public void setPoints(IPointSet vertices, int size)
        {
        // Set points to new set
        this.setPoints(vertices, false);

        // Replace the lookup tables with ones of the requested size
        _edges = new Hashtable<Edge, Integer>(size);
        // Both tables are replaced, so the existing edges are always discarded here. size only
        // sets the initial capacity.
        _edgeNumbers = new Hashtable<Integer, Edge>(size);
        }

    /* Private Methods */

    /**
     * getEdge(int start, int end) but we have not checked that the vertex and
     * its connection exist
     * 
     * @param start
     * @param end
     * @return the matching edge or null
     */
    private Edge _getEdge(int start, int end)
        {
        Edge edge = null;

        // A linear scan over all edges that matches start and end exactly. Each call costs time
        // proportional to the edge count.
        Enumeration allEdges = _edges.keys();
        while (allEdges.hasMoreElements())
            {
            Edge anEdge = (Edge) allEdges.nextElement();
            if (anEdge.getStart() == start && anEdge.getEnd() == end)
                {
                edge = anEdge;
                break;
                }
            }
        return edge;
        }

    /**
     * Returns the set of edges and their associated vertices for a supplied
     * vertices in this data structure. In other words, this method returns all
     * the vertices that are attached to the supplied vertex.
     * 
     * @param index
     *            The index of the vertex in the IPointSet provided in the
     *            constructor for this class.
     * 
     * @return A Hashtable of Integer keys corresponding to the vertices in this
     *         structure connected to the specified vertex and Edge values.
     */
    private Hashtable _getConnectedVertices(int index)
        {
        if (!validPointIndex(index))
            throw new IllegalArgumentException("Invalid vertices index: "
                    + index);

        // Build a hashtable of the edges connected to the supplied vertex
        Hashtable connectedVertices = new Hashtable();
        Enumeration edges = _edges.keys();
        Edge edge = null;
        while (edges.hasMoreElements())
            {
            edge = (Edge) edges.nextElement();
            // A self-loop has start equal to end, so it is stored once under its own index.
            int start = edge.getStart();
            int end = edge.getEnd();
            // If this edge is attached the the supplied vertex, then add it
            if (start == index)
                connectedVertices.put(new Integer(end), edge);
            if (end == index)
                connectedVertices.put(new Integer(start), edge);
            }

        return connectedVertices;
        }

    /**
     * Get an integer from a hashtable or -1 if it doesn't exist
     * 
     * @param key
     * @param hash
     * @return the value or -1
     */
    private int _getIntValue(Object key, Hashtable hash)
        {
        int intValue = -1;
        try
            {
            Integer value = (Integer) hash.get(key);
            // A missing key makes value null, and the resulting exception is caught, so -1 is
            // returned.
            intValue = value.intValue();
            }
        catch (Exception e)
            {
            }
        return intValue;
        }
    }
