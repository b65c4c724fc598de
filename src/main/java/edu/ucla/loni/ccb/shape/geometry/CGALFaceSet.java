package edu.ucla.loni.ccb.shape.geometry;

import edu.ucla.loni.ccb.shape.ShapeComponent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A face set built from the vertex indices of its faces, with the edges and the adjacency of
 * faces, edges and points derived from them. Each edge is stored once, in the direction of the
 * face that first holds it.
 */
public class CGALFaceSet extends ShapeComponent implements IFaceSet
    {
    private IPointSet _points;
    /**
     * The caller's array is kept as given, not copied.
     */
    private int[][] _faceVertices;
    /**
     * Entry [f][i] is the edge from vertex i to vertex i+1 of face f, wrapping at the end.
     */
    private int[][] _faceEdges;
    /** The start and end point of each edge. */
    private ArrayList _edgeVertices = new ArrayList();
    /** Maps each directed pair of points that follow each other in a face to its edge. */
    private HashMap _halfEdges = new HashMap();
    /**
     * The faces each point lies in, without duplicates, indexed by point.
     */
    private ArrayList[] _pointFaces;
    /**
     * The edges each point lies on. An edge that starts and ends at the same point is listed once.
     */
    private ArrayList[] _pointEdges;
    private CGALEdgeSet _edges;

    public CGALFaceSet(IPointSet points, int[][] faceVertexIndices)
        {
        _points = points;
        _faceVertices = faceVertexIndices;
        // The adjacency arrays cover the largest index any face uses, even past points.size().
        // With 10 points and a face using 12, there are 13 slots.
        int numPoints = points.size();
        for (int f = 0; f < faceVertexIndices.length; f++)
            for (int i = 0; i < faceVertexIndices[f].length; i++)
                numPoints = Math.max(numPoints, faceVertexIndices[f][i] + 1);
        _pointFaces = new ArrayList[numPoints];
        _pointEdges = new ArrayList[numPoints];
        for (int p = 0; p < numPoints; p++)
            {
            _pointFaces[p] = new ArrayList();
            _pointEdges[p] = new ArrayList();
            }
        _faceEdges = new int[faceVertexIndices.length][];
        for (int f = 0; f < faceVertexIndices.length; f++)
            {
            int[] vertices = faceVertexIndices[f];
            _faceEdges[f] = new int[vertices.length];
            for (int i = 0; i < vertices.length; i++)
                {
                int start = vertices[i];
                // This wraps to the first vertex, so face {4,7,9} gives edges 4-7, 7-9 and 9-4.
                int end = vertices[(i + 1) % vertices.length];
                // The lookup tries both directions, so a neighbour face running the other way
                // reuses the same edge index.
                int edge = getEdge(start, end);
                if (edge < 0)
                    {
                    edge = _edgeVertices.size();
                    _edgeVertices.add(new int[] { start, end });
                    _pointEdges[start].add(Integer.valueOf(edge));
                    if (end != start)
                        _pointEdges[end].add(Integer.valueOf(edge));
                    }
                // Each directed pair is recorded even for an existing edge, which lets
                // areConnected with directional true tell the orders apart.
                _halfEdges.put(_key(start, end), Integer.valueOf(edge));
                _faceEdges[f][i] = edge;
                // Every vertex of a face is the start of one of its edges, so each vertex gets the
                // face. The check stops duplicates when a face repeats a vertex.
                if (!_pointFaces[start].contains(Integer.valueOf(f)))
                    _pointFaces[start].add(Integer.valueOf(f));
                }
            }
        }

    public int size()
        {
        return _faceVertices.length;
        }

    public int[] getVertexIndices(int face)
        {
        // This returns a copy so callers cannot change the stored face.
        return _faceVertices[face].clone();
        }

    public int[] getEdgeIndices(int face)
        {
        return _faceEdges[face].clone();
        }

    public int[] getFaceIndices(int vertex)
        {
        // This checks against _points.size(), so vertices that faces use beyond the point set are
        // rejected, although they have adjacency slots.
        if (!validPointIndex(vertex))
            throw new IllegalArgumentException("Invalid vertex index " + vertex);
        return orderAroundVertex(vertex, _list(_pointFaces, vertex), this);
        }

    public IEdgeSet getEdges()
        {
        // The edge set is built once and reused. Later setPoints calls do not rebuild it.
        if (_edges == null)
            _edges = new CGALEdgeSet(_points, this);
        return _edges;
        }

    public IPointSet getPoints()
        {
        return _points;
        }

    public void setPoints(IPointSet points)
        {
        // This replaces only the point reference. The edges and adjacency from construction stay
        // as they are.
        _points = points;
        }

    /**
     * @return the indices of the edges at the point.
     */
    public int[] getEdges(int pointIndex)
        {
        // An index outside the adjacency arrays gives an empty array, not an exception.
        return _toArray(_list(_pointEdges, pointIndex));
        }

    /**
     * @return the index of the edge joining the two points in either direction, or -1.
     */
    public int getEdge(int start, int end)
        {
        Integer edge = (Integer) _halfEdges.get(_key(start, end));
        if (edge == null)
            edge = (Integer) _halfEdges.get(_key(end, start));
        return (edge == null) ? -1 : edge.intValue();
        }

    public boolean areConnected(int index1, int index2)
        {
        return getEdge(index1, index2) >= 0;
        }

    /**
     * @param directional
     *            if true, index2 must follow index1 in a face.
     */
    public boolean areConnected(int index1, int index2, boolean directional)
        {
        if (directional)
            return _halfEdges.containsKey(_key(index1, index2));
        return areConnected(index1, index2);
        }

    public int countEdges()
        {
        return _edgeVertices.size();
        }

    public int countUndirectedEdges()
        {
        // This equals countEdges because each edge is stored once, whatever its direction.
        return _edgeVertices.size();
        }

    public int countEdges(int pointIndex)
        {
        return _list(_pointEdges, pointIndex).size();
        }

    public int[] getEdgeVertices(int edgeIndex)
        {
        return ((int[]) _edgeVertices.get(edgeIndex)).clone();
        }

    /**
     * @return the points joined to the point by an edge, or null if there are none.
     */
    public int[] getConnectedPoints(int pointIndex)
        {
        int[] edges = getEdges(pointIndex);
        if (edges.length == 0)
            return null;
        int[] points = new int[edges.length];
        for (int i = 0; i < edges.length; i++)
            {
            int[] ends = (int[]) _edgeVertices.get(edges[i]);
            // For an edge from a point to itself, both ends match and the point itself is
            // returned.
            points[i] = (ends[0] == pointIndex) ? ends[1] : ends[0];
            }
        return points;
        }

    public boolean validPointIndex(int index)
        {
        return index >= 0 && index < _points.size();
        }

    /**
     * Orders the faces that hold a point so that each shares an edge through the point with the
     * next, starting at a boundary face where there is one.
     * 
     * @return the ordered face indices, or null if there are none.
     */
    static int[] orderAroundVertex(int vertex, ArrayList faces, IFaceSet faceSet)
        {
        if (faces.isEmpty())
            return null;
        int n = faces.size();
        int[] before = new int[n];
        int[] after = new int[n];
        for (int i = 0; i < n; i++)
            {
            int[] v = faceSet.getVertexIndices(((Integer) faces.get(i)).intValue());
            for (int j = 0; j < v.length; j++)
                if (v[j] == vertex)
                    {
                    // Adding v.length keeps the index non-negative. With j = 0 and 3 vertices,
                    // "before" is v[2].
                    before[i] = v[(j + v.length - 1) % v.length];
                    after[i] = v[(j + 1) % v.length];
                    break;
                    }
            }
        // A face whose "before" edge no other face holds starts an open fan.
        int first = 0;
        // A first of 0 also means "none found yet". With no boundary face, as in a closed fan, the
        // walk starts at face 0.
        for (int i = 0; i < n && first == 0; i++)
            {
            boolean shared = false;
            for (int k = 0; k < n; k++)
                if (k != i && (after[k] == before[i] || before[k] == before[i]))
                    shared = true;
            if (!shared)
                first = i;
            }
        boolean[] used = new boolean[n];
        int[] ordered = new int[n];
        int current = first;
        for (int count = 0; count < n; count++)
            {
            used[current] = true;
            ordered[count] = ((Integer) faces.get(current)).intValue();
            int link = after[current];
            int next = -1;
            // The next face is an unused one that shares the edge from the vertex to link, in
            // either orientation.
            for (int k = 0; k < n && next < 0; k++)
                if (!used[k] && (before[k] == link || after[k] == link))
                    next = k;
            if (next >= 0 && before[next] != link)
                {
                // A face of the other orientation: walk on through its other edge.
                after[next] = before[next];
                }
            // If no unused face touches link, any unused face is taken, so all n faces always
            // appear in the result.
            for (int k = 0; k < n && next < 0; k++)
                if (!used[k])
                    next = k;
            current = next;
            }
        return ordered;
        }

    private static ArrayList _list(ArrayList[] lists, int index)
        {
        // An out-of-range index gets a fresh empty list. Anything added to it is lost.
        return (index >= 0 && index < lists.length) ? lists[index] : new ArrayList();
        }

    private static int[] _toArray(ArrayList integers)
        {
        int[] values = new int[integers.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = ((Integer) integers.get(i)).intValue();
        return values;
        }

    private static Long _key(int start, int end)
        {
        // start fills the high 32 bits and end the low 32. The mask stops a negative end from
        // filling the high bits. For example, (1, 2) becomes 0x0000000100000002.
        return Long.valueOf(((long) start << 32) | (end & 0xffffffffL));
        }
    }
