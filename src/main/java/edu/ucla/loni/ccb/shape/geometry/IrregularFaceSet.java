/*
 * Keeps faces as two parallel lists, one of vertex-index arrays and one of edge-index arrays,
 * while the edges themselves live in a separate IEdgeSet. A face's index is its position in both
 * lists. Finding the faces at a vertex scans every face, then orders them with
 * CGALFaceSet.orderAroundVertex.
 */
package edu.ucla.loni.ccb.shape.geometry;

import edu.ucla.loni.ccb.shape.ShapeComponent;

import java.util.ArrayList;

/**
 * Polygons of any number of vertices over an edge set. Faces are added through
 * GeometryUtility.addVertexPolygonFace.
 */
public class IrregularFaceSet extends ShapeComponent implements IFaceSet
    {
    private IEdgeSet _edges;
    private ArrayList _faceVertices;
    private ArrayList _faceEdges;

    public IrregularFaceSet(IEdgeSet edges)
        {
        this(edges, 10);
        }

    public IrregularFaceSet(IEdgeSet edges, int capacity)
        {
        _edges = edges;
        _faceVertices = new ArrayList(capacity);
        _faceEdges = new ArrayList(capacity);
        }

    /**
     * Adds a face whose edges the caller has already added to the edge set.
     * 
     * @return the index of the new face.
     */
    public int addFace(int[] vertexIndices, int[] edgeIndices)
        {
        // Both arrays are copied, so the caller's later changes do not alter the face.
        _faceVertices.add(vertexIndices.clone());
        _faceEdges.add(edgeIndices.clone());
        return _faceVertices.size() - 1;
        }

    public int size()
        {
        return _faceVertices.size();
        }

    public int[] getVertexIndices(int face)
        {
        return ((int[]) _faceVertices.get(face)).clone();
        }

    public int[] getEdgeIndices(int face)
        {
        return ((int[]) _faceEdges.get(face)).clone();
        }

    public int[] getFaceIndices(int vertex)
        {
        // A vertex is judged valid by the edge set's points, not by the faces.
        if (!_edges.validPointIndex(vertex))
            throw new IllegalArgumentException("Invalid vertex index " + vertex);
        ArrayList faces = new ArrayList();
        for (int f = 0; f < _faceVertices.size(); f++)
            {
            int[] vertices = (int[]) _faceVertices.get(f);
            for (int i = 0; i < vertices.length; i++)
                if (vertices[i] == vertex)
                    {
                    faces.add(Integer.valueOf(f));
                    // The break lists a face once even if the vertex appears in it twice.
                    break;
                    }
            }
        // Gives null when no face holds the vertex.
        return CGALFaceSet.orderAroundVertex(vertex, faces, this);
        }

    public IEdgeSet getEdges()
        {
        return _edges;
        }
    }
