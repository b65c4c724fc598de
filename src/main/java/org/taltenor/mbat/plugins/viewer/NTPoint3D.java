package org.taltenor.mbat.plugins.viewer;

/**
 * 3D Point class that also defines some perspective math
 */
public class NTPoint3D {
	/**	 Coordinate values */
	public double x, y, z;

	/**	 constructor from coordinates */
	public NTPoint3D(double X, double Y, double Z){
		x = X; y = Y; z = Z;
	}
	/**	 empty constructor - sets to zero  */
	public NTPoint3D(){
		z = y = x = 0.0;
	}
	/**	 copy method */
	@Override
	public Object clone()
	{
		return new NTPoint3D(x,y,z);
	}
	// Static method(s) and members
	private static double ct = 0.000001; 	/**	 Closeness threshold */
	public static void setCT( double ctNew ) {	ct = ctNew;			}
	public static double getCT() {				return ct; 			}
	/**	 Methods */
	public double distance( double PX, double PY, double PZ ){
		return Math.sqrt((x-PX)*(x-PX)+(y-PY)*(y-PY)+(z-PZ)*(z-PZ));
	}
	public double distance( NTPoint3D pt ){
		return Math.sqrt((pt.x-x)*(pt.x-x)+(pt.y-y)*(pt.y-y)+(pt.z-z)*(pt.z-z));
	}
	/**
	 * This overload takes NTPoint3D and does not override Object.equals, so collections still
	 * compare by identity, and hashCode is unchanged.
	 */
	public boolean equals( NTPoint3D pt ){
		// are we close enough?
		return ct > distance(pt);
	}
	/** method to calculate coordinates with perspective */
	public NTPoint3D perspective(NTPoint3D eye)
	{
		NTPoint3D r = new NTPoint3D();
		// Scale is the eye-to-point-depth distance over eye-to-origin distance; with eye
		// (0,0,-100), z=10 gives 110/100=1.1 and z=-10 gives 0.9.
		double p = eye.distance(0,0,0);
		double e = eye.distance(0,0,this.z);
		double m = e/p;
		r.x = this.x * m;
		r.y = this.y * m;
		r.z = this.z * m;
		return r;
	}

	/** convenience toString for debugging */
	@Override
	public String toString()
	{
		return String.format("(%f,%f,%f)",x,y,z);
	}

}
