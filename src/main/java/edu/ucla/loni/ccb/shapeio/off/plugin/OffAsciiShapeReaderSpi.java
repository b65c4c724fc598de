package edu.ucla.loni.ccb.shapeio.off.plugin;

import edu.ucla.loni.ccb.shape.data.DataReaderWriterFactory;
import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeReader;
import edu.ucla.loni.ccb.shapeio.off.parser.OffAsciiShapeParser;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.stream.ImageInputStream;

/**
 * Service provider for a Off shape ImageReader implementation.
 *
 */

public class OffAsciiShapeReaderSpi extends ShapeReaderSpi {

    /** Maximum characters to read per line(80).
     */
    public static int MAX_CHARS_LINE = 80;
    
    private static String _vendorName = "Laboratory of Neuro Imaging (LONI)";
    private static String _version = "1.0";

    private static String[] _formatNames = {"off", "OFF", FileTypes.GEOMVIEW_OFF};
    private static String[] _fileSuffixes = {"off"};
    private static String[] _mimeTypes = {"surface/off"};
    private static String _reader = OffAsciiShapeReader.class.getName();

    private static Class[] _inputTypes = {InputStream.class, ImageInputStream.class};
    private static String[] _writerSpis = new String[0];


    /** Default constructor.
     */
    public OffAsciiShapeReaderSpi() {
        // Declares no writer SPIs, though the writer SPI names this class as its reader.
        super(_vendorName, _version, _formatNames, _fileSuffixes,
              _mimeTypes, _reader, _inputTypes, _writerSpis,
              new OffFormatProperties());
    }

    /**
     * Returns true if the object is an acceptable input type and if the 
     * input object is a readable Off shape file.
     *
     */
    public boolean canDecodeInput( Object source ) throws IOException {

        // Patterns that a readable Off file can start with:
        String[] offObjPatterns = {OffAsciiShapeParser.OFF_FILE_IDENTIFIER};


        // A null source fails fast instead of being reported as undecodable.
        if ( source == null ) {
            String msg = "Cannot have a null source.";
            throw new IllegalArgumentException( msg );
        }

        // Unsupported input types return false without touching the stream.
        if ( _isAllowedInput(source) == false )
            return false;

        // The reader is marked here and reset before returning, so the caller's stream position is
        // left unchanged after sniffing.
        _dataReader = DataReaderWriterFactory.getDataReader(source);
        _dataReader.mark();

        boolean valid = false;

        // String used to remove comments.
        Pattern offCommentPattern = Pattern.compile("\\s*#");

        // Read first line.
        String offObjData = _dataReader.readLine(MAX_CHARS_LINE);
        // Any line whose first non-space character is '#' counts as a comment, because find()
        // matches anywhere the pattern fits, including leading whitespace.
        Matcher offCommentMatcher = offCommentPattern.matcher(offObjData);
        boolean commentMatched = offCommentMatcher.find();

        // Get rid of comments at the very beginning of the file.
        while (commentMatched) {
            // Comment lines are skipped until the first non-comment line, which must carry the
            // identifier; a file made only of comments depends on what readLine returns at the end
            // of input.
            offObjData = _dataReader.readLine(MAX_CHARS_LINE);
            offCommentMatcher = offCommentPattern.matcher(offObjData);
            commentMatched = offCommentMatcher.find();
        }

        
        Pattern offObjPattern = null;
        Matcher offObjMatch = null;
        int patternIndex = 0;

        // Match beginning of file with possible patterns.
        while ((patternIndex < offObjPatterns.length)
                && (valid == false)) {

            // find() accepts the identifier anywhere in the first 80-character line, not only at
            // its start.
            offObjPattern = Pattern.compile(offObjPatterns[patternIndex]);
            offObjMatch = offObjPattern.matcher( offObjData );

            valid = offObjMatch.find();

            ++patternIndex;
        }

        // The reset must run on every path that reaches here, or a later read would start past the
        // header.
        _dataReader.reset();

        return valid;
    }

    /**
     * Return a description of the reader.
     */
    public String getDescription(Locale locale) {
        return "off shape reader";
    }


    /**
     * Gets an instance of the OffAsciiShapeReader class.
     */
    public ShapeReader createReaderInstance() {
        return new OffAsciiShapeReader(this);
    }


}
