package edu.ucla.loni.ccb.shapeio.off.parser;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.ShapeComponent;
import edu.ucla.loni.ccb.shape.ShapeImpl;
import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.attribute.FloatAttribute;
import edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.IAttribute;
import edu.ucla.loni.ccb.shape.attribute.IntArrayAttribute;
import edu.ucla.loni.ccb.shape.data.DataReader;
import edu.ucla.loni.ccb.shape.data.DataReaderWriterFactory;
import edu.ucla.loni.ccb.shape.geometry.CGALFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IEdgeSet;
import edu.ucla.loni.ccb.shape.geometry.IFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.geometry.InappropriateGeometryException;
import edu.ucla.loni.ccb.shape.geometry.IrregularEdgeSet;
import edu.ucla.loni.ccb.shape.geometry.IrregularFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IrregularPointSet;
import edu.ucla.loni.ccb.shape.geometry.util.GeometryUtility;
import edu.ucla.loni.ccb.shapeio.FileTypes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.imageio.stream.ImageInputStream;

/**
 * This class parses an OFF ASCII files data and creates
 * a Shape from those data.
 *
 */
public class OffAsciiShapeParser
    implements OffShapeParser
{
    /**
     * The identifier used to identify the file as an OFF Object file.
     */
    public static String OFF_FILE_IDENTIFIER = "OFF";

    /**
     * Comment starts with a '#'.
     */
    public static final String COMMENT = "#";

    /**
     * Default alpha value for colors parsed without an alpha component.
     */
    public float DEFAULT_COLOR_ALPHA = 0.0f;

    /**
     * Possible vertex component values. Can be a combination of:
     * C = color component, N = normal component, S = texture component.
     */
    public static final String VERTEX_COLOR = "C";

    public static final String VERTEX_NORMAL = "N";

    public static final String VERTEX_TEXTURE = "S";

    /**
     * A 4 prefix gives four coordinates per vertex; followed by n, it adds the count read from the
     * file to four.
     */
    public static final String VERTEX_4DIM = "4";

    /**
     * An n prefix alone takes the coordinate count from the next number in the file.
     */
    public static final String VERTEX_NDIM = "n";


    private static String FILE_ERROR = "Invalid OFF Object file";

    /**
     * Holds the unread rest of the current line; tokens are consumed across lines, and a new line
     * is read only when this one is used up.
     */
    private StringTokenizer _tokenizer = null;

    DataReader _dataReader;

    /**
     * The shape that will be created.
     */
    private Shape _shape;

    /**
     * Set from the header; also the exclusive upper bound for face vertex indexes.
     */
    private int _vertexCount;

    /**
     * Number of coordinate rows per vertex; 3 unless the header prefix changes it, and reset to 3
     * by setInput.
     */
    private int _vertexDims = 3;


    /*
        Vertex components declared in the header. Can be a combination of:
        C = color component, N = normal component, S = texture component.
        They are read from each vertex line in the order they were declared.
    */
    ArrayList _vertexComponents = new ArrayList();

    /**
     * The number of faces in the shape.
     * Set by the header of the OFF file.
     */
    private int _faceCount;

    /**
     * When true, each nonblank line is printed with its number as it is read.
     */
    private boolean _echoInputLine = false;

    /**
     * Starts at -1 so the first nonblank line is number 0. Blank and comment-only lines are not
     * counted, so error line numbers count nonblank lines from zero.
     */
    private int _lineNumber = -1;

    /**
     * Constructs a new parser object from an input source.
     *
     * @param imageInputStream
     *         the data input source.
     */
    public OffAsciiShapeParser( final ImageInputStream imageInputStream )
    {
        _dataReader = DataReaderWriterFactory.getDataReader( imageInputStream );
    }

    /**
     * With this constructor, setInput must be called before reading, or read fails with
     * IOException.
     */
    public OffAsciiShapeParser()
    {
    }

    /**
     * Sets the input source.
     *
     * @param input
     *         the data input source.
     */
    public void setInput( final Object input )
    {
        // Resets per-input parse state so one parser can read several inputs; the shape and counts
        // are overwritten by the next read.
        _dataReader = DataReaderWriterFactory.getDataReader( input );
        _vertexComponents.clear();
        _vertexDims = 3;
        _tokenizer = null;
        _lineNumber = -1;
    }

    /**
     * Reads a <code>Shape</code> from an OFF ASCII input file.
     *
     * @return <code>Shape</code> represented in the OFF ASCII file.
     * @throws IOException <code>IOException</code> exception if error
     *                     occurs when reading the file.
     * @throws java.io.IOException
     *          if an error occurs when reading the data.
     */
    public Shape readTriangularFaceSet()
        throws IOException
    {
        if ( _dataReader == null ) {
            throw new IOException( "Input source must be set." );
        }

        // Points are read into a bare shape; faces and edges are set only after every face is
        // read, from a CGALFaceSet built on the full index array.
        _shape = _createShape();
        _readIdentifierString();
        _vertexCount = _readCount();
        _faceCount = _readCount();
        // The edge count is read as a float and only stored as the EDGES attribute; it is not
        // checked against the faces here.
        _readNumEdges( _readFloat() );
        _readVertices();
        try {
            _readFaces();
        } catch ( InappropriateGeometryException ige ) {
            // Geometry errors are rethrown as IOException with the same message, so callers handle
            // a single exception type.
            throw new IOException( ige.getMessage() );
        }
        FileTypes.setType( _shape, FileTypes.GEOMVIEW_OFF );
        return _shape;
    }

    /**
     * Reads a <code>Shape</code> from an OFF ASCII input file.
     *
     * @return <code>Shape</code> represented in the OFF ASCII file.
     * @throws IOException <code>IOException</code> exception if error
     *                     occurs when reading the file.
     * @throws java.io.IOException
     *          if an error occurs when reading the data.
     */
    public Shape read()
        throws IOException
    {
        if ( _dataReader == null ) {
            throw new IOException( "Input source must be set." );
        }

        // Unlike readTriangularFaceSet, the point, edge and face sets are linked up front and
        // faces are added one at a time.
        _shape = _createIrregularShape();
        _readIdentifierString();
        _vertexCount = _readCount();
        _faceCount = _readCount();
        _readNumEdges( _readFloat() );
        _readVertices();
        try {
            _readIrregularFaces();
        } catch ( InappropriateGeometryException ige ) {
            throw new IOException( ige.getMessage() );
        }
        FileTypes.setType( _shape, FileTypes.GEOMVIEW_OFF );
        return _shape;
    }

    /**
     * Private initialization method.
     *
     * @return The newly created Shape.
     */
    private Shape _createShape()
    {
        final
        Shape
            shape = new ShapeImpl();
        final
        IPointSet
            pointSet = new IrregularPointSet();
        shape.setVertices( pointSet );
        return shape;
    }

    /**
     * Does the same thing as _createShape, but also creates irregular edge and face sets.
     *
     * @return The newly created Shape.
     */
    private Shape _createIrregularShape()
    {
        final
        Shape
            shape = new ShapeImpl();
        final
        IPointSet
            pointSet = new IrregularPointSet();
        final
        IEdgeSet
            edgeSet = new IrregularEdgeSet( pointSet );
        final
        IFaceSet
            faceSet = new IrregularFaceSet( edgeSet );
        shape.setEdges( edgeSet );
        shape.setVertices( pointSet );
        shape.setFaces( faceSet );
        return shape;
    }


    /**
     * Reads the identifier token of the OFF file. Use this method to parse
     * extended format strings such as nOFF or 4OFF.
     *
     * @throws IOException <code>IOException</code> exception if error
     *                     occurs when reading the file.
     * @throws java.io.IOException
     *          if an error occurs when reading the data.
     */
    private void _readIdentifierString()
        throws IOException
    {
        final
        Object
            token = _nextToken();
        // A bare number first means the header line is absent and the vertex count has been read
        // as the identifier.
        if ( token instanceof Number ) {
            // no identifier string -- hope it is a normal 3D OFF file
            _vertexDims = 3;
            // put the count back in front of the rest of the line
            final
            String
                rest = _tokenizer.hasMoreTokens() ? _tokenizer.nextToken( "" ) : "";
            // nextToken with an empty delimiter set returns the rest of the line as one token, so
            // the count is pushed back as text and parsed again; for the line "8 6 0" the new
            // tokenizer holds 8.0, 6 and 0, giving 8 vertices, 6 faces and 0 edges.
            _tokenizer = new StringTokenizer( token + " " + rest );
            return;    // the count is read again by the caller
        } else if ( token instanceof String ) {
            String
                id = ( String )token;
            // Any token ending in OFF is accepted; the part before the first OFF, such as CN in
            // CNOFF, lists the vertex components.
            if ( id.endsWith( OFF_FILE_IDENTIFIER ) ) {
                final
                int
                    identifierIndex = id.indexOf( OFF_FILE_IDENTIFIER );
                if ( identifierIndex > 0 ) {
                    _setVertexComponents( id.substring( 0, identifierIndex ) );
                }
            } else {
                _fileError( token, _lineNumber );
            }
        } else {
            _fileError( token, _lineNumber );
        }
    }

    /**
     * Edges not supported - just set attribute.
     */
    private void _readNumEdges( final float edges )
    {
        final
        AttributeSet
            attr = _shape.getAttributeSet();
        final
        FloatAttribute
            edgesAttr = new FloatAttribute( "EDGES", edges );
        attr.addAttribute( edgesAttr );
    }

    /**
     * Reads the vertex points from the OFF file.
     *
     * @throws IOException <code>IOException</code> exception if error
     *                     occurs when reading the file.
     * @throws java.io.IOException
     *          if an error occurs when reading the data.
     */
    private void _readVertices()
        throws IOException
    {
        if ( _vertexDims < 0 ) {
            throw new IOException( FILE_ERROR + " invalid vertex dimension on line:" + _lineNumber );
        }
        // Stored one row per coordinate, so coords[0] holds every x value.
        float[][]
            coords = new float[_vertexDims][ _vertexCount ];

        // the following three are floats because they may be normalized;
        // these arrays just used to collect values from file, then normalized
        // and transferred to float-tuple-array attributes.
        float[][]
            vertexColors = null,
            vertexNormals = null,
            vertexTextures = null;
        // Arrays are made only for declared components; an S component fails here before any
        // vertex is read.
        for ( int i = 0; i < _vertexComponents.size(); i++ ) {
            final
            String
                componentType = ( String )_vertexComponents.get( i );
            if ( componentType.equals( VERTEX_COLOR ) ) {
                vertexColors = new float[_vertexCount][];
            } else if ( componentType.equals( VERTEX_NORMAL ) ) {
                vertexNormals = new float[_vertexCount][];
            } else if ( componentType.equals( VERTEX_TEXTURE ) ) {
                vertexTextures = new float[_vertexCount][];
                throw new IOException( "ShapeTools cannot yet read VertexTextures." );
            }
        }

        // Vertex values are read as a token stream, coordinates first, then components; line
        // breaks matter only when counting color values.
        for ( int i = 0; i < _vertexCount; i++ ) {
            for ( int dim = 0; dim < _vertexDims; dim++ ) {
                coords[ dim][i] = _readFloat();
            }
            for ( int j = 0; j < _vertexComponents.size(); j++ ) {
                final
                String
                    componentType = ( String )_vertexComponents.get( j );
                if ( componentType.equals( VERTEX_COLOR ) ) {
                    // The color count is the tokens left on the line, less three when normals
                    // follow the color. For CNOFF and the line "1 2 3 255 0 0 0 0 1", six tokens
                    // remain and three are colors. More than four color values overflow the
                    // four-slot array.
                    vertexColors[i] = _readRGBAColor( _tokenizer.countTokens() - ( _vertexComponents.indexOf( VERTEX_NORMAL ) > j ? 3 : 0 ) );
                } else if ( componentType.equals( VERTEX_NORMAL ) ) {
                    vertexNormals[i] = _readNormal();
                } else if ( componentType.equals( VERTEX_TEXTURE ) ) {
                    // just stop the tokenizer here because not implemented.
                    _tokenizer = null;
                }
            }
        }

        // Colors are divided by 255 only when some value exceeds 1, and then all of them, alpha
        // included. With 255 128 0 and the default alpha the color becomes 1.0, about 0.502, 0, 0;
        // a vertex given 1.0 in the same file becomes about 0.0039.
        _normalizeRGBAColor( vertexColors, 1.0f, 255.0f );

        _shape.getVertices().setPoints( coords );
        if ( vertexColors != null ) {
            final
            FloatTupleArrayAttribute
                colorsAttr = new FloatTupleArrayAttribute( "VertexColors", vertexColors );
            _shape.getVertices().getAttributeSet().addAttribute( colorsAttr );
            _shape.getVertices().setCommonAttributeName( ShapeComponent.COLOR_ATTRIBUTE, "VertexColors" );
        }
        if ( vertexNormals != null ) {
            final
            FloatTupleArrayAttribute
                normalsAttr = new FloatTupleArrayAttribute( "VertexNormals", vertexNormals );
            _shape.getVertices().getAttributeSet().addAttribute( normalsAttr );
        }
    }

    /**
     * Reads the faces of an irregular mesh from the OFF file and adds them
     * to the shape's irregular face set.
     *
     * @throws IOException <code>IOException</code> exception if error
     *                     occurs when reading the file.
     * @throws java.io.IOException
     *          if an error occurs when reading the data.
     * @throws edu.ucla.loni.ccb.shape.geometry.InappropriateGeometryException
     *          Thrown when there is an inconsistency within existing geometries.
     */
    private void _readIrregularFaces()
        throws IOException, InappropriateGeometryException
    {
        // Each face line holds a count, that many vertex indexes, then an optional color. The
        // first face fixes the color layout: three or four values give float RGBA, one gives an
        // int, anything else means no colors; later faces must use the same layout.
        int
            numVertices = 0,
            vertexIndex = 0;

        /*
        faceColors stays null when no face colors are present; it is
        checked afterwards before adding the corresponding attribute.
        */
        Object
            faceColors = null;
        boolean
            faceColorsDefined = false;
        // facecolors can be read as either int or float.

        for ( int i = 0; i < _faceCount; i++ ) {
            numVertices = _readCount();
            final
            int[]
                indices = new int[ numVertices];
            for ( int j = 0; j < numVertices; j++ ) {
                vertexIndex = _readVertexIndex();
                indices[j] = vertexIndex;
            }
            // Add the face to the shape's irregular face set.
            GeometryUtility.addVertexPolygonFace( _shape.getFaces(), indices );
            // identify color through number of color components on this line
            int
                numColorComponents = _tokenizer.countTokens();
            if ( !faceColorsDefined ) {
                switch ( numColorComponents ) {
                    case 3:
                    case 4:
                        // Float colors always get four slots; a three-value color keeps
                        // DEFAULT_COLOR_ALPHA in the last.
                        faceColors = new float[_faceCount][ 4];
                        break;
                    case 1:
                        // A single value is truncated to int, so 2.7 is stored as 2.
                        faceColors = new int[_faceCount];
                        break;
                }
                faceColorsDefined = true;
            }
            // Tokens left unread on a face line, such as two trailing values, are taken as the
            // start of the next face.
            if ( numColorComponents == 3 || numColorComponents == 4 ) {
                ( ( float[][] )faceColors )[i] = _readRGBAColor( numColorComponents );
            } else if ( numColorComponents == 1 ) {
                ( ( int[] )faceColors )[i] = _readInt();
            }
        }

        if ( faceColors != null ) {
            final
            AttributeSet
                faceAttributes = _shape.getFaces().getAttributeSet();
            IAttribute
                faceColorsAttribute = null;
            if ( faceColors instanceof float[][] ) {
                _normalizeRGBAColor( ( float[][] )faceColors, 1.0f, 255.0f );
                faceColorsAttribute = new FloatTupleArrayAttribute( "FaceColors", ( float[][] )faceColors );
            } else if ( faceColors instanceof int[] ) {

                faceColorsAttribute = new IntArrayAttribute( "FaceColors", ( int[] )faceColors );
            }
            if ( faceColorsAttribute != null ) {
                faceAttributes.addAttribute( faceColorsAttribute );
            }
            _shape.getFaces().setCommonAttributeName( ShapeComponent.COLOR_ATTRIBUTE, "FaceColors" );
        }

    }

    /**
     * Reads the faces from the OFF file and sets a <code>CGALFaceSet</code>
     * built from them, and its edges, in the shape.
     *
     * @throws IOException <code>IOException</code> exception if error
     *                     occurs when reading the file.
     * @throws java.io.IOException
     *          if an error occurs when reading the data.
     * @throws edu.ucla.loni.ccb.shape.geometry.InappropriateGeometryException
     *          Thrown when there is an inconsistency within existing geometries.
     */
    private void _readFaces()
        throws IOException, InappropriateGeometryException
    {
        // Index arrays are gathered for all faces first because the CGALFaceSet is built from the
        // complete array.
        int
            numVertices = 0,
            vertexIndex = 0;
        /*
        faceColors stays null when no face colors are present; it is
        checked afterwards before adding the corresponding attribute.
        */
        Object
            faceColors = null;
        boolean
            faceColorsDefined = false;
        // facecolors can be read as either int or float.

        int[][]
            vertexIndices = new int[_faceCount][];
        for ( int i = 0; i < _faceCount; i++ ) {
            numVertices = _readCount();
            vertexIndices[i] = new int[ numVertices];
            for ( int j = 0; j < numVertices; j++ ) {
                vertexIndex = _readVertexIndex();
                vertexIndices[i][j] = vertexIndex;
            }
            // identify color through number of color components on this line
            int
                numColorComponents = _tokenizer.countTokens();
            if ( !faceColorsDefined ) {
                switch ( numColorComponents ) {
                    case 3:
                    case 4:
                        faceColors = new float[_faceCount][ 4];
                        break;
                    case 1:
                        faceColors = new int[_faceCount];
                        break;
                }
                faceColorsDefined = true;
            }
            if ( numColorComponents == 3 || numColorComponents == 4 ) {
                ( ( float[][] )faceColors )[i] = _readRGBAColor( numColorComponents );
            } else if ( numColorComponents == 1 ) {
                ( ( int[] )faceColors )[i] = _readInt();
            }
        }

        final
        CGALFaceSet
            faces = new CGALFaceSet( _shape.getVertices(), vertexIndices );
        if ( faceColors != null ) {
            final
            AttributeSet
                faceAttributes = faces.getAttributeSet();
            IAttribute
                faceColorsAttribute = null;
            if ( faceColors instanceof float[][] ) {
                _normalizeRGBAColor( ( float[][] )faceColors, 1.0f, 255.0f );
                faceColorsAttribute = new FloatTupleArrayAttribute( "FaceColors", ( float[][] )faceColors );
            } else if ( faceColors instanceof int[] ) {

                faceColorsAttribute = new IntArrayAttribute( "FaceColors", ( int[] )faceColors );
            }
            if ( faceColorsAttribute != null ) {
                faceAttributes.addAttribute( faceColorsAttribute );
            }
            faces.setCommonAttributeName( ShapeComponent.COLOR_ATTRIBUTE, "FaceColors" );
        }
        _shape.setFaces( faces );
        // Edges come from the new face set, so they match the faces just read.
        _shape.setEdges( faces.getEdges() );
    }

    private float[] _readRGBAColor( final int numComponents )
        throws IOException
    {
        final
        float[]
            rgbaColor = new float[4];
        // alpha component defaults to DEFAULT_COLOR_ALPHA
        rgbaColor[3] = DEFAULT_COLOR_ALPHA;
        // Reads exactly numComponents values; 3 keeps the default alpha, 4 reads alpha from the
        // file.
        for ( int i = 0; i < numComponents; i++ ) {
            rgbaColor[i] = _readFloat();
        }
        return rgbaColor;
    }

    private void _normalizeRGBAColor( final float[][] rgba, final float threshold, final float divisor )
    {
        if ( rgba == null ) {  // nothing to normalize
            return;
        }
        boolean doNormalize = false;

        // The check stops at the first value over threshold in a row but keeps scanning rows;
        // every row is taken to be as long as the first. An empty array skips both loops.
        for ( int i = 0; i < rgba.length; i++ ) {
            for ( int c = 0; c < rgba[0].length; c++ ) {
                if ( rgba[i][c] > threshold ) {
                    doNormalize = true;
                    break;
                }
            }
        }
        if ( doNormalize ) {
            for ( int i = 0; i < rgba.length; i++ ) {
                for ( int c = 0; c < rgba[0].length; c++ ) {
                    rgba[i][c] /= divisor;
                }
            }
        }
    }

    private float[] _readNormal()
        throws IOException
    {
        final
        float[]
            normal = new float[3];
        for ( int i = 0; i < 3; i++ ) {
            normal[i] = _readFloat();
        }
        return normal;
    }

    private int _readInt()
        throws IOException
    {
        int
            value = 0;
        final
        float
            fValue = _readFloat();
        // The cast truncates toward zero, so 3.9 gives 3 and -0.5 gives 0, which passes the count
        // and index checks.
        value = ( int )fValue;
        return value;
    }

    private int _readCount()
        throws IOException
    {
        final
        int
            value = _readInt();
        // Zero is a valid count.
        if ( value < 0 ) {
            throw new IOException( FILE_ERROR + " negative count on line:" + _lineNumber );
        }
        return value;
    }

    private int _readVertexIndex()
        throws IOException
    {
        final
        int
            value = _readInt();
        // Indexes are zero-based and must be below the vertex count from the header.
        if ( value < 0 || value >= _vertexCount ) {
            throw new IOException( FILE_ERROR + " vertex index out of range on line:" + _lineNumber );
        }
        return value;
    }

    /*
    If the next token is a float, just return its value.
    Otherwise throw an IOException naming the current line.
    */
    private float _readFloat()
        throws IOException
    {
        final
        Object
            token = _nextToken();
        if ( token instanceof Float ) {
            return ( ( Float )token ).floatValue();
        } else {
            throw new IOException( FILE_ERROR + " reading float on line:" + _lineNumber );
        }
    }

    /**
     * Returns next token.
     *
     * @throws IOException <code>IOException</code> exception if error
     *                     occurs when reading the file.
     * @throws java.io.IOException
     *          if an error occurs when reading the data.
     * @return The next token.
     */
    public Object _nextToken()
        throws IOException
    {
        if ( _tokenizer == null ||
             !_tokenizer.hasMoreTokens() ) {
            String
                currentLine;

            currentLine = _dataReader.readLine();
            if ( currentLine == null ) {
                // End of input inside the data always fails, so a truncated file never yields a
                // partial shape.
                throw new IOException( FILE_ERROR + " unexpected end of file after line:" + _lineNumber );
            }

            int
                commentIndex = currentLine.indexOf( COMMENT );
            if ( commentIndex > -1 ) {
                // Everything from the first # on the line is dropped.
                currentLine = currentLine.substring( 0, commentIndex );
            }
            _tokenizer = new StringTokenizer( currentLine );

            // Blank lines recurse until a line with tokens or the end of input.
            if ( !_tokenizer.hasMoreElements() ) {
                // Recurse because line could have been blank.
                return _nextToken();
            } else {
                _lineNumber++;
                if ( _echoInputLine ) {
                    System.out.println( _lineNumber + ":" + currentLine + ":" );
                }
            }
        }
        final
        String
            word = _tokenizer.nextToken();
        Object
            token;
        try {
            // Float.valueOf also accepts forms such as NaN, Infinity and a trailing f or d; any
            // other word is returned as a String.
            token = Float.valueOf( word );
        } catch ( NumberFormatException n ) {
            token = word;
        }
        return token;
    }

    /**
     * Currently has no effect.
     *
     * @param verbose <code>boolean</code> value: true to show messages,
     *                false to disable.
     */
    public void setVerbose( final boolean verbose )
    {
    }

    /**
     * Parses the string variable that could be a combination of
     * <CODE>VERTEX_4DIM</CODE> (4), <CODE>VERTEX_NDIM</CODE> (n),
     * <CODE>VERTEX_COLOR</CODE> (C), <CODE>VERTEX_NORMAL</CODE> (N),
     * <CODE>VERTEX_TEXTURE</CODE> (S).
     *
     * @param headerPrefix the <code>String</code> prefix to parse.
     * @throws IOException if an error exists during parsing.
     */
    private void _setVertexComponents( final String headerPrefix )
        throws IOException
    {
        for ( int i = 0; i < headerPrefix.length(); i++ ) {
            String
                chr = headerPrefix.substring( i );
            // substring(i).startsWith tests the character at i. Characters matching no component
            // are ignored, and components are kept in prefix order, which is the order they are
            // read on each vertex line.
            if ( chr.startsWith( VERTEX_COLOR // C
            ) ) {
                _vertexComponents.add( VERTEX_COLOR );
            } else if ( chr.startsWith( VERTEX_NORMAL // N
            ) ) {
                _vertexComponents.add( VERTEX_NORMAL );
            } else if ( chr.startsWith( VERTEX_TEXTURE // S
            ) ) {
                _vertexComponents.add( VERTEX_TEXTURE );
                i++; // skip the character following 'S'
            } else if ( chr.startsWith( VERTEX_4DIM ) ) {
                // The count after 4n is the token read right after the identifier; 4nOFF followed
                // by 2 gives six coordinates per vertex.
                if ( i + 1 < headerPrefix.length() ) {
                    i++; // move to next string character
                    chr = headerPrefix.substring( i, i + 1 );
                    if ( !chr.equals( VERTEX_NDIM ) ) {
                        _fileError( headerPrefix + OFF_FILE_IDENTIFIER, _lineNumber );
                    }
                    // parse one integer value to get number of trailing dims
                    _vertexDims = _readCount() + 4;
                } else {
                    _vertexDims = 4;
                }

            } else if ( chr.startsWith( VERTEX_NDIM // n
            ) ) {
                // nOFF followed by 5 gives five coordinates per vertex; 0 is accepted.
                _vertexDims = _readCount();
            }
        }
    }

    /**
     * Throws an error about the OFF file that was parsed.
     *
     * @param token      the last token read.
     * @param lineNumber the number of the line of the file that is invalid.
     * @throws IOException If the file is invalid, this method
     *                     returns an <code>IOException</code> containing this error message.
     */
    private void _fileError( final Object token, final int lineNumber )
        throws IOException
    {
        // Always throws, so control never returns to the caller from here.
        throw new IOException(
            FILE_ERROR + " identifier " + token + " at line:" + lineNumber );
    }

}
