/*
 * Writes a shape as ASCII OFF text: a header line whose prefix letters mark which per-vertex
 * attributes follow, a line of vertex, face and edge counts, one line per vertex, then one line
 * per face, after which the output is closed. The normals, colors and textures flags and the
 * dimension count are fields that _header sets and _vertices later reads, so _header must run
 * first for each shape; _write keeps that order. If no output has been set, write throws
 * IllegalStateException before any text is produced.
 */
package edu.ucla.loni.ccb.shapeio.off.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute;
import edu.ucla.loni.ccb.shape.geometry.IFaceSet;
import edu.ucla.loni.ccb.shapeio.ShapeAsciiWriter;
import edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi;

import java.io.IOException;

/**
 * Writes Off Ascii shape files through the ShapeWriter interface.
 *
 */

public class OffAsciiShapeWriter extends ShapeAsciiWriter {

    /**
     * Appended after every number on vertex and face lines, so those lines end with a trailing
     * space before the newline.
     */
    private static final String _space = " ";
    
    /**
     * Per-shape state: _header clears and fills these, and _vertices reads them to decide which
     * attribute values go on each vertex line.
     */
    private boolean _hasColors = false;
    private boolean _hasNormals = false;
    private boolean _hasTextures = false;
    private int _numDimensions = 3;

    public OffAsciiShapeWriter(ShapeWriterSpi originatingProvider) {
        super(originatingProvider);
    }

    // Write the shape
    public void write(Shape shape) throws IOException {
        _write(shape);
    }
   
    private void _write(Shape shape) throws IOException {

        // Checked first so that a missing output fails before any line is written, leaving no
        // partial file.
        _checkOutput();

        // Write the header
        String line = _header(shape);
        writeLine(line);

        // Write the coordinate counts
        line = _counts(shape);
        writeLine(line);
        
        // Write the vertices
        line = _vertices(shape);
        writeLine(line);

        // Write the faces
        line = _faces(shape);
        writeLine(line);

        // Closing after the faces makes each call write exactly one complete file.
        close();
    }


    // First line is the header: attribute prefixes and the OFF keyword
    private String _header(Shape shape) {
    
        StringBuffer header = new StringBuffer("");
        AttributeSet attrs = shape.getVertices().getAttributeSet();

        // Cleared here because the same writer object can write several shapes, and flags left
        // over from an earlier shape would add attribute columns this one lacks.
        _hasNormals = _hasColors = _hasTextures = false;

        // Has normals?
        if (attrs.hasAttribute("VertexNormals")) {
            // Prefix letters always come in the order N, C, S, matching the order of values on
            // each vertex line; for example, a 3-D shape with normals and colors gets the header
            // "NCOFF".
            header.append("N");
            _hasNormals = true;
        }
        
        // Has colors?
        if (attrs.hasAttribute("VertexColors")) {
            header.append("C");
            _hasColors = true;
        }
        
        // Has textures?
        if (attrs.hasAttribute("VertexTextures")) {
            header.append("S");
            _hasTextures = true;
        }

        // How many dimensions?
        _numDimensions = shape.getVertices().getPointDimensions();

        // Three dimensions give plain "OFF" and four give "4OFF"; any other count, including 1 and
        // 2, gives "nOFF" followed by a newline and the number, so 2-D points produce "nOFF", a
        // newline, then "2".
        switch (_numDimensions) {
            case 1:
            case 2:
                header.append("nOFF" + _newline + _numDimensions);
                break;
            case 3:
                header.append("OFF" + _newline);
                break;
            case 4:
                header.append("4OFF" + _newline);
                break;
            default:
                header.append("nOFF" + _newline + _numDimensions);
        }

        return header.toString();
    }


    // Second line is the number of vertices, faces, edges
    private String _counts(Shape shape) {
    
        StringBuffer counts = new StringBuffer("");

        // Vertex, face and undirected edge counts on one line; for a cube this is "8 6 12".
        counts.append(shape.getVertices().size() + _space);
        counts.append(shape.getFaces().size() + _space);
        counts.append(shape.getEdges().countUndirectedEdges() + _newline);

        return counts.toString();
    }


    // Write the vertices
    private String _vertices(Shape shape) {
    
        StringBuffer vertices = new StringBuffer();
        // Points are stored dimension-major as coords[dim][vertex], which is why the vertex count
        // comes from the length of the first row and the inner loop reads one row per dimension.
        float[][] coords = shape.getVertices().getPoints();
        AttributeSet attrs = shape.getVertices().getAttributeSet();
        
        FloatTupleArrayAttribute normals = null;
        if (_hasNormals)
            normals = (FloatTupleArrayAttribute) attrs.getAttribute("VertexNormals");
        
        FloatTupleArrayAttribute colors = null;
        if (_hasColors)
            colors = (FloatTupleArrayAttribute) attrs.getAttribute("VertexColors");
            
        FloatTupleArrayAttribute textures = null;
        if (_hasTextures)
            textures = (FloatTupleArrayAttribute) attrs.getAttribute("VertexTextures");

        int numVertices = coords[0].length;
        int dim;
        // Each vertex line holds its coordinates followed by normal, color and texture values in
        // the header's N, C, S order, with every tuple written at its full length; a 3-D point
        // with a normal and an RGBA color gives 3 + 3 + 4 = 10 numbers.
        for (int i = 0; i < numVertices; i++) {
            
            // x, y, z
            for (dim = 0; dim < _numDimensions; dim++)
                vertices.append(_formatter.format(coords[dim][i]) + _space);
        
            // normals
            if (_hasNormals) {
                float[] vertexNormals = normals.getFloat(i);
                for (int dim1 = 0; dim1 < vertexNormals.length; dim1++)
                    vertices.append(_formatter.format(vertexNormals[dim1]) + _space);
            }
            
            // colors
            if (_hasColors) {
                float[] vertexColors = colors.getFloat(i);
                for (int dim1 = 0; dim1 < vertexColors.length; dim1++)
                    vertices.append(_formatter.format(vertexColors[dim1]) + _space);
            }
            
            // textures
            if (_hasTextures) {
                float[] vertexTextures = textures.getFloat(i);
                for (int dim1 = 0; dim1 < vertexTextures.length; dim1++)
                    vertices.append(_formatter.format(vertexTextures[dim1]) + _space);
            }
            
            // done with this vertex
            vertices.append(_newline);
        }
            
        return vertices.toString();
    }


    // Find the vertex normals
    private String _vertexNormals(Shape shape) {
    
        // Builds one line per normal from the attribute's raw array, indexed [vertex][component],
        // writing three components each preceded by a space.
        StringBuffer normals = new StringBuffer();
        AttributeSet attrs = shape.getVertices().getAttributeSet();
        FloatTupleArrayAttribute normalsAttr = (FloatTupleArrayAttribute)attrs.getAttribute("VertexNormals");
        float[][] coords = (float[][]) normalsAttr.get();
        int numVertices = coords.length;
        for (int i = 0; i < numVertices; i++)
            normals.append(" " + coords[i][0] + " " + coords[i][1] + " " + coords[i][2] + _newline);

        return normals.toString();
    }
    
    // Find the vertex colors
    private String _vertexColors(Shape shape) {
    
        StringBuffer colors = new StringBuffer();

        AttributeSet attrs = shape.getVertices().getAttributeSet();
        // Returns an empty string when the shape has no VertexColors attribute; otherwise a line
        // holding 2 comes first, then four values per entry.
        if (attrs.hasAttribute("VertexColors")) {
            colors.append(2 + _newline);
            FloatTupleArrayAttribute colorsAttr = (FloatTupleArrayAttribute)attrs.getAttribute("VertexNormals");
            float[][] rgba = (float[][]) colorsAttr.get();
            int numVertices = rgba.length;
            for (int i = 0; i < numVertices; i++)
                colors.append(" " + rgba[i][0] + " " + rgba[i][1] + " " + rgba[i][2] + " " + rgba[i][3] + _newline);
        }

        return colors.toString();
    }

    // Write the faces
    private String _faces(Shape shape) {
    
        StringBuffer faceLine = new StringBuffer();
        IFaceSet faces = shape.getFaces();
        int numFaces = faces.size();
        int[] faceIndices = null;
    
        // Each face line gives its vertex count and then the vertex indices, so a triangle on
        // vertices 0, 1 and 2 becomes "3 0 1 2 ".
        for ( int face=0; face < numFaces; face++ ) {
    
            faceIndices = faces.getVertexIndices(face);
            faceLine.append(faceIndices.length + _space);
    
            for ( int vtx=0; vtx < faceIndices.length; vtx++ ) {
                faceLine.append( faceIndices[vtx] + _space );
            }
            faceLine.append( _newline );
        }

        return faceLine.toString();
    }


    /**
     * Thrown as an unchecked exception even though write declares IOException, so callers catching
     * only IOException will not catch it.
     */
    private void _checkOutput() throws IllegalStateException {
        if (_output == null) {
            throw new IllegalStateException("OffAsciiShapeWriter output has not been set");
        }
    }


}
