package edu.ucla.loni.ccb.shape.geometry.measurements;

import edu.ucla.loni.ccb.shape.geometry.IFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.geometry.InappropriateGeometryException;
import edu.ucla.loni.ccb.shape.math.CalculationException;
import edu.ucla.loni.ccb.shape.math.VectorMath;

/** An implementation of <code>PointSetScalar</code> that calculates mean
curvature at the points of a triangulated surface mesh (every face has
three vertices).
 */
public class	MeanCurvature	implements	PointSetScalar
{
	/**	Area calculation method constants  */
	public	static	final	int	BARYCENTRIC_AREA = 0;
	public	static	final	int	VORONOI_AREA = 1;

	/**	Selected area calculation method to calculate approximated area for each
	each vertex, calculation of which is an operation required by this algorithm.
	The first option uses the barycentric subdivision to calculate an barycentric
	area for each vertex. The second option uses the Voronoi subdivision to 
	calculate an mixed area (area obtained from Voronoi or Barycentric areas) for
	each vertex.  
	 */
	private int	_areaCalMethod = BARYCENTRIC_AREA;
	
	/**	Faces with information about vertices. */
	private IFaceSet _faces;
	
	/**	Vertex points with information about faces. */
	private IPointSet _points;
	
	/**	Dimension for a vertex point. */
	private int _dimension;
	
	/**	Number of points in the set of faces. */
	private int _numberOfPoints;
	
	/**	Value used to represent infinity for points that are not internal points. */
	private float _infinity = Float.MAX_VALUE;
	
	/**	The flag that tells whether obtuse angle is detected in a triangle. */
	private boolean	_obtuseAngleExist = false;
	
	/** Constructs a <code>MeanCurvature</code> that calculates the mean
	curvature for the points of the set of faces contained by
	the <code>IFaceSet</code>.  The method used for area calculation is
	the BARYCENTRIC_AREA method.
	@param faceSet	The object that defines the surface for which mean curvatures
are to be calculated.
	 */
    public MeanCurvature( IFaceSet faceSet )
    	throws InappropriateGeometryException
    {
    	// Both constructors reject any face that is not a triangle, since the angle code below
    	// reads exactly three vertices per face.
    	if ( faceSet == null ) throw new InappropriateGeometryException(
    		"Face Set is null" );

    	_areaCalMethod = BARYCENTRIC_AREA;
    	
    	_faces = faceSet; 
    	// Points are taken through the edge set, so point indices here match the face vertex
    	// indices.
    	_points = _faces.getEdges().getPoints();	
    	_dimension = _points.getPointDimensions();
    	_numberOfPoints = _points.size();

    	//	check input set's validity.
    	int numFaces = _faces.size();
    	for (int i = 0; i < numFaces; i++)
    	{
    	    int numOfVertices = _faces.getVertexIndices(i).length;
    		if (numOfVertices != 3) throw new InappropriateGeometryException(
    				"Face " + i + " consists of" + numOfVertices + " vertices. " +
    				"Triangulated surface mesh must be used.");
    	}
    }

    /** Constructs a <code>MeanCurvature</code> that calculates the mean
	curvature for the points of the set of faces contained by
	the <code>IFaceSet</code>.
	@param faceSet	The object that defines the surface for which mean curvatures
are to be calculated.
	@param areaCalMethod	The area calculation method to calculate the area
	for each vertex. The value for this parameter can be either
	<ul>
		<li><code>MeanCurvature.BARYCENTRIC_AREA</code> that uses 
		the barycentric subdivision to calculate an area, or 
		<li><code>MeanCurvature.VORONOI_AREA</code> that uses the 
		Voronoi subdivision to calculate an area.
	</ul>
     */
	public MeanCurvature(IFaceSet faceSet, int areaCalMethod)
		throws InappropriateGeometryException, IllegalArgumentException
	{
		if ( faceSet == null ) throw new InappropriateGeometryException(
			"Face Set is null" );
		if ( (areaCalMethod != BARYCENTRIC_AREA) && (areaCalMethod != VORONOI_AREA) )
			throw new IllegalArgumentException("Unknown area calculation method " +
					"(" + areaCalMethod + ").");
		_areaCalMethod = areaCalMethod;
		_faces = faceSet; 
		_points = _faces.getEdges().getPoints();	
		_dimension = _points.getPointDimensions();
		_numberOfPoints = _points.size();
		
		//	check input set's validity.
		int numFaces = _faces.size();
		for (int i = 0; i < numFaces; i++ )
		{	int numOfVertices = _faces.getVertexIndices(i).length;
			if (numOfVertices != 3) 
				throw new InappropriateGeometryException("Face " + i + " consists of" +
						numOfVertices + " vertices. " +
						"Triangulated surface mesh must be used.");
		}	
	}
	
    /** Gets the area calculation method that the algorithm uses to calculate
an approximated area for each vertex.
@return The area calculation method. The result can be one of
<ul>
	<li><code>MeanCurvature.BARYCENTRIC_AREA</code> that uses 
	the barycentric subdivision to calculate an area, or 
	<li><code>MeanCurvature.VORONOI_AREA</code> that uses the 
	Voronoi subdivision to calculate an area.
</ul>
     */
	public int getAreaCalculationMethod()
	{
		return _areaCalMethod;
	}
	
    /** Sets the area calculation method that the algorithm uses to calculate 
approximated area for each vertex. 
@param areaCalMethod The area calculation method. The value could be
<ul>
	<li><code>MeanCurvature.BARYCENTRIC_AREA</code> that uses 
	the barycentric subdivision to calculate an area, or 
	<li><code>MeanCurvature.VORONOI_AREA</code> that uses the 
	Voronoi subdivision to calculate an area.
</ul>
The barycentric method is used by default.
     */
	public void setAreaCalculationMethod(int areaCalMethod)
	{
		if ( (areaCalMethod != BARYCENTRIC_AREA) && (areaCalMethod != VORONOI_AREA) )
			throw new IllegalArgumentException("Unknown area calculation method" +
					"(" + areaCalMethod + ").");
		_areaCalMethod = areaCalMethod;
	}
	
	/** Sets the infinity value that the algorithm uses. If a point is not
 an internal point, the mean curvature for this point is infinity.
@param infinity The infinity value for the mean curvature. 
     */
	public void setInfinity(float infinity)
	{
		// Rejects negatives and positive infinity; NaN passes both tests.
		if (( infinity > Float.MAX_VALUE) || ( infinity < 0.0f))
			throw new IllegalArgumentException("Infinity value is out of the range");
		_infinity = infinity;
	}
	
    /** Calculates mean curvature for each point in the set of points.
If a vertex is not an internal point, the mean curvature for this point
is infinity.  
@return The array of mean curvatures. The mean curvature for the vertex i
is stored in the array index i. 
	 */
	public float[] calculate() throws CalculationException
	{	float[] meanCurvatures = new float[_numberOfPoints];
		for (int pointIndex=0;pointIndex<_numberOfPoints;pointIndex++)
			meanCurvatures[pointIndex] = calculate(pointIndex);
		return meanCurvatures;
	}

	/** Calculates a mean curvature of the point indicated by the parameter.
If this point is not an internal point (no faces or only one face are
connected to it, or neighbouring faces share no other vertex), the mean
curvature for this point is infinity.  
@param	index	The index value for a point whose mean curvature is to be 
calculated. 
@return	The mean curvature of the point indicated by the parameter.
@throws IllegalArgumentException	If the calculate is passed an index
greater than the number of points operated upon by this calculator.
	 */
	public float calculate(int index) throws IllegalArgumentException, CalculationException
	{	if (index > _points.size())
			throw new IllegalArgumentException("Index value of " + index + " is invalid.");
		float meanCurvature = 0.0f;	//	output
		float mixedArea = 0.0f;
		float voronoiArea = 0.0f;		//	(Voronoi Region) Area
		float BarycentricArea = 0.0f;		//	barycentric area for each vertex
		float[] normalOperator = new float[_dimension]; 
		
		for(int i = 0; i < _dimension; i++)
		{
			//	normal Operator is a vector of zeros.
			normalOperator[i] = 0.0f;
		}
		
		//	get the list of faces for the specified vertex.
		int facesConnected[] = _faces.getFaceIndices(index);
		// Fewer than two connected faces leave no shared edge to work with, so the point is
		// treated as a boundary point.
		if (facesConnected == null) 
			return _infinity;

		if (facesConnected.length == 1) 
			return _infinity;

		//	For each triangle
		for(int i=0; i<facesConnected.length; i++)
		{
			int[] vertiesInLeftFace = _faces.getVertexIndices(facesConnected[i]);
			int[] vertiesInRightFace = null;

			if (i+1 == facesConnected.length){
				vertiesInRightFace = _faces.getVertexIndices(facesConnected[0]);			
			}
			else
			{
				vertiesInRightFace = _faces.getVertexIndices(facesConnected[i+1]);
			}
			
			//	beta alpha
			//    /     \
			//  c1-------c2
			//    \     /
			//     omega theta
			
			//	starting and ending point in common
			int vertexInCommon1 = -1;
			int vertexInCommon2 = -1;
			int vertexUniqueForLeftFace = -1;
			int vertexUniqueForRightFace = -1;
			
			//	to find which vertex index for the triangle is in common 
			for (int j = 0; j < 3; j++)
			{
				for (int k=0; k<3; k++)
				{
					// The break stops at the first match, so vertexUniqueForLeftFace is set only
					// for the left-face vertex with no match in the right face.
					if (vertiesInLeftFace[j] == vertiesInRightFace[k])
					{			
						if (vertiesInLeftFace[j] == index) 
							vertexInCommon1 = vertiesInLeftFace[j];
						else
							vertexInCommon2 = vertiesInLeftFace[j];
						break;
					}
					else
					{
						if (k == 2)
							vertexUniqueForLeftFace = vertiesInLeftFace[j];
					}
				}
			}
			
			// Neighbouring faces that do not share a second vertex mean the fan is open, so the
			// point is taken as non-internal.
			if (vertexInCommon2 == -1)
			{
				meanCurvature = _infinity;
				return meanCurvature;
			}
			
			//	is used only to calculate angle betha, the unique 
			//		vertex of the right face
			for (int l = 0; l<3; l++)
			{
				if((vertiesInRightFace[l] != vertexInCommon1) &&
						(vertiesInRightFace[l] != vertexInCommon2))
				{
					vertexUniqueForRightFace = vertiesInRightFace[l];
					break;
				}
			}

			float[] pivotalCommonPoint = new float[_dimension];
			float[] theOtherCommonPoint = new float[_dimension];
			float[] leftUniquePoint = new float[_dimension];
			float[] rightUniquePoint = new float[_dimension];
			//	points for each vertex index of the face
			pivotalCommonPoint = _points.getPoint(vertexInCommon1);
			theOtherCommonPoint = _points.getPoint(vertexInCommon2);
			leftUniquePoint = _points.getPoint(vertexUniqueForLeftFace);
			rightUniquePoint = _points.getPoint(vertexUniqueForRightFace);

			try
			{
				//	angles alpha, betha, theta, and omega.
				float angleAlpha = VectorMath.vectorAngle(pivotalCommonPoint, 
						leftUniquePoint, theOtherCommonPoint);
				float angleBetha = VectorMath.vectorAngle(pivotalCommonPoint, 
						rightUniquePoint, theOtherCommonPoint);
				float angleTheta = VectorMath.vectorAngle(leftUniquePoint, 
						pivotalCommonPoint, theOtherCommonPoint);
				float angleOmega = VectorMath.vectorAngle(leftUniquePoint, 
						theOtherCommonPoint, pivotalCommonPoint);

				// This flag is never reset, so once set it stays set for every later point and
				// call on this object.
				if (angleAlpha > (float) Math.PI/2)
				{
					_obtuseAngleExist = true;
				}
				else if (angleTheta > (float) Math.PI/2)
				{
					_obtuseAngleExist = true;
				}
				else if (angleOmega > (float) Math.PI/2)
				{
					_obtuseAngleExist = true;
				}

				//	calculate cotan(alpha)+cotan(betha)
				double cotAlpha = 1 / Math.tan(angleAlpha);
				double cotBetha = 1 / Math.tan(angleBetha);
				float scalar = (float) (cotAlpha + cotBetha);

				//	vector along the edge shared by the two faces,
				//	between the common points c1, c2
				float[] centerEdgeVector = VectorMath.difference(pivotalCommonPoint, 
						theOtherCommonPoint); 
				//	difference (cotAlpha + cotBetha)(s-a)
				float [] centerEdgeVectorScalarMultiplied = VectorMath.multiply(
						centerEdgeVector, scalar);
				//	sum((cotAlpha + cotBetha)(s-a))
				normalOperator = VectorMath.add(normalOperator, 
						centerEdgeVectorScalarMultiplied);
				
				//	calculate 
				//	barycentric area for each triangle 
				//		area(of Ti) = magnitude( | c1b| * |c2b| * sin(alpha)) / 2
				float[] leftEdgeVector = VectorMath.difference(pivotalCommonPoint,
						leftUniquePoint);
				float magnitudeOfLeftEdge = VectorMath.magnitude(leftEdgeVector);
				float[] rightEdgeVector = VectorMath.difference(theOtherCommonPoint, 
						leftUniquePoint);
				float magnitudeOfRightEdge = VectorMath.magnitude(rightEdgeVector);

				// Triangle area as half the product of two sides and the sine of the angle between
				// them.
				float areaOfLeftTriangle = (float) Math.sin(angleAlpha)*magnitudeOfLeftEdge*
						magnitudeOfRightEdge/2;
				
				// 0 and 1 here are BARYCENTRIC_AREA and VORONOI_AREA.
				if (_areaCalMethod == 0)//Barycentric Area
				{
					// Each vertex of a triangle takes a third of its area, so a triangle of area 6
					// adds 2.
					BarycentricArea += (areaOfLeftTriangle)/3;	   	    	
				}
				//	calculate voronoi area in the case of voronoi project (vp, vq, vr) concerning 
				//		each edge of a triangle is within the triangle, 
				//	the region A(Ti, vi) that is to be added to the area(vi) is the triangle area area(ti)
				//		divided by three.
				//	(if for example, vp is outside, 
				//	the triangle area of triangle Ti is not equally allocated to each vertex comprising
				//		triangle Ti.  
				//	A(Ti, vp) is area(ti) / 4: A(Ti, vq), and A(Ti, vr) is area(ti)/2 for each.)
				//	This algorithm is used for when obtuse angle does not exit for all triangles comprising 
				//	neighbor.
				else if (_areaCalMethod == 1) //	Voronoi Area
				{
					if(angleTheta > (float) Math.PI/2)
					{
						//	if obtuse angle exists on vertex q, (vq)
						mixedArea += (areaOfLeftTriangle) / 2;
					}
					else if ((angleAlpha > (float) Math.PI/2) || (angleOmega > (float) Math.PI/2))
					{
						// if obtuse angle exits on vertex p or r (vp or vr)
						mixedArea += (areaOfLeftTriangle) / 4;
					}
					else
					{
						// if triangle has no obtuse angle
						float magnitudeOfCenterVector = VectorMath.magnitude(centerEdgeVector);
						// Voronoi part for a non-obtuse triangle: (|PR|^2 cot Q + |PQ|^2 cot R) /
						// 8.
						double voronoiAreaInATriangle = (magnitudeOfLeftEdge * magnitudeOfLeftEdge)
								*(1/Math.tan(angleOmega)) 
								+ (magnitudeOfCenterVector*magnitudeOfCenterVector)
								*(1/Math.tan(angleAlpha));
						mixedArea += (float) voronoiAreaInATriangle / 8;
					}
				}
			}
			catch (InappropriateGeometryException ige)
			{
				throw new CalculationException(
						"Unable to calculate curvature of face # " + i + " Reason " + 
						ige.getMessage());
			}
		}
		
		//	normalize the mean curvature normal operator by the vertex area
		if (_areaCalMethod == BARYCENTRIC_AREA){
			// Zero accumulated area gives a division by zero and an infinite or NaN result.
			normalOperator = VectorMath.multiply(normalOperator, 1/(2*BarycentricArea));
		}
		else if (_areaCalMethod == VORONOI_AREA){
			if(_obtuseAngleExist){
				
				normalOperator = VectorMath.multiply(normalOperator, 1/(2*mixedArea));
			}
			else 
			{
				voronoiArea = mixedArea;
				normalOperator = VectorMath.multiply(normalOperator, 1/(2*voronoiArea));
			}
		}
		// Half the magnitude of the area-normalised cotangent sum.
		meanCurvature = VectorMath.magnitude(normalOperator) / 2;
	
		return meanCurvature;
	}
}
