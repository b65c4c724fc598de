package edu.ucla.loni.ccb.shapeio.vtk.plugin;

import edu.ucla.loni.ccb.shape.data.DataReaderWriterFactory;
import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeReader;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.imageio.stream.ImageInputStream;

/**
 * The service provider interface for readers of VTK ASCII unstructured grid data.
 */
public class VtkAsciiUnstructuredGridShapeReaderSpi extends ShapeReaderSpi {

    private static String _vendorName = "Laboratory of Neuro Imaging (LONI)";
	
	private static String _version = "1.0";

	// VTK format names, file extensions and MIME types
	private static String[] _formatNames = {"vtk", "VTK", FileTypes.VTK_ASCII_UNSTRUCTURED_GRID};
    private static String[] _fileSuffixes = {"vtk"};
    private static String[] _mimeTypes = {"surface/vtk"};

	// I/O parameters
    private static String                _reader = VtkAsciiUnstructuredGridShapeReader.class.getName();
    private static Class[]               _inputTypes = {InputStream.class, ImageInputStream.class};
    private static String[]              _writerSpis = new String[] {};

    /**
     * Constructor.
     */
    public VtkAsciiUnstructuredGridShapeReaderSpi() {
        super(_vendorName,
        		_version,
        		_formatNames,
        		_fileSuffixes,
        		_mimeTypes,
        		_reader,
        		_inputTypes,
        		_writerSpis,
        		_vendorName,
        		_vendorName,
        		new VtkFormatProperties());
    }

    /**
     * Returns true if the shape file is in the Vtk format.
     * This method examines the data.
     */
    public boolean canDecodeInput(Object input) throws IOException {
        if (input == null){
            String msg = "Cannot have a null source.";
            throw new IllegalArgumentException(msg);
        }
        if(!_isAllowedInput(input)){
            return false;
        }
        _dataReader = DataReaderWriterFactory.getDataReader(input);
        // Marks the start so every return below can reset to it; the reader created later must see
        // the header from the first byte.
        _dataReader.mark();
        boolean valid = false;
        
        //First line in the file must be the the format "# vtk DataFile Version".
        String vtkObjPatterns = "# vtk DataFile Version";
        
        // Reads only as many characters as the signature, so a longer first line is not consumed
        // whole here.
        String currentLine = _dataReader.readLine(vtkObjPatterns.length());
        if (!currentLine.startsWith(vtkObjPatterns)) {
            _dataReader.reset();
            return valid;
        }
        // The rest of the first line holds the version number.
        _dataReader.readLine();
        
        //Second line is user defined header - Not checked
        currentLine = _nextLine();
        
        //Third line - This must say that the file type must be "ASCII" for this implementation
        currentLine = _nextLine();
        // Only the trimmed line "ASCII", in any case, passes; any other encoding gives false.
        if(!currentLine.equalsIgnoreCase("ASCII")) {
            _dataReader.reset();
            return valid;
        }
        
//      Fourth line - This must say  the dataset type must be "DATASET UNSTRUCTURED_GRID"
        currentLine = _nextLine();
        if (!currentLine.startsWith("DATASET")) {
            _dataReader.reset();
            return valid;
        } else {
            //Remove Dataset Key Word from line
            currentLine = currentLine.substring(("DATASET".length() + 1));
            // The keyword and one separator character were dropped, so "DATASET UNSTRUCTURED_GRID"
            // leaves "UNSTRUCTURED_GRID" to compare in any case.
            if (!currentLine.equalsIgnoreCase("UNSTRUCTURED_GRID")) {
                _dataReader.reset();
                return valid;
            }
        }
        
        valid = true;
        _dataReader.reset();
        return valid;
    }

    /**
     * Returns a description of this reader Spi.
     * @param locale Ignored.
     * @return The description string.
     */
    public String getDescription(Locale locale) {
        return "VTK shape reader";
    }

    /**
     * Returns an instance of the <code>VtkShapeReader</code> 
     * implementation.
     * @return A <code>VtkAsciiUnstructuredGridShapeReader</code> instance.
     */
    public ShapeReader createReaderInstance() {
        return new VtkAsciiUnstructuredGridShapeReader(this);
    }
    
    
    /**
     * Returns the next non-blank line, trimmed, so blank lines between header lines are skipped
     * and not counted as header lines.
     */
    private String _nextLine() throws IOException {
        String currentLine = "";
        while(currentLine.length() == 0) {
            currentLine = _dataReader.readLine().trim();
        }
        return currentLine;
    }
}
