package edu.ucla.loni.ccb.shape.geometry.measurements;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.UndefinedShapeException;
import edu.ucla.loni.ccb.shape.geometry.CoordinateDimensionArray;
import edu.ucla.loni.ccb.shape.geometry.Geometry;
import edu.ucla.loni.ccb.shape.geometry.IEdgeSet;
import edu.ucla.loni.ccb.shape.geometry.IFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IPoint;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.geometry.PointND;
import edu.ucla.loni.ccb.shape.math.ArithmeticAverage;
import edu.ucla.loni.ccb.shape.math.VectorMath;

/** Utility class for measurement opterations that involve one or more
Geometry objects.
 */
public class GeometryMeasurements
{
	/** Computes the Euler characteristic of the polyhedral object that is the 
	subject of the specified <code>Shape</code>.
	@return	The Euler characteristic.
	@see #getEulerCharacteristicNumbers(IFaceSet)
	 */
	public static int getEulerCharacteristic(Shape shape)
	{	IFaceSet faces = shape.getFaces();
		// Takes faces only, so vertices used by no face are not counted in V.
		return getEulerCharacteristic(faces);
	}
	
	/** Computes the Euler characteristic of the polyhedral object that is
	described by the specified faces.
	@return	The Euler characteristic.
	@see #getEulerCharacteristicNumbers(IFaceSet)
	 */
	public static int getEulerCharacteristic(IFaceSet faces)
	{	int[] eulerNumbers = getEulerCharacteristicNumbers(faces);
		// Euler characteristic V - E + F; a closed tetrahedron gives 4 - 6 + 4 = 2.
		int eulerNumber = eulerNumbers[0] - eulerNumbers[1] + eulerNumbers[2];
		return eulerNumber;
	}
	
	/** Computes the three numbers that are combined to produce the 
	Euler characteristic:  the number of vertices in the polyhedral object,
	the number of (undirected) edges; and the number of faces.
	@param	shape	The <code>Shape</code> object that is the subject
instance of the calculation.
	@return	An array with three entries:  the first containing the
number of vertices (V); the second containing the number of undirected edges
(E); and the third containing the number of faces (F).
	@see #getEulerCharacteristic(IFaceSet)
	 */
	public static int[] getEulerCharacteristicNumbers(Shape shape)
	{	return getEulerCharacteristicNumbers(shape.getFaces());
	}
	
	/** Computes the numbers V, E, and F that are combined to produce the 
	Euler characteristic:  the number of vertices in the polyhedral object,
	the number of (undirected) edges; and the number of faces.
	@param	faces	The faces that define the polyhedral object whose numbers
are to be calculated.
	@return	An array with three entries:  the first containing the
number of vertices (V); the second containing the number of undirected edges
(E); and the third containing the number of faces (F).
	@see #getEulerCharacteristic(IFaceSet)
	 */
	public static int[] getEulerCharacteristicNumbers(IFaceSet faces)
	{	if (faces == null) throw new IllegalArgumentException(
			"No faces found.");
		// The null and empty checks come first so an empty face set fails loudly instead of giving
		// V = E = F = 0.
		int numFaces = faces.size();
		if (numFaces == 0) throw new IllegalArgumentException(
			"No faces defined.");
		// Each edge is counted once whatever its direction, so two faces sharing an edge add one
		// to E, not two.
		int numEdges = faces.getEdges().countUndirectedEdges();
		// V counts the points reached through the edge set, not the shape's whole vertex list.
		int numVertices = faces.getEdges().getPoints().size();
		int[] eulerNumbers = new int[] { numVertices, numEdges, faces.size() };
		return eulerNumbers;
	}
	
	/** Determines if the grid geometries of the specified array of
<code>Shape</code> objects are equivalent.
@param shapes	The <code>Shape</code>s whose geometries are to be determined
to be equivalent. 
@return <code>true</code> if the geometries are equivalent, <code>false</code>
if they are not.
@see #haveEquivalentGeometry(Geometry[])
@see edu.ucla.loni.ccb.shape.geometry.Geometry
 */
public static boolean	equivalentGridGeometry(Shape[] shapes)
{	Geometry[]	geometries = new Geometry[shapes.length];
	// Every element of shapes must be non-null; a null entry throws NullPointerException.
	for (int i=0;i<shapes.length;i++)
		geometries[i] = shapes[i].getGeometry();
	return haveEquivalentGeometry(geometries);
}

/** Determines if the grid geometries of the specified array of
<code>Geometry</code> objects are equivalent.<p>
@param geometries	The <code>Geometry</code>s to be determined to be 
equivalent.
@return <code>true</code> if the geometries are equivalent, <code>false</code>
if they are not.
@see #equivalentGridGeometry(Shape[])
@see edu.ucla.loni.ccb.shape.geometry.Geometry
 */
public static boolean	haveEquivalentGeometry(Geometry[] geometries)
{	Geometry	referenceGeometry = geometries[0];
	//	first, check dimensionality
	for (int i=0;i<geometries.length;i++)
		if (geometries[i].getDimensions() != referenceGeometry.getDimensions())
			return false;
	//	second, check equality of per-dimension counts
	{	int[] refCounts = referenceGeometry.getCounts();
		// Index 0 is compared with itself; harmless, and it keeps the loop simple. An empty array
		// fails at geometries[0] above.
		for (int i=0;i<geometries.length;i++)
		{	int[] counts = geometries[i].getCounts();
			// Dimensions already match, so counts has at least refCounts.length entries here.
			for (int dim=0;dim<refCounts.length;dim++)
				if (counts[dim] != refCounts[dim]) return false;
		}
	}
	return true;
}

	
	/** Computes the centroid (mean) of the specified <code>Shape</code>'s
	set of points.
	@param shape	The subject of the calculation whose centroid is to be
computed.
	@return The centroid of the points.
	@throws UndefinedShapeException If the subject <code>Shape</code> has
no points.
	 */
	public static IPoint computeCentroid(Shape shape)
		throws UndefinedShapeException
	{	IPointSet points = shape.getVertices();
		// The empty check is repeated here so the error names the shape by id instead of the
		// generic message of the array overload.
		if (points.size() < 1) throw new UndefinedShapeException(
			"Shape " + shape.getId() + " has no points.");
		CoordinateDimensionArray cda = points.getCoordinateArray();
		return computeCentroid(cda);
	}
	
	/** Computes the centroid (mean) of the specified array of
	coordinates.
	@param dimensionArray	The set of points whose centroid is to be computed.
Each point is represented by a column in this array.
	@return The centroid of the points.
	@throws IllegalArgumentException If the
<code>CoordinateDimensionArray</code> is empty.
	 */
	public static IPoint computeCentroid(CoordinateDimensionArray dimensionArray)
		throws IllegalArgumentException
	{	if (dimensionArray.size() < 1) throw new IllegalArgumentException(
			"CoordinateDimensionArray has no points.");
		// The array is dimension-major: coordinates[dim][point], so each row is one axis.
		float[][] coordinates = dimensionArray.getAsDimArray();
		float[] centroid = new float[coordinates.length];
		ArithmeticAverage averager = new ArithmeticAverage();
		// Each axis is averaged on its own; points (0,0), (2,4) give centroid (1,2).
		for (int dim=0;dim<coordinates.length;dim++)
			centroid[dim] = averager.average(coordinates[dim]);
		return new PointND(centroid);
	}
	
	/** Determines if the specified <code>Shape</code> is a polyline.
	@return <code>true</code> if the shape is a polyline; <code>false</code> 
otherwise.
	 */
	public static boolean	isPolyline(Shape shape)
	{	IEdgeSet edges = shape.getEdges();
		IPointSet vertices = edges.getPoints();
		// A single vertex counts as a polyline; with no vertices the index checks below are
		// reached.
		if (vertices.size() == 1) return true;
		// The two end vertices must each be joined to their neighbour in index order.
		if (!edges.areConnected(0,1)) return false;
		if (!edges.areConnected(vertices.size()-2,vertices.size()-1)) return false;
		// Every interior vertex needs exactly two edges, so a branch or a gap rejects the shape.
		for (int i=1;i<vertices.size()-1;i++)
			if (edges.countEdges(i) != 2) return false;
		return true;
	}
	
	/** Determines if the specified <code>Shape</code> is a surface.
	@return <code>true</code> if the shape is a surface; <code>false</code> 
otherwise.
	 */
	public static boolean	isSurface(Shape shape)
	{	Geometry geometry = shape.getGeometry();
		// Geometry of fewer than two dimensions cannot be a surface, so the edge checks are
		// skipped.
		if (geometry.getDimensions() < 2) return false;
		IEdgeSet edges = shape.getEdges();
		IPointSet vertices = edges.getPoints();
		// A vertex fails if it has fewer than two edges or an edge to itself.
		for (int i=0;i<vertices.size();i++)
			if (	(edges.countEdges(i) < 2) ||
					(edges.areConnected(i,i)) ) return false;
		return true;
	}
	
	/** Computes evenly spaced parameter values along the total arc length
	of the polyline through the specified points, starting at 0.
	@param points	The vertices of the polyline.
	@param numParameterValues	Number of parameter values to return.
	@return An array of float values.
	 */
	public	static float[]	getCumulativeLengthParametrization(
		IPointSet points,
		int numParameterValues )
	{	CoordinateDimensionArray coords = points.getCoordinateArray();
		return getCumulativeLengthParametrization(coords,numParameterValues);
	}
	
	public	static float[]	getCumulativeLengthParametrization(
		CoordinateDimensionArray cda,
		int numParameterValues )
	{	//	calculate arc lengths between original vertices
		int numOriginalVertices = cda.size();
		float[] cumulativeArcLength = new float[numOriginalVertices];
		float	cumulativeLength = 0;
		cumulativeArcLength[0] = 0.0f;
		// Running sum of segment lengths; points 0, 3, 7 on a line give 0, 3, 7.
		for (int i=1;i<numOriginalVertices;i++)
		{	float lineLength = EuclideanDistance(cda,i-1,i);
			cumulativeLength += lineLength;
			cumulativeArcLength[i] = cumulativeLength;
		}
		//	now, divide the total arc length into evenly spaced parameter values
		float arcLengthPerNewVertex = cumulativeLength/(numParameterValues-1);
		float[] new_values = new float[numParameterValues];
		float arcLength = 0.0f;		//	current arc length along original
		// Values go 0, 2.5, 5, 7.5, 10; float accumulation can make the last one differ slightly
		// from the total.
		for (int newIndex=0;newIndex<numParameterValues;newIndex++)
		{	new_values[newIndex] = arcLength;
			arcLength += arcLengthPerNewVertex;
		}
		return new_values;
	}
	
	/**	Calculates the cumulative length at each point of a polyline or
	polysurface.
	@param	points	The set of vertex positions.
	 */
	public static float[] getCumulativeLengthParametrization( IPointSet points )
	{	CoordinateDimensionArray cda = points.getCoordinateArray();
		return getCumulativeLengthParametrization(cda);
	}
	
	/**	Calculates the cumulative length at each point of a polyline or
	polysurface.
	@param	cda	The set of vertex positions.
	 */
	public static float[] getCumulativeLengthParametrization( CoordinateDimensionArray cda )
	{	cda.getAsDimArray();
	
		//	calculate arc lengths between original vertices
		int numOriginalVertices = cda.size();
		// cda.size() must be at least 1 or writing index 0 throws.
		float[] cumulativeArcLength = new float[numOriginalVertices];
		float	cumulativeLength = 0;
		cumulativeArcLength[0] = 0.0f;
		for (int i=1;i<numOriginalVertices;i++)
		{	float lineLength = EuclideanDistance(cda,i-1,i);
			cumulativeLength += lineLength;
			cumulativeArcLength[i] = cumulativeLength;
		}
		return cumulativeArcLength;
	}
	
	/** Calculates the Euclidean distance between a specified pair of
	points in a <code>CoordinateDimensionArray</code>.
	@param cda	Source for the points.
	@param index0	Index of the first point in <code>cda</code>.
	@param index1	Index of the second point in <code>cda</code>.
	@return	The Euclidean distance between the two points.
	 */
	public	static float	EuclideanDistance(
		CoordinateDimensionArray cda, int index0, int index1 )
	{	float[] v0 = _point(cda,index0);
		float[] v1 = _point(cda,index1);
		return VectorMath.magnitude(VectorMath.difference(v1,v0));
	}
	
     /**
     Calculate the cumulative arc length at each point in a CoordinateDimensionArray,
     starting from the first point.
     
     @param cda CoordinateDimensionArray holding the points
     
     @return an array of floats having the arc length from the first point to each point.
     */
    public float[] arcLength( CoordinateDimensionArray  cda )
    {
           // Same cumulative sum as the static overload, but an instance method, so an object is
           // needed to call it.
           int numOriginalVertices = cda.size();
           float[] cumulativeArcLength = new float[numOriginalVertices];
           float	cumulativeLength = 0;
           cumulativeArcLength[0] = 0.0f;
           for (int i=1;i<numOriginalVertices;i++)
           {	float lineLength = EuclideanDistance(cda,i-1,i);
                   cumulativeLength += lineLength;
                   cumulativeArcLength[i] = cumulativeLength;
           }
           return cumulativeArcLength;
     }
	
	/** Creates a point from the coordinates at a specified index of a
	CoordinateDimensionArray.
	 */
	public static float[] _point( CoordinateDimensionArray cda, int index )
	{	float[][] coords = cda.getAsDimArray();
		// Copies one column of the dimension-major array into a point of numDimensions entries.
		int numDimensions = coords.length;
		float[] v0 = new float[numDimensions];
		for (int i=0;i<numDimensions;i++)
			v0[i] = coords[i][index];
		return v0;
	}
}
