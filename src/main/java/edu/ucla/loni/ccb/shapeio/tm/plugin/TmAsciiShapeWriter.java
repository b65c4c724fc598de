/*
 * Writes a Shape in the ASCII TM layout that the parser reads. The output is a count line, one
 * line of three formatted coordinates per vertex, and one line of three one-based indices per
 * face. Each face's last index is multiplied by its ORIENTATION value, so -1 makes it negative.
 * _write checks the output, builds each section as a string and passes it to writeLine in that
 * fixed order, then calls close(). Number formatting and line endings come from the inherited
 * _formatter and _newline.
 */
package edu.ucla.loni.ccb.shapeio.tm.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.attribute.IntArrayAttribute;
import edu.ucla.loni.ccb.shape.geometry.IFaceSet;
import edu.ucla.loni.ccb.shapeio.ShapeAsciiWriter;
import edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi;

import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;

public class TmAsciiShapeWriter
    extends ShapeAsciiWriter {

    private static final String _space = " ";

    /**
     * Coordinate rows written per vertex, matching the three the parser reads.
     */
    private int _numDimensions = 3;
    
    /**
     * Typed copy of _output set by _prepareOutputStream.
     */
    ImageOutputStream _ios;

    /**
     * Creates a new instance of TmAsciiShapeWriter.  
     * 
     * @param originatingProvider the ShapeWriterSpi that is constructing this
     *            object.
     */
    public TmAsciiShapeWriter(ShapeWriterSpi originatingProvider) {
        super(originatingProvider);
    }

    @Override
    public void write(Shape shape)
        throws IOException {
        
        _write(shape);
    }

    private void _write(Shape shape)
        throws IOException {

        // Runs first so a missing output fails before any section is built.
        _prepareOutputStream();
        
        String line = _counts(shape);
        writeLine(line);

        line = _vertices(shape);
        writeLine(line);

        line = _faces(shape);
        writeLine(line);

        close();
    }
    
    private String _counts(Shape shape) {
        
        StringBuffer counts = new StringBuffer("");
        
        // Each count is followed by a space, giving for example "4 2 " and a newline; the parser
        // ignores extra whitespace.
        counts.append(shape.getVertices().size() + _space); 
        counts.append(shape.getFaces().size() + _space); 
        counts.append(_newline);
        
        return counts.toString();
    }
    
    private String _vertices(Shape shape) {
        
        StringBuffer vertices = new StringBuffer();
        float[][] coords = shape.getVertices().getPoints();
        shape.getVertices().getAttributeSet();
        // Points are stored [dimension][vertex], so the length of the first row, the x row, is the
        // vertex count.
        int numVertices = (coords[0]).length;
        
        for(int v = 0; v < numVertices; v++) {
        
            for(int dim = 0 ; dim < _numDimensions; dim++) {  
                vertices.append(_formatter.format(coords[dim][v]) + _space);
            }  
            
            vertices.append(_newline);
        }
        
        return vertices.toString();
    }

    private String _faces(Shape shape) {
    	
        StringBuffer faceLine = new StringBuffer();
        IFaceSet faces = shape.getFaces();
    	int numFaces = faces.size();
    	int nextIndex = 0;
    	int[] faceIndices = null;
    	int[] orientations = null;
    	
    	String name = TmFormatProperties.ORIENTATION;
        AttributeSet faceAttributes = faces.getAttributeSet();
        
        // Without the attribute, every face is written with orientation 1, so all indices stay
        // positive.
        if(faceAttributes.hasAttribute(name)) {
        	IntArrayAttribute orientationsAttr = (IntArrayAttribute)faceAttributes.getAttribute(name);
        	// The array must have at least numFaces entries, or the loop below throws
        	// ArrayIndexOutOfBoundsException.
        	orientations = (int[])orientationsAttr.get();
        } else {
        	orientations = new int[numFaces];
        	for(int i = 0 ; i < numFaces; i++) {
        		orientations[i] = 1;
        	}
        }
    	
    	for(int face = 0; face < numFaces; face++) {
    		
    		// Only the first three indices of each face are written.
    		faceIndices = faces.getVertexIndices(face);	
    		faceLine.append((faceIndices[0] + 1) + _space);
    		faceLine.append((faceIndices[1] + 1) + _space);
    		// Example: zero-based indices {0, 1, 2} with orientation -1 write "1 2 -3 ", which the
    		// parser reads back as the same indices and -1.
    		faceLine.append(((faceIndices[2] + 1) * orientations[face]) + _space);
	    	faceLine.append(_newline);
	    }
      
		return faceLine.toString();
	}
    
    private void _prepareOutputStream()
    	throws IllegalStateException {
    	
    	// Throws IllegalStateException before any output is produced.
    	if (_output == null) {
            throw new IllegalStateException(
                    "TM Shape Writer output has not been set");
        }

        // The cast throws ClassCastException when the output is not an ImageOutputStream.
        _ios = (ImageOutputStream)_output;

    }
}
