package edu.ucla.loni.ccb.shape.geometry.measurements;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.geometry.IFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.geometry.util.GeometryUtility;
import edu.ucla.loni.ccb.shape.math.CalculationException;

/**
 * The unit normals at the vertices of a 3-D surface: the sum of the normals of the faces around
 * each vertex, each as long as its face is large, normalised. A vertex in no face gets a zero
 * vector.
 */
public class VertexNormals
{
	private Shape _shape;

	public VertexNormals(Shape shape)
	{	_shape = shape;
	}

	/**
	 * @return the normals laid out as [vertex][dimension].
	 */
	public float[][] normals() throws CalculationException
	{	IPointSet points = _shape.getVertices();
		// Checked before any work, since the loops below read exactly three coordinates per point.
		if (points.getPointDimensions() != 3) throw new CalculationException(
			"Vertex normals need 3-D points, not " + points.getPointDimensions() + "-D.");
		IFaceSet faces = _shape.getFaces();
		float[][] normals = new float[points.size()][3];
		for (int face=0;face<faces.size();face++)
		{	int[] vertices = faces.getVertexIndices(face);
			// Laid out as [dimension][vertex] for planeCoefficients, the reverse of getPoint's
			// layout.
			float[][] coords = new float[3][vertices.length];
			for (int i=0;i<vertices.length;i++)
			{	float[] p = points.getPoint(vertices[i]);
				for (int dim=0;dim<3;dim++) coords[dim][i] = p[dim];
			}
			float[] plane = GeometryUtility.planeCoefficients(coords);
			// Each vertex of the face gets the face's plane normal added, so a vertex in k faces
			// sums k normals.
			for (int i=0;i<vertices.length;i++)
				for (int dim=0;dim<3;dim++) normals[vertices[i]][dim] += plane[dim];
		}
		for (int v=0;v<normals.length;v++)
		{	float[] n = normals[v];
			float length = (float)Math.sqrt(n[0]*n[0] + n[1]*n[1] + n[2]*n[2]);
			// A vertex in no face keeps a zero sum; skipping it avoids dividing by zero.
			if (length > 0)
				for (int dim=0;dim<3;dim++) n[dim] /= length;
		}
		return normals;
	}
}
