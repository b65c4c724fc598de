package edu.ucla.loni.ccb.shape.geometry.measurements;

import edu.ucla.loni.ccb.shape.geometry.InappropriateGeometryException;
import edu.ucla.loni.ccb.shape.geometry.IndeterminateGeometryException;
import edu.ucla.loni.ccb.shape.geometry.Point3D;
import edu.ucla.loni.ccb.shape.geometry.util.GeometryUtility;
import edu.ucla.loni.ccb.shape.math.VectorMath;

/** Class for calculating intersections of shapes.
 */
public class Intersections 
{
	/** Determines the intersection of a line with a 3D polygon that is planar.
@param point0	First point on the line.
@param point1	Second point on the line.
@param vertices	Vertices of the polygon.
@return	A 3D point object that is the intersection of the line defined by
the two passed points and the polygon.  <code>null</code> is returned if the
line's intersection with the plane extended from the polygon is not within
the shape described by the polygon.  
@throws IndeterminateGeometryException
@throws InappropriateGeometryException
	 */
	public static Point3D lineWithPolygon(
			Point3D point0, Point3D point1, Point3D[] vertices )
		throws IndeterminateGeometryException, InappropriateGeometryException
	{	Point3D intersection = null;
	
		//	first, calculate the plane coefficients of the polygon.
		float[] planeCoefficients = null;	//	 A, B, C, D
		// Three vertices give the plane exactly; more vertices go to the overload taking the whole
		// dimension-major array.
		if (vertices.length == 3)
			planeCoefficients = GeometryUtility.planeCoefficients(
				vertices[0].getCoordinates(),
				vertices[1].getCoordinates(),
				vertices[2].getCoordinates() );
		else
		{	float[][] vertexCoordinates = new float[3][vertices.length];
			for (int vtx=0;vtx<vertices.length;vtx++)
			{	float[] coords = vertices[vtx].getCoordinates();
				// Only x, y and z are copied, so every vertex needs at least three coordinates.
				for (int dim=0;dim<3;dim++) vertexCoordinates[dim][vtx] = coords[dim];
			}
			planeCoefficients = GeometryUtility.planeCoefficients(vertexCoordinates);
		}

		//	second, calculate the intersection with the line and this plane
		intersection = lineWithPlane(point0,point1,planeCoefficients);
		
		//	third, verify if the intersection is within the polygon
		try
		{	if (!GeometryUtility.polygonContainsPoint(vertices,intersection))
				intersection = null;
		}
		catch (InappropriateGeometryException ige) { intersection = null; }
		
		return intersection;
	}
	
	/** Calculates the intersection of a line defined by two points and the
	plane defined by the specified coefficients.
	@param point0
	@param point1
	@param coeff	A(x) + B(y) + C(z) + D = 0
	@return	<code>null</code> if the plane is parallel to --but not containing--
			the line; otherwise, the point of intersection of the plane and the
			line.
	@throws IndeterminateGeometryException if the plane contains the line.	
	 */
	public static Point3D lineWithPlane( Point3D point0, Point3D point1, float[] coeff )
		throws IndeterminateGeometryException
	{	Point3D intersection = null;

		//	The plane is Ax + By + Cz + D = 0 and the line is p0 + line*t,
		//	with line = p1 - p0.
		//	t = -(A*p0.x + B*p0.y + C*p0.z + D) / dot(<A,B,C>, line)
		//	intersect = p0 + line*t
		float[] p0 = point0.getCoordinates();
		float[] line = VectorMath.difference(point1.getCoordinates(),point0.getCoordinates());
		// Dot of the plane normal with the line direction; zero means the line is parallel to the
		// plane.
		float denominator = coeff[0]*line[0] + coeff[1]*line[1] + coeff[2]*line[2];
		float numerator = -1.0f * (coeff[0]*p0[0] + coeff[1]*p0[1] + coeff[2]*p0[2] + coeff[3] );
		// Exact float comparison: nearly parallel lines go on and give a far-off point from a tiny
		// denominator.
		if (denominator == 0.0f)
		{	if (numerator != 0f) return intersection;
			//	else throw indeterminate
			throw new IndeterminateGeometryException("Polygon plane contains the line.");
		}
		// For p0 = (0,0,0), p1 = (0,0,2) and plane z - 1 = 0: t = 1/2, so the result is (0,0,1).
		float t = numerator/denominator;
		intersection = new Point3D(
			p0[0] + line[0]*t,
			p0[1] + line[1]*t,
			p0[2] + line[2]*t );
		return intersection;
	}
}
