/*
 * Serializes a Shape whose edges form contours into the MINC ASCII line-object text layout. write
 * rejects shapes without an IContourEdgeSet, then _write emits sections in a fixed order: a header
 * with the vertex count, the vertex coordinates, the contour count, one color, the cumulative
 * contour end offsets, and the flattened vertex indices of every contour. Each section is built as
 * a string by a private helper and passed to the inherited writeLine, with progress reported
 * between sections and the output closed at the end.
 */
package edu.ucla.loni.ccb.shapeio.minc.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.ShapeComponent;
import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute;
import edu.ucla.loni.ccb.shape.geometry.IContourEdgeSet;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shapeio.ShapeAsciiWriter;
import edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi;

import java.io.IOException;

/**
 * Writes MINC line object files in ASCII format.
 * 
 */
public class MincAsciiLineShapeWriter extends ShapeAsciiWriter
{
	private static final String _space = " ";

	public MincAsciiLineShapeWriter(ShapeWriterSpi originatingProvider)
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
		// The check runs before anything is written, so a shape with another edge type leaves the
		// output untouched; the casts in _write, _lines and _lineVertices rely on it.
		if (!(shape.getEdges() instanceof IContourEdgeSet))
		{
			throw new IllegalArgumentException("Shape's edges are not an "
					+ "IContourEdgeSet.");
		}

		_write(shape);
	}

	/**
	 * Append the shape to the output - line represetation (Contours).
	 * 
	 * @param shape
	 *            - the shape to write.
	 * 
	 * @throws IOException
	 *             in case of failure.
	 */
	private void _write(Shape shape) throws IOException
	{
		// Throws IllegalStateException if no output is set, before progress is reported or any
		// text is written.
		_checkOutput();
		setProgress(0);

		String line = _header(shape);
		writeLine(line);

		line = _vertices(shape);
		writeLine(line);
		setProgress(25);

		writeLine(_newline + _newline);

		// The contour count written here is the number of entries that _lines will emit.
		IContourEdgeSet edges = (IContourEdgeSet) shape.getEdges();
		int numLines = edges.numContours();
		line = numLines + _newline;
		writeLine(line);
		setProgress(40);

		line = _colors(shape);
		writeLine(line);
		setProgress(50);

		// write out an extra _newline
		writeLine(_newline);

		writeLine(_lines(shape));
		setProgress(70);

		writeLine(_newline + _newline);

		writeLine(_lineVertices(shape));
		setProgress(100);

		// The output is closed once this single shape is written.
		close();
	}

	private String _header(Shape shape)
	{
		StringBuffer header = new StringBuffer();
		header.append(MincShapeConversions.ASCII_LINES_OBJECT_FILE_IDENTIFIER);

		// A literal 1 and the vertex count follow the identifier; a shape with 120 vertices gives
		// the identifier followed by " 1 120".
		header.append(" 1 " + shape.getVertices().size() + _newline);

		return header.toString();
	}

	private String _colors(Shape shape)
	{
		IPointSet pointSet = shape.getVertices();

		// default color
		float[] rgba =
			{ 1.0f, 1.0f, 1.0f, 1.0f };

		// Only the first vertex's color is used, since color type 0 writes one color for all
		// lines; without a named color attribute the opaque white default stays.
		String colorAttributeName =
				pointSet
					.getCommonAttributeName(ShapeComponent.COLOR_ATTRIBUTE);

		if (colorAttributeName != null)
		{
			AttributeSet vertexAttributeSet = pointSet.getAttributeSet();
			if (vertexAttributeSet.hasAttribute(colorAttributeName))
			{
				FloatTupleArrayAttribute colors = (FloatTupleArrayAttribute) vertexAttributeSet
					.getAttribute(colorAttributeName);

				float[] vertexRgbaColors = colors.getFloat(0);

				// Exactly four floats are copied, so the stored color tuple must have at least
				// four components.
				System.arraycopy(vertexRgbaColors, 0, rgba, 0, rgba.length);
			}
		}

		// 0 = single color, 1 = per line color, 2 = per vertex color
		int colorType = 0;
		return colorType + _space + rgba[0] + _space + rgba[1] + _space
				+ rgba[2] + _space + rgba[3] + _newline;
	}

	private String _vertices(Shape shape)
	{
		StringBuffer vertices = new StringBuffer();

		float[][] coords = shape.getVertices().getPoints();
		// Coordinates are stored per axis as coords[axis][vertex], so the length of the x row is
		// the vertex count; no count line precedes the points here.
		int numVertices = coords[0].length;
		for (int i = 0; i < numVertices; i++)
		{
			vertices.append(_space + _formatter.format(coords[0][i]) + _space
					+ _formatter.format(coords[1][i]) + _space
					+ _formatter.format(coords[2][i]) + _newline);
		}

		return vertices.toString();
	}

	private String _lines(Shape shape)
	{
		StringBuffer lineEnds = new StringBuffer();

		IContourEdgeSet edges = (IContourEdgeSet) shape.getEdges();

		int numIndicesInCurrentLine = 0;
		int maxIndicesPerLine = 8;
		int lineEndIndex = 0;
		int numContours = edges.numContours();
		for (int i = 0; i < numContours; i++)
		{
			int[] contourIndices = edges.getContourVertexIndices(i);

			// Each entry is the running total of indices, the exclusive end of that contour in the
			// list written by _lineVertices; contours of 3, 5 and 2 vertices give "3 8 10 ".
			lineEndIndex += contourIndices.length;

			lineEnds.append(lineEndIndex + _space);
			numIndicesInCurrentLine++;

			// The newline follows the eighth entry, so a contour count that is an exact multiple
			// of eight ends with a line break.
			if (numIndicesInCurrentLine >= maxIndicesPerLine)
			{
				lineEnds.append(_newline);
				numIndicesInCurrentLine = 0;
			}
		}

		return lineEnds.toString();
	}

	private String _lineVertices(Shape shape)
	{
		StringBuffer lineVertexIndices = new StringBuffer();

		IContourEdgeSet edges = (IContourEdgeSet) shape.getEdges();

		int numIndicesInCurrentLine = 0;
		int maxIndicesPerLine = 8;
		int numContours = edges.numContours();
		for (int i = 0; i < numContours; i++)
		{

			int[] contourIndices = edges.getContourVertexIndices(i);
			// Indices are flattened in contour order to match the end offsets from _lines,
			// wrapping after eight per text line regardless of contour boundaries.
			for (int j = 0; j < contourIndices.length; j++)
			{

				lineVertexIndices.append(contourIndices[j] + _space);
				numIndicesInCurrentLine++;

				if (numIndicesInCurrentLine >= maxIndicesPerLine)
				{
					lineVertexIndices.append(_newline);
					numIndicesInCurrentLine = 0;
				}
			}
		}
		return lineVertexIndices.toString();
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
			throw new IllegalStateException("MincAsciiLinesShapeWriter "
					+ "output has not been set");
		}
	}
}
