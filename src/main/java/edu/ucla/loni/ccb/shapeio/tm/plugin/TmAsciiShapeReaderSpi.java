/*
 * Registers the TM reader with the shape I/O framework. It supplies the vendor, format names,
 * suffix, MIME type, ImageInputStream as the accepted input and the TmAsciiShapeReader class, and
 * createReaderInstance builds that reader bound to this provider. canDecodeInput sniffs a stream
 * by reading at most two short lines between mark() and reset(), so the real read later starts
 * from the original position.
 */
package edu.ucla.loni.ccb.shapeio.tm.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeReader;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;
import edu.ucla.loni.ccb.shapeio.util.ShapeInputStream;

import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.imageio.stream.ImageInputStream;

public class TmAsciiShapeReaderSpi
    extends ShapeReaderSpi {

    /**
     * Character limit passed to ShapeInputStream.readLine for each of the two probe lines.
     */
    public static int MAX_CHARS_LINE = 32;

    private static String _vendorName = 
        "Laboratory of Neuro Imaging (LONI)";
    
    private static String _version = "1.0";

    private static String[] _formatNames = 
        {"tm", "TM", FileTypes.LONI_TRI};

    private static String[] _fileSuffixes = {"tm"};

    private static String[] _mimeTypes = {"surface/tm"};

    private static String _reader = TmAsciiShapeReader.class.getName();

    /**
     * Only ImageInputStream is accepted, matching the instanceof test in canDecodeInput.
     */
    private static Class[] _inputTypes = {ImageInputStream.class};

    /**
     * Empty: no writer provider is linked from this reader.
     */
    private static String[] _writerSpis = new String[] {};

    public TmAsciiShapeReaderSpi() {

        super(_vendorName,
              _version,
              _formatNames,
              _fileSuffixes,
              _mimeTypes,
              _reader,
              _inputTypes,
              _writerSpis,
              new TmFormatProperties());

    }

    /**
     * determines if reader can decode input
     */
    @Override
    public boolean canDecodeInput(Object source)
        throws IOException {

        if (source == null) {
            String msg = "Cannot have a null source.";
            throw new IllegalArgumentException(msg);
        }
        // Other source types are not an error; they are just reported as not decodable.
        if (!(source instanceof ImageInputStream)) {
            return false;
        }
        /*
         * the first line must hold two integer counts, the second
         * line three float coordinates
         */
        ImageInputStream surfaceStream = (ImageInputStream) source;
        surfaceStream.mark();
        boolean valid = false;
        String line1 = ShapeInputStream.readLine(surfaceStream, MAX_CHARS_LINE);
        String line2 = ShapeInputStream.readLine(surfaceStream, MAX_CHARS_LINE);
        StringTokenizer line1Tokenizer = new StringTokenizer(line1);
        StringTokenizer line2Tokenizer = new StringTokenizer(line2);

        // Comments are not stripped here. "4 2" followed by "0.0 1.0 2.0" passes, while a first
        // line with a third word, or a leading "#" line, is rejected.
        if (line1Tokenizer.countTokens() == 2
                && line2Tokenizer.countTokens() == 3) {

            try {
                // Integer.parseInt rejects "4.0", so the counts must be plain integers here,
                // although the parser itself would truncate them.
                Integer.parseInt(line1Tokenizer.nextToken());
                Integer.parseInt(line1Tokenizer.nextToken());
                Float.parseFloat(line2Tokenizer.nextToken());
                Float.parseFloat(line2Tokenizer.nextToken());
                Float.parseFloat(line2Tokenizer.nextToken());
                valid = true;
            } catch (NumberFormatException nfe) {
                // A NumberFormatException leaves valid false; the reset below still runs.
                ;
            }
        }
        surfaceStream.reset();

        return valid;
    }
    
    @Override
    public String getDescription(Locale locale) {
        return "TM shape reader";
    }


    /**
     * Returns an instance of the ShapeReader implementation associated with
     * this service provider.
     * 
     * @return a ShapeReader instance.
     */
    @Override
    public ShapeReader createReaderInstance() {
        return new TmAsciiShapeReader(this);
    }

}
