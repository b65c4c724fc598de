/*
 * Parses an ASCII triangle-mesh stream into a Shape. The stream holds a header with the vertex and
 * face counts, then three floats per vertex, then three one-based indices per face; the sign of a
 * face's last index records its orientation. read() builds an empty shape, reads the counts and
 * checks them against the data left, then reads vertices and then faces. These steps share one
 * tokenizer and stream position, so that order is fixed. Every value comes through _nextToken,
 * which pulls lines on demand, drops text after "#", skips blank lines and returns each word as a
 * Float or a String.
 */
package edu.ucla.loni.ccb.shapeio.tm.parser;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.ShapeImpl;
import edu.ucla.loni.ccb.shape.attribute.IntArrayAttribute;
import edu.ucla.loni.ccb.shape.geometry.CGALFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.geometry.IrregularPointSet;
import edu.ucla.loni.ccb.shapeio.FileTypes;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.imageio.stream.ImageInputStream;

public class TmAsciiShapeParser
    implements TmShapeParser {

    public static String COMMENT = "#";
    private static String FILE_ERROR = "Invalid TM file";

    ImageInputStream _inputStream = null;
    /**
     * Holds the words still unread on the current line; it is null before the first read and
     * carries across the count, vertex and face steps.
     */
    private StringTokenizer _tokenizer = null;
    
    private Shape _shape;
    private int _vertexCount;
    private int _vertexDims = 3;
    private int _verticesPerFace = 3;
    private int _faceCount;

    private boolean _echoInputLine = false;
    private boolean _verbose = false;
    /**
     * Starts at -1 and is raised once per non-blank line, so the first content line is reported as
     * 0 in error messages.
     */
    private int _lineNumber = -1;

    /**
     * Creates a parser reading from the given stream.
     * @param imageInputStream
     */
    public TmAsciiShapeParser(ImageInputStream imageInputStream) {
        _inputStream = imageInputStream;
    }
    
    public TmAsciiShapeParser() {
    }

    @Override
    public void setInput(Object input) {
        // The cast throws ClassCastException for anything other than an ImageInputStream.
        _inputStream = (ImageInputStream)input;
    }  

    @Override
    public Shape read()
        throws IOException {

        if(_inputStream == null) {
            throw new IOException("Input stream must be set.");
        }
        
        _shape = _createShape();
        
        // Counts are read as floats and truncated, so a header word "3.7" yields 3.
        _vertexCount = _readInt();
        _faceCount = _readInt();
        // Must run before the read methods, which size their arrays from these counts.
        _checkCounts();

        _readVertices();
        _readFaces();
        
        FileTypes.setType(_shape, FileTypes.LONI_TRI);
        
        return _shape;
    }
    
    /**
     * Verifies that the vertex and face counts are not negative and, when
     * the stream length is known, that the stream holds enough values.
     */
    private void _checkCounts() throws IOException {

        if (_vertexCount < 0 || _faceCount < 0) {
            throw new IOException(FILE_ERROR + " invalid counts on line:" + _lineNumber);
        }
        // ImageInputStream.length() returns -1 when the length is unknown, and then only the sign
        // check above applies.
        long length = _inputStream.length();
        if (length >= 0) {
            // Each remaining value needs at least one byte, so unread bytes plus the words left on
            // the current line give an upper bound on the values left. For example, 4 vertices and
            // 2 faces need 4*3 + 2*3 = 18 values, and 10 bytes with no words pending fails.
            long available = length - _inputStream.getStreamPosition();
            if (_tokenizer != null) {
                available += _tokenizer.countTokens();
            }
            // Long arithmetic keeps large counts from overflowing int before the comparison.
            long needed = (long) _vertexCount * _vertexDims
                + (long) _faceCount * _verticesPerFace;
            if (needed > available) {
                throw new IOException(FILE_ERROR + " invalid counts on line:" + _lineNumber);
            }
        }
    }

    private Shape _createShape() {
        
        Shape shape = new ShapeImpl();
        IPointSet pointSet = new IrregularPointSet();
        shape.setVertices(pointSet);
        
        return shape;
    }
    
    private void _readVertices() throws IOException {
        
        // The array is indexed [dimension][vertex], so coords[2][5] is the z of the sixth vertex.
        float[][] coords = new float[_vertexDims][_vertexCount];

        for(int v = 0; v < _vertexCount; v++) {
            
            for(int d = 0; d < _vertexDims; d++) {
                coords[d][v] = _readFloat();
            }
        }
        _shape.getVertices().setPoints(coords);
    }
    
    private void _readFaces() throws IOException {
        
        int element = 0;
        int[][] faceVertices = new int[_faceCount][];
        int[] faceOrientation = new int[_faceCount];
        
        for(int f = 0; f < _faceCount; f++) {

            faceVertices[f] = new int[_verticesPerFace];

            for(int e = 0; e < _verticesPerFace; e++) {
                
                element = _readInt();
                
                // vertices are one based in file
                if(e < (_verticesPerFace - 1)) {
                    faceVertices[f][e] = element - 1;
                    
                } else {
                    faceOrientation[f] = (element < 0) ? -1 : 1;
                    faceVertices[f][e] = Math.abs(element) - 1;
                }
            }
        }
        
        // Faces reference the already stored vertex set, so vertices must be read first. Edges are
        // then taken from the finished face set.
        CGALFaceSet faces = new CGALFaceSet(_shape.getVertices(), faceVertices);
        IntArrayAttribute orientationAttr = 
            new IntArrayAttribute("ORIENTATION", faceOrientation);
        faces.getAttributeSet().addAttribute(orientationAttr);
        
        _shape.setFaces(faces);
        _shape.setEdges(faces.getEdges());
    }
    
    private int _readInt() throws IOException {
        
        int value = 0;
        float fValue = _readFloat();
        // The cast truncates toward zero, and floats beyond the int range clamp to
        // Integer.MIN_VALUE or MAX_VALUE.
        value = (int)fValue;
        
        return value;
    }
    
    private float _readFloat() throws IOException {

        float value = 0;
        Object token = _nextToken();

        // A non-numeric word where a number is expected becomes an IOException naming the current
        // line.
        if (token instanceof java.lang.Float) {
            value = ((Float) token).floatValue();
        } else {
            throw new IOException(FILE_ERROR + " reading float on line:" + _lineNumber); 
        }
        return value;
    }

    /**
     * reads the next token. A candidate token (ie. delimited by whitespace) is returned as either
     * a string or Float object, depending upon whether the candidate token is numeric or not
     */
    public Object _nextToken()
        throws IOException {

        if (_tokenizer == null || !_tokenizer.hasMoreTokens()) {

            // readLine returns null at end of stream, so running out of data here fails with
            // FILE_ERROR.
            String currentLine = _inputStream.readLine();
            if (currentLine == null) {
                throw new IOException(FILE_ERROR + " unexpected end of file after line:" + _lineNumber);
            }
            int commentIndex = currentLine.indexOf(COMMENT);
            
            if(commentIndex > -1)  {
                currentLine = currentLine.substring(0, commentIndex);
            }
            
            _tokenizer = new StringTokenizer(currentLine);
            
            if (!_tokenizer.hasMoreElements()) {
                // A blank or comment-only line recurses to fetch the next line without advancing
                // _lineNumber.
                return _nextToken();
            }
            
            _lineNumber += 1;
            
            if (_echoInputLine) {
                System.out.println(_lineNumber + ":" + currentLine + ":");
            }
        }

        String word = _tokenizer.nextToken();
        
        Object token;
        try {
            // Float.valueOf also accepts forms such as "1e3", "NaN" or "2f", so these count as
            // numbers too.
            token = Float.valueOf(word);
        } catch (NumberFormatException n) {
            token = word;
        }

        return token;
    }

    public void setVerbose(boolean verbose) {
        _verbose = verbose;
    }

    public boolean getVerbose() {
        return _verbose;
    }

}
