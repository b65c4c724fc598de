package edu.ucla.loni.ccb.shapeio.vtk.parser;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.ShapeImpl;
import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.attribute.IAttribute;
import edu.ucla.loni.ccb.shape.attribute.IntArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.StringAttribute;
import edu.ucla.loni.ccb.shape.data.DataReader;
import edu.ucla.loni.ccb.shape.data.DataReaderWriterFactory;
import edu.ucla.loni.ccb.shape.geometry.CGALFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.geometry.IrregularPointSet;
import edu.ucla.loni.ccb.shapeio.FileTypes;

import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import javax.imageio.stream.ImageInputStream;

/**
 * Reads a VTK format file (Ascii version) into a {@link Shape} object.
 */
public class VtkAsciiUnstructuredGridShapeParser extends VtkShapeParser {
    // The Shape
    private Shape _shape;

    // Number of vertices and faces in the DataSet
	private int _vertexCount;
    private int _faceCount;
    
    // The number of vertex dimensions
    private int _vertexDims = 3;

    // The data reader for reading shape files.
    private DataReader      _dataReader;

    //For cell tokenizing
    private StringTokenizer _tokenizer = null;

    /**
     * Counts every line taken from the reader, blank ones included. It is used only in error
     * messages.
     */
    private int             _lineNumber = 0;

    private int[] _cellTypes;
    
    /**
     * Default constructor.
     */
    public VtkAsciiUnstructuredGridShapeParser() {
    }

    /**
     * Constructor which takes an ImageInputStream and initializes the
     * data reader.
     *
     * @param imageInputStream The ImageInputStream from which the shape
     *                         attribute can be obtained
     */
    public VtkAsciiUnstructuredGridShapeParser(ImageInputStream imageInputStream) {
        _dataReader = DataReaderWriterFactory.getDataReader(imageInputStream);
	}

    /**
     * Constructor which takes an InputStream and initializes the
     * data reader.
     *
     * @param inputStream The InputStream from which the shape
     *                    attribute can be obtained
     */
    public VtkAsciiUnstructuredGridShapeParser(InputStream inputStream) {
        _dataReader = DataReaderWriterFactory.getDataReader(inputStream);
    }

    /**
     * Set the data input source from which to read the Vtk data.
     *
     * @param input The data input
     */
    public void setInput(Object input){
        _dataReader = DataReaderWriterFactory.getDataReader(input);
    }

	/**
	 * Reads the VTK file from the source DataReader as set through
     * the <code>setInput</code> methods. The expected file format is
     * as follows:
     *  <ul>
     *   <li> 1st line must be of the format "# vtk DataFile Version x.x"
     *          where the version is the vtk file version.</li>
     *          
	 *   <li> 2nd line is a user defined header String.</li>
     *
     *   <li> 3rd line specifies the file format, either BINARY or ASCII.</li>
     *          
     *   <li> 4th line must be "DATASET UNSTRUCTURED_GRID".</li>
     *
     *   <li> The remaining sections are the POINTS block (number of vertices,
     *          data type and coordinates), the CELLS block (number of cells,
     *          size and vertex indices of each cell) and the CELL_TYPES block.</li>
     *  </ul>
     *
	 * @throws  IOException
     *          If there is a problem parsing or reading the file.
	 */

    public Shape read() throws IOException {
        // An input must first be set through a constructor or setInput.
        if (_dataReader == null){
            throw new IOException("Input source must be set.");
        }
        IPointSet pointSet = null;
        IFaceSet faces = null;
        
        //First line in the file must be the the format "# vtk DataFile Version".
        String firstLine = _dataReader.readLine();
        _lineNumber++;
        String versionAndIdentifier = "# vtk DataFile Version";
        if (!firstLine.startsWith(versionAndIdentifier)) {
            throw new IOException("Invalid VTK file format. Invalid first line.");
        }
        // The version is the text after the identifier and one separating character. For example,
        // "# vtk DataFile Version 3.0" gives "3.0".
        String version = firstLine.substring((versionAndIdentifier.length() + 1));
        
        //Second line is user defined header
        String header = _skipBlankLine(_dataReader.readLine());
        // The header went through _skipBlankLine. A blank second line is therefore skipped, the
        // next non-blank line becomes the header, and the format is read from the line after that.
        _lineNumber++;

        
        //Third line - The format type, either "ASCII" or "BINARY"
        String format = _skipBlankLine(_dataReader.readLine());
        _lineNumber++;
        // ASCII or BINARY passes in any letter case. The value is kept as the Format attribute.
        if (!_validateFormatType(format)) {
            throw new IOException("Invalid VTK file format. The file format must be either \"ASCII\" or \"BINARY\"");
        }
        
        //Fourth line - THe dataset type, must be "DATASET UNSTRUCTURED_GRID"
        String datasetInfo = _nextToken();
        // The dataset keyword and its type are read as tokens, not as one line, so they may be
        // split across lines.
        String dataset = _nextToken();
        if (!datasetInfo.equalsIgnoreCase("DATASET")) {
            throw new IOException("Invalid VTK file format. Invalid fourth line.");
        }
        if (!dataset.equalsIgnoreCase("UNSTRUCTURED_GRID")) {
            throw new IOException("Invalid VTK file format. The dataset is not a" +
                "UNSTRUCTURED_GRID");
        }
        // currentLine is never reassigned. The loop ends only when _nextToken throws at end of
        // input, and that IOException is the normal exit.
        String currentLine = "";
       
        //Set the default status if sections of the file have already been read.
        boolean pointsNotRead = true;
        boolean cellsNotRead = true;
        boolean cellTypesNotRead = true;
        

        try {
            while (currentLine != null) { //Read sections until the end of the input

                // Tokens other than the three keywords are dropped one at a time. Any other
                // section is stepped over token by token.
                String keyword = _nextToken();
                
                if (keyword.equalsIgnoreCase("POINTS")) {
                    String numOfVertices = _nextToken();
                    // A non-numeric count throws an unchecked NumberFormatException. The
                    // IOException handler below does not catch it, so it leaves read() directly.
                    _vertexCount = new Integer(numOfVertices);
                    if (_vertexCount < 0) {
                        throw new IOException("Invalid number of points \"" + numOfVertices + "\" on line:" + _lineNumber);
                    }
                    pointSet = _readVertices();
                    pointsNotRead = false;
                } else if (keyword.equalsIgnoreCase("CELLS")) {
                    _faceCount = (new Integer(_nextToken())).intValue();
                    if (_faceCount < 0) {
                        throw new IOException("Invalid number of cells \"" + _faceCount + "\" on line:" + _lineNumber);
                    }
                    // POINTS must come before CELLS, because the face set is built on the point
                    // set read so far.
                    faces = _readFaces(pointSet);
                    cellsNotRead = false;
                } else if (keyword.equalsIgnoreCase("CELL_TYPES")) {
                    _readCellTypes();
                    cellTypesNotRead = false;
                }
            }
        } catch (IOException ioe) {
            // Once all three sections are read, an IOException is swallowed, including the
            // end-of-input one. Otherwise it is rethrown as a plain IOException that carries only
            // the message.
            if (pointsNotRead || cellsNotRead || cellTypesNotRead) {
                throw new IOException(ioe.getLocalizedMessage());
            }
        }
        _shape = new ShapeImpl();
        _shape.setVertices(pointSet);
        // Edges are derived from the face set rather than read from the file.
        _shape.setEdges(faces.getEdges());
        _shape.setFaces(faces);
        _shape.setId("Vtk Unstructured Grid");
        // This must follow setFaces, because the cell types go into the face set's attribute set.
        _setAttribute(version, header, format, dataset);
        FileTypes.setType(_shape, FileTypes.VTK_ASCII_UNSTRUCTURED_GRID);
        
        return _shape;
	}

    // Skip blank lines in the file.
    private String _skipBlankLine(String currentLine) throws IOException {
        // Only the first line is trimmed. A later line is accepted as soon as it is non-empty.
        currentLine = currentLine.trim();
        while(currentLine.length() == 0) {
            currentLine = _dataReader.readLine();
            _lineNumber++;
        }
        return currentLine;
    }

    /**
     * Set AttributeSet of the shape
     */
    private void _setAttribute(String version, String header, String format, String dataset) {
        IAttribute versionAttr = new StringAttribute("VERSION", version);
        IAttribute headerAttr = new StringAttribute("Header", header);
        IAttribute formatAttr = new StringAttribute("Format", format);
        IAttribute datasetAttr = new StringAttribute("DataSet", dataset);
        AttributeSet attrSet = new AttributeSet();
        attrSet.addAttribute(versionAttr);
        attrSet.addAttribute(headerAttr);
        attrSet.addAttribute(formatAttr);
        attrSet.addAttribute(datasetAttr);
        _shape.setAttributeSet(attrSet);
        // CellType is stored on the face set, not the shape, and the writer reads it from there.
        AttributeSet attSet = _shape.getFaces().getAttributeSet();
        IntArrayAttribute celltypeAttr = new IntArrayAttribute("CellType", _cellTypes);
        attSet.addAttribute(celltypeAttr);
    }

    // Read in the vertex points.
    private IPointSet _readVertices() throws IOException {
        int index = 0;
        String token = null;
        // Discards the data type token after the count, for example "float". Coordinates are
        // always parsed as float.
        _nextToken();
        // Coordinates are stored as coords[axis][vertex], so 2 points give a 3 x 2 array. One
        // point's values may span lines, since tokens ignore line breaks.
        float[][] coords = new float[_vertexDims][_vertexCount];
        while (index < _vertexCount) {
            for (int comp = 0; comp < _vertexDims; comp++ ){
                token = _nextToken();
                try {
                    coords[comp][index] = (new Float(token)).floatValue();
                } catch (NumberFormatException io) {
                    throw new IOException("Unable to parse \"" + token + "\" as float on line:" + _lineNumber);
                }
            }
            index++;
            
        }
        return new IrregularPointSet(coords);
    }

    private void _readCellTypes() throws IOException {
        // The cell type count is read on its own and is not checked against the cell count. A
        // non-numeric token throws NumberFormatException.
        int numCells = Integer.parseInt(_nextToken());
        if (numCells < 0) {
            throw new IOException("Invalid number of cell types \"" + numCells + "\" on line:" + _lineNumber);
        }
        _cellTypes = new int[numCells];
        String cellTypeInfo;
        for (int index = 0; index < numCells; index++) {
            cellTypeInfo = _nextToken();
            _cellTypes[index] = Integer.parseInt(cellTypeInfo);
        }
    }
    
    // Read in the face indices.
    private CGALFaceSet _readFaces(IPointSet points) throws IOException {
        // Skips the total size token. Each cell's own leading count is used instead. For example,
        // "CELLS 2 8" followed by "3 0 1 2" and "3 1 2 3" gives 2 cells, where 8 = 2 counts + 6
        // indices.
        _nextToken();
        int[][] faceIndices = new int[_faceCount][];
        for (int faceIndex=0; faceIndex < _faceCount; faceIndex++) {
            int numVertices = 0;
            int[] vertexIndices;
            String strNumVerticesThisFace = _nextToken();
            try {
                numVertices = Integer.parseInt(strNumVerticesThisFace);
            } catch (NumberFormatException nfe) {
                throw new IOException(
                    "Unable to parse string \""
                    + strNumVerticesThisFace
                    + "\" as an integer at input line # " + _lineNumber);
            }
            if (numVertices < 0) {
                throw new IOException(
                    "Invalid number of vertices \""
                    + strNumVerticesThisFace
                    + "\" at input line # " + _lineNumber);
            }
            // A cell with a count of zero gets an empty index array.
            vertexIndices = new int[numVertices];
            for (int vtxIndex=0; vtxIndex < numVertices; vtxIndex++) {
                String strVertexIndex = _nextToken();
                try { // parse and convert Vertex Index
                    vertexIndices[vtxIndex] = Integer.parseInt(strVertexIndex);
                } catch (NumberFormatException nfe) {
                    throw new IOException(
                        "Unable to parse string \""
                        + strVertexIndex
                        + "\" as a vertex index at input line # " + _lineNumber);
                }
            }
            faceIndices[faceIndex] = vertexIndices;
        }
        return new CGALFaceSet(points, faceIndices);
    }

    //return the next token in the stream
    private String _nextToken() throws IOException{
        String currentLine = null;
        // Returns tokens across line boundaries. Blank lines are skipped through recursion, and
        // each line read adds one to _lineNumber.
        if (_tokenizer == null || !_tokenizer.hasMoreTokens()) {
            currentLine = _dataReader.readLine();
            if (currentLine == null) {
                // read() relies on this exception to end its section loop.
                throw new IOException("Input stream EOF");
            }
            _lineNumber++;
            _tokenizer = new StringTokenizer(currentLine);
            if (!_tokenizer.hasMoreElements()) {
                return _nextToken();
            }
        }
        return _tokenizer.nextToken();
    }
}
