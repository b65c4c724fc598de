/*
 * Holds one landmark point as mutable float coordinates plus a text annotation, and renders it as
 * a single self-closing XML landmark element. The public static escapeQuotes replaces the
 * characters &, <, ' and " with character references in the annotation text.
 */
package net.belvetor.mbat.plugins.registration.landmark.io;

/**
 * Represents a given landmark with (x, y, z) and a short description
 * 
 */
public class LandmarkDetails implements Storable
{
	private float x;
	private float y;
	private float z;
	private String annotation;
	
	/**
	 * Uses the platform line separator, so each element ends with the host's newline, for example
	 * "\r\n" on Windows.
	 */
	private static String NEWLINE_CHAR = System.getProperty("line.separator");
	
	public LandmarkDetails( float x, float y, float z, String annotation )
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.annotation = annotation;
	}
	
	/**
	 * Example: (1, 2, 3, "a'b") gives "  <landmark descr='a&apos;b' x='1.0' y='2.0' z='3.0'/>"
	 * followed by the newline, since float concatenation always prints a decimal part.
	 */
	public String toXML()
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("  <landmark descr='"+escapeQuotes(annotation)+"' ");
		buffer.append("x='"+x+"' ");
		buffer.append("y='"+y+"' ");
		buffer.append("z='"+z+"'/>"+ NEWLINE_CHAR);
		
		return buffer.toString();
	}
	
	/**
	 * A null annotation throws NullPointerException at the first replace.
	 */
	public static String escapeQuotes(String annotation)
	{
		// XML character references: the text goes into quoted attributes and element contents
		annotation = annotation.replace("&", "&amp;");
		// Ampersands are replaced first, so that the & in these new references is not escaped
		// again; "<" becomes "&lt;" rather than "&amp;lt;".
		annotation = annotation.replace("<", "&lt;");
		annotation = annotation.replace("'", "&apos;");
		annotation = annotation.replace("\"", "&quot;");		
		return annotation;
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public float getZ()
	{
		return z;
	}

	public String getAnnotation()
	{
		return annotation;
	}

	public void setX(float x)
	{
		this.x = x;
	}

	public void setY(float y)
	{
		this.y = y;
	}

	public void setZ(float z)
	{
		this.z = z;
	}

	public void setAnnotation(String annotation)
	{
		this.annotation = annotation;
	}
}
