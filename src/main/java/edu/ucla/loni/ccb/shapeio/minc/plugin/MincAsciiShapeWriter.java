/*
 * Serializes a polygon Shape into the MINC ASCII polygon-object text layout. write delegates to
 * _write, which emits in fixed order a header of surface properties, the vertex count and
 * coordinates, the per-vertex normals, the face count, the colors, and the face end offsets
 * followed by each face's vertex indices. Each private helper returns one section as a string,
 * which is passed to the inherited writeLine with extra newlines between sections, and the output
 * is closed after the shape.
 */
package edu.ucla.loni.ccb.shapeio.minc.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute;
import edu.ucla.loni.ccb.shape.geometry.IFaceSet;
import edu.ucla.loni.ccb.shapeio.ShapeAsciiWriter;
import edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi;

import java.io.IOException;

/**
 * Writes MINC polygon object files in ASCII format.
 * 
 */
public class MincAsciiShapeWriter extends ShapeAsciiWriter
{
	private static final String _space = " ";

	/**
	 * Number of face end offsets written per text line in _faces.
	 */
	private static final int _numCountsPerLine = 8;

	public MincAsciiShapeWriter(ShapeWriterSpi originatingProvider)
	{
		super(originatingProvider);
	}

	/**
	 * Append the shape to the output.
	 * 
	 * @param shape
	 *            - the shape to write.
	 * 
	 * @throws IOException
	 *             in case of failure.
	 */
	public void write(Shape shape) throws IOException
	{
		_write(shape);
	}

	/**
	 * Append the shape to the output - polygon representation.
	 * 
	 * @param shape
	 *            - the shape to write.
	 * 
	 * @throws IOException
	 *             in case of failure.
	 */
	private void _write(Shape shape) throws IOException
	{
		// Fails with IllegalStateException before any text is written if no output is set.
		_checkOutput();

		String line = _header(shape);
		writeLine(line);

		line = _vertices(shape);
		writeLine(line);
		writeLine(_newline);

		line = _vertexNormals(shape);
		writeLine(line);
		writeLine(_newline);

		// The face count written here matches the number of offsets that _faces emits.
		int numFaces = shape.getFaces().size();
		line = Integer.toString(numFaces) + _newline;
		writeLine(line);

		line = _vertexColors(shape);
		writeLine(line);
		writeLine(_newline);

		line = _faces(shape);
		writeLine(line);
		writeLine(_newline);

		// The output is closed after this one shape.
		close();
	}

	private String _header(Shape shape)
	{
		StringBuffer header = new StringBuffer();
		header.append(MincShapeConversions.ASCII_OBJECT_FILE_IDENTIFIER
				+ _space);

		AttributeSet attrs = shape.getAttributeSet();

		// Each header value is looked up in the shape's attribute set by name, passing a default
		// value: 0.3 ambience, 0.6 diffusion, 0.6 specularity, exponent 60 and opacity 1.
		Float val = _getFloatAttribute(attrs, "ambience", .3f);
		header.append(val + _space);

		val = _getFloatAttribute(attrs, "diffusion", .6f);
		header.append(val + _space);

		val = _getFloatAttribute(attrs, "specularity", .6f);
		header.append(val + _space);

		Integer ival = _getIntAttribute(attrs, "specularityExponent", 60);
		header.append(ival + _space);

		ival = _getIntAttribute(attrs, "opacity", 1);
		header.append(ival + _space);

		// No newline ends the header; every value, including the last, is followed by a space.
		return header.toString();
	}

	private String _vertices(Shape shape)
	{
		StringBuffer vertices = new StringBuffer();

		float[][] coords = shape.getVertices().getPoints();
		// Coordinates are stored per axis as coords[axis][vertex], so the x row's length is the
		// vertex count, written on its own line before the points.
		int numVertices = coords[0].length;
		vertices.append(numVertices + _newline);
		for (int i = 0; i < numVertices; i++)
		{
			vertices.append(_space + _formatter.format(coords[0][i]) + _space
					+ _formatter.format(coords[1][i]) + _space
					+ _formatter.format(coords[2][i]) + _newline);
		}

		return vertices.toString();
	}

	private String _vertexNormals(Shape shape)
	{
		StringBuffer normals = new StringBuffer();

		AttributeSet attrs = shape.getVertices().getAttributeSet();
		// Normals are required: without a VertexNormals attribute this throws, after the header
		// and vertices were already passed to writeLine.
		if (attrs.hasAttribute("VertexNormals") == false)
		{
			throw new IllegalArgumentException("Shape must have vertex "
					+ "normals stored  in an IPointSet Attribute "
					+ " named VertexNormals");
		}
		FloatTupleArrayAttribute normalsAttr = (FloatTupleArrayAttribute) attrs
				.getAttribute("VertexNormals");
		// Normals are indexed [vertex][component], the transpose of the coordinate layout, and are
		// printed in Float's default string form rather than through _formatter.
		float[][] coords = (float[][]) normalsAttr.get();
		int numVertices = coords.length;
		for (int i = 0; i < numVertices; i++)
		{
			normals.append(_space + coords[i][0] + _space + coords[i][1]
					+ _space + coords[i][2] + _newline);
		}

		return normals.toString();
	}

	private String _vertexColors(Shape shape)
	{
		StringBuffer colors = new StringBuffer();

		AttributeSet attrs = shape.getVertices().getAttributeSet();
		// Without VertexColors one opaque mid-grey color is written with type 0; otherwise type 2
		// is written with one RGBA line per vertex.
		if (!attrs.hasAttribute("VertexColors"))
		{
			// there are 2 color format settings
			// 0 means that only a single color per shape is stored
			// 1 means that a single color is stored per polygon
			// 2 means that a single color is stored per vertex
			colors.append("0" + _newline);
			colors.append("0.5 0.5 0.5 1.0 " + _newline);
		}
		else
		{
			colors.append("2" + _newline);
			FloatTupleArrayAttribute colorsAttr = (FloatTupleArrayAttribute) attrs
					.getAttribute("VertexColors");
			float[][] rgba = (float[][]) colorsAttr.get();
			int numVertices = rgba.length;
			for (int i = 0; i < numVertices; i++)
			{
				colors.append(_space + rgba[i][0] + _space + rgba[i][1] + _space
						+ rgba[i][2] + _space + rgba[i][3] + _newline);
			}
		}

		return colors.toString();
	}

	private String _faces(Shape shape)
	{
		StringBuffer counts = new StringBuffer();

		IFaceSet faces = shape.getFaces();
		int numFaces = faces.size();
		int nextIndex = 0;
		int countsThisLine = 0;
		int[] faceIndices = null;
		for (int face = 0; face < numFaces; face++)
		{
			faceIndices = faces.getVertexIndices(face);
			// Offsets are cumulative: three triangles give " 3 6 9", each the exclusive end of
			// that face in the index list written below.
			nextIndex += faceIndices.length;
			// The newline goes before the ninth offset, so no trailing break is added when the
			// face count is a multiple of eight.
			if (countsThisLine == _numCountsPerLine)
			{
				counts.append(_newline);
				countsThisLine = 0;
			}
			counts.append(_space + nextIndex);
			countsThisLine++;
		}
		counts.append(_newline);
		counts.append(_newline);
		// Each face's indices go on their own line, in the same order as the offsets.
		for (int face = 0; face < numFaces; face++)
		{
			faceIndices = faces.getVertexIndices(face);
			for (int vtx = 0; vtx < faceIndices.length; vtx++)
			{
				if (vtx > 0)
				{
					counts.append(_space);
				}
				counts.append(faceIndices[vtx]);
			}
			counts.append(_newline);
		}

		return counts.toString();
	}

	/**
	 * Checks to see if an output has been set.
	 * 
	 * @throws IllegalStateException -
	 *             If an output has not been set
	 */
	private void _checkOutput() throws IllegalStateException
	{
		if (null == _output)
		{
			throw new IllegalStateException("MincShapeWriter output has "
					+ "not been set");
		}
	}
}
