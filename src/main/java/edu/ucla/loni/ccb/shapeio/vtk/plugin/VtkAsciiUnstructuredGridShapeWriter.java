package edu.ucla.loni.ccb.shapeio.vtk.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.attribute.IAttribute;
import edu.ucla.loni.ccb.shape.attribute.IntArrayAttribute;
import edu.ucla.loni.ccb.shape.geometry.IFaceSet;
import edu.ucla.loni.ccb.shapeio.ShapeAsciiWriter;
import edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi;

import java.io.IOException;

import javax.imageio.metadata.IIOMetadata;

/**
 * This class writes a {@link Shape} object in Vtk format.
 */
public class VtkAsciiUnstructuredGridShapeWriter extends ShapeAsciiWriter {

    // Separator between written values.
    private static final String _space = " ";

    // Number of dimensions for verts.
    private int _numDimensions = 3;

    /**
     * Constructor.
     *
     * @param originatingProvider The originating provider
     */
    public VtkAsciiUnstructuredGridShapeWriter(ShapeWriterSpi originatingProvider) {
        super(originatingProvider);
    }

    /**
     * Writes the shape out to the output file.
     *
     * @param shape The shape to write to the file
     * @throws IOException If there is a problem writing the file
     */
    public void write(Shape shape) throws IOException {
        _write(shape);
    }

    /**
     * Not supported; does nothing.
     *
     * @param metadata The metadata associated with this input
     * @param shape The shape
     * @throws IOException Never thrown
     */
    public void write(IIOMetadata metadata, Shape shape) throws IOException {
    }    

    public IIOMetadata getDefaultShapeMetadata() {
        return null;
    }

    // Writes the Shape Vtk data to the file. Throws an
    // unchecked IllegalStateException if no output.
    private void _write(Shape shape) throws IOException {
        // Checks the output before anything is written, so a missing output writes nothing.
        _checkOutput();
        String    line;
        
//      Write the VTK File header in the following order: version identifier,
//      header, file format (ASCII or BINARY), then dataset type.
        line = _versionAndIdentifier(shape);
        // The header order matches what the parser checks: version line, header, format, then
        // dataset.
        writeLine(line);
        line = _header(shape);
        writeLine(line);
        line = _fileFormat(shape);
        writeLine(line);
        line = _fileType(shape);
        writeLine(line);
        // Blank lines separate the sections. The parser skips them.
        writeLine(_newline);

        
//      Write the vertices
        line = _vertices(shape);
        writeLine(line);
        writeLine(_newline);

//      Write the faces.
        line = _cells(shape);
        writeLine(line);
        writeLine(_newline);
        
//      Write the cell types
        line = _cellTypes(shape);
        writeLine(line);

        // The output is closed after the last section.
        close();
    }

    /**
     * Using the Shape's attribute set, build the VTK format
     * version string (e.g, "# vtk DataFile Version 3.0").
     */
    private String _versionAndIdentifier(Shape shape) {
        // For example, a VERSION attribute of "3.0" gives "# vtk DataFile Version 3.0". The shape
        // must carry the VERSION, Header, Format and DataSet attributes that the parser sets.
        StringBuffer versionAndIdentifier = new StringBuffer("# vtk DataFile Version");
        AttributeSet attrSet = shape.getAttributeSet();
        IAttribute versionAttr = attrSet.getAttribute("VERSION");
        versionAndIdentifier.append(_space);
        versionAndIdentifier.append(versionAttr.get());
        versionAndIdentifier.append(_newline);
        return versionAndIdentifier.toString();
    }
    
    private String _header(Shape shape) {
        StringBuffer header = new StringBuffer("");
        AttributeSet attrSet = shape.getAttributeSet();
        IAttribute headerAttr = attrSet.getAttribute("Header");
        header.append(headerAttr.get());
        header.append(_newline);
        return header.toString();
    }

    private String _fileFormat(Shape shape) {
        StringBuffer fileFormat = new StringBuffer();
        AttributeSet attrSet = shape.getAttributeSet();
        IAttribute formatAttr = attrSet.getAttribute("Format");
        fileFormat.append(formatAttr.get());
        fileFormat.append(_newline);
        return fileFormat.toString();
    }

    private String _fileType(Shape shape) {
        // For example, this gives "DATASET UNSTRUCTURED_GRID" for a parsed shape.
        StringBuffer fileType = new StringBuffer("DATASET ");
        AttributeSet attrSet = shape.getAttributeSet();
        IAttribute datasetAttr = attrSet.getAttribute("DataSet");
        fileType.append(datasetAttr.get());
        fileType.append(_newline);
        return fileType.toString();
    }
    
    // Creates a string with the vertex information of the shape
    private String _vertices(Shape shape) {
        StringBuffer vertices = new StringBuffer("POINTS ");
        float[][] coords = shape.getVertices().getPoints();
        // The count comes from the first axis row of the coords[axis][vertex] layout. Three
        // components are always written and the type is always "float".
        int numVertices = coords[0].length;
        vertices.append(numVertices + _space + "float");
        vertices.append(_newline);
        for (int i=0;i<numVertices;++i) {
            for (int dim=0;dim<_numDimensions; ++dim){
                vertices.append(_formatter.format(coords[dim][i]) + _space);
            }
            vertices.append(_newline);
        }
        return vertices.toString();
    }
    
    // Creates a string with the face information of the shape
    private String _cells(Shape shape) {
        StringBuffer cellLine = new StringBuffer("CELLS ");
        IFaceSet faces = shape.getFaces();
        int numFaces = faces.size();
        // Starts at numFaces because each cell line begins with its own count. For example, two
        // triangles give 2 + 3 + 3 = 8.
        int sizeOfCell = numFaces;
        int[] faceIndices = null;
        for (int face=0; face<numFaces; face++) {
            faceIndices = faces.getVertexIndices(face);
            sizeOfCell += faceIndices.length;
        }
        cellLine.append(numFaces + _space + sizeOfCell);
        cellLine.append(_newline);
        for (int face=0; face<numFaces; face++) {
            faceIndices = faces.getVertexIndices(face);
            cellLine.append(faceIndices.length + _space);
            for (int vtx=0; vtx<faceIndices.length; vtx++) {
                cellLine.append(faceIndices[vtx] + _space);
            }
            cellLine.append(_newline);
        }
        return cellLine.toString();
    }
    
    // Creates a string with the cell type information of the shape
    private String _cellTypes(Shape shape) {
        StringBuffer cellLine = new StringBuffer("CELL_TYPES ");
        IFaceSet faceSet = shape.getFaces();
        AttributeSet attrSet = faceSet.getAttributeSet();
        // The CellType attribute is written as it stands. Its size is not checked against the face
        // count.
        IntArrayAttribute celltypeAttr = (IntArrayAttribute)attrSet.getAttribute("CellType");
        int size = (int) celltypeAttr.size();
        cellLine.append(size);
        cellLine.append(_newline);
        for (int i=0; i<size; i++) {
            // One type is written per line. The parser reads tokens, so the layout does not matter
            // on reading.
            cellLine.append(celltypeAttr.getInt(i));
            cellLine.append(_newline);
        }
        return cellLine.toString();
    }

    // For the image output stream from the super class,
    // check that it is not null. If it is, then throw an
    // unchecked exception.
    private void _checkOutput() throws IllegalStateException {
        // IllegalStateException is unchecked, so callers of write see it outside the IOException
        // contract.
        if (_output == null) {
            throw new IllegalStateException(
                    "VtkAsciiShapeWriter output has not been set");
        }
    }
}
