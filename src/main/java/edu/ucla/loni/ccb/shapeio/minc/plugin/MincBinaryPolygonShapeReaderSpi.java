package edu.ucla.loni.ccb.shapeio.minc.plugin;

import edu.ucla.loni.ccb.shape.data.DataReaderWriterFactory;
import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeReader;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.stream.ImageInputStream;

/**
 * A service provider interface class for MincBinaryShape reader plugins
 * which can read in shape data in the Minc binary object format.
 * 
 */
public class MincBinaryPolygonShapeReaderSpi
       extends ShapeReaderSpi
{
    /** MincBinary Reader Name */
    private static String _vendorName = "Acme Scan Works";

    /** MincBinary Reader Version */
    private static String _version = "1.1";

    /** Names associated with ShapeProcessor */
    private static String [] _formatNames =
    {"obj", "OBJ", FileTypes.MINC_BINARY_OBJ};

    /** List of filename suffixes associated with ImageReader */
    private static String [] _fileSuffixes =
    {"obj"};

    /** MineTypes associated with ImageReader */
    private static String [] _mimeTypes =
    {"surface/minc"};

    /** name of the ShapeReader class corresponding to this service Provider
     * minc surface reader*/
    private static String _reader =
            MincBinaryPolygonShapeReader.class.getName();

    /** Classes of possible inputs to the ShapeReader */
    private static Class[] _inputTypes = new Class[]
    {InputStream.class, ImageInputStream.class};

    /** names of the ShapeWriter SPIs associated with this format */
    private static String[] _writerSpis = new String[]
    {MincAsciiShapeWriterSpi.class.getName()};

    /**
     * Constructs a Minc reader service provider object.
     */
    public MincBinaryPolygonShapeReaderSpi()
    {
        // The binary OBJ file properties object is passed so the base provider can describe this
        // format's files.
        super(_vendorName, _version, _formatNames,
                _fileSuffixes, _mimeTypes, _reader, _inputTypes, _writerSpis,
                        new MincBinaryObjFileProperties());
    }

    /**
     * Static patterns used to determine if the file stream contains
     * binary object information.
     */
    private static String[] _mincObjPatterns = new String[]
    {"^" + MincShapeConversions.BINARY_OBJECT_FILE_IDENTIFIER};

    @Override
    public boolean canDecodeInput(Object source) throws IOException
    {
        // check for valid parameters
        if (source == null)
        {
            String msg = "Cannot have a null source.";
            throw new IllegalArgumentException(msg);
        }
        // Unsupported source classes return false rather than throwing, so other providers can
        // still be tried.
        if (!_isAllowedInput(source))
        {   // source is not of an allowed class
            return false;
        }
        // create a reader and mark current position
        _dataReader = DataReaderWriterFactory.getDataReader(source);
        // Marking before reading lets reset() rewind the stream, so probing consumes nothing a
        // reader will need later.
        _dataReader.mark();

        // Read first line then reset stream
        boolean valid = false;
        // At most 32 characters are read; the identifier must fall within them to be detected.
        String mincObjData = _dataReader.readLine(32);

        // iterate through each pattern until we find a match
        Pattern mincObjPattern = null;
        Matcher mincObjMatch = null;
        // Stops at the first pattern that matches; with one pattern this is a single check.
        for (int patternIndex = 0; patternIndex < _mincObjPatterns.length
                && !valid; patternIndex++)
        {
            mincObjPattern = Pattern.compile(_mincObjPatterns[patternIndex]);
            mincObjMatch = mincObjPattern.matcher(mincObjData);

            // find() with the leading ^ anchor matches only when the identifier begins the line.
            if (mincObjMatch.find())
            {
                valid = true;
            }
        }

        // Reset is required even when no pattern matched, so the next provider sees the stream at
        // its original position.
        _dataReader.reset();

        return valid;
    }

    @Override
    public String getDescription(Locale locale)
    {
        return "Minc binary polygon shape reader";
    }

    @Override
    public ShapeReader createReaderInstance()
    {
        return new MincBinaryPolygonShapeReader(this);
    }
}
