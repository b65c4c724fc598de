package edu.ucla.loni.ccb.shapeio.ucf.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.contourio.ContourReader;
import edu.ucla.loni.contourio.spi.ContourReaderSpi;
import edu.ucla.loni.ucf.plugin.UcfContourMetadataFormat;
import edu.ucla.loni.ucf.plugin.UcfContourSetMetadataFormat;
import edu.ucla.loni.ucf.plugin.UcfMetadataFormat;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.stream.ImageInputStream;

/**
 * Provider that declares the UCF format names, suffix, MIME type, input types and metadata
 * formats, and creates DataUcfReader instances.
 */
public class DataUcfReaderSpi extends ContourReaderSpi {
    private static String _vendorName = "Laboratory of Neuro Imaging (LONI)";
    private static String _version = "1.0";
    private static String[] _formatNames = {"ucf", "UCF", FileTypes.LONI_UCF};
    private static String[] _fileSuffixes = {"ucf"};
    private static String[] _mimeTypes = {"contour/ucf"};
    private static String _reader = DataUcfReader.class.getName();
    /**
     * InputStream is listed, but canDecodeInput accepts only an ImageInputStream.
     */
    private static Class[] _inputTypes = {InputStream.class, ImageInputStream.class};
    private static String[] _writerSpis = {DataUcfWriterSpi.class.getName()};

    public DataUcfReaderSpi() {
        super(_vendorName, _version, _formatNames, _fileSuffixes, _mimeTypes,
                _reader, _inputTypes, _writerSpis, "org_medtoolbox_ucf_1.0",
                UcfMetadataFormat.class.getName(), "org_medtoolbox_ucf_contour_set_1.0",
                UcfContourSetMetadataFormat.class.getName(), "org_medtoolbox_ucf_contour_1.0",
                UcfContourMetadataFormat.class.getName());
    }

    /**
     * Indicates whether or not the UCF reader plug-in will be able to handle
     * the given source.
     * <p>Only an ImageInputStream is examined: its first line is checked for
     * one of the UCF header keywords and the stream is reset afterwards.
     * Any other source type is rejected.
     *
     * @param source - the stream of data that will be tested.
     * @return -true if the first line contains a UCF header keyword, false otherwise.
     * @exception IllegalArgumentException if <code>source</code> is
     *                <code>null</code>.
     * @exception IOException if an I/O error occurs during the test or the
     *                stream is empty.
     */
    @Override
    public boolean canDecodeInput(Object source) throws IOException {

        // One keyword anywhere in the first line is enough. None of these contain regex
        // metacharacters, so find() acts as a plain substring search.
        String[] ucfPatterns = {"<width=>", "<height=>", "<xrange=>", "<yrange=>", "<zrange=>", "<levels=>"};
        if (source == null) {
            String msg = "Cannot have a null source.";
            throw new IllegalArgumentException(msg);
        }

        // Other source types return false without reading anything.
        if (!(source instanceof ImageInputStream))
            return false;

        ImageInputStream contourStream = (ImageInputStream) source;
        // Marking before the read lets reset() put the stream back, so the chosen reader starts at
        // the first byte.
        contourStream.mark();
        boolean valid = false;
        String ucfData = contourStream.readLine();
        // An empty stream throws instead of returning false.
        if (ucfData == null) {
            throw new IOException("Unexpected End of File");
        }
        Pattern ucfPattern = null;
        Matcher ucfMatch = null;
        for (int patternIndex = 0; patternIndex < ucfPatterns.length && !valid;
             patternIndex++) {
            ucfPattern = Pattern.compile(ucfPatterns[patternIndex]);
            ucfMatch = ucfPattern.matcher(ucfData);
            if (ucfMatch.find()) {
                valid = true;
            }

        }

        // Restores the position saved by mark(), whatever the result.
        contourStream.reset();
        return valid;
    }

    @Override
    public String getDescription(Locale locale) {
        return "data ucf reader";
    }

    @Override
    public ContourReader createReaderInstance() {
        return new DataUcfReader(this);
    }
}
