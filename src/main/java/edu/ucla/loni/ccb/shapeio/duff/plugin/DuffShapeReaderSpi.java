/*
 * Registers the DUFF reader with the shape I/O provider framework. The constructor hands the
 * static vendor, format names, suffixes, MIME type, reader class name and input types to the base
 * provider. canDecodeInput checks an ImageInputStream for the "DUFFSURF" tag, and
 * createReaderInstance builds a reader bound to this provider.
 */
package edu.ucla.loni.ccb.shapeio.duff.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeReader;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.stream.ImageInputStream;

/**
 * Service provider interface for reading DFS files.
 */
public class DuffShapeReaderSpi extends ShapeReaderSpi
{
    // Class variables

    private static String _vendorName = "Laboratory of Neuro Imaging (LONI)";
    private static String _version = "1.0";
    private static String[] _formatNames =
        new String[] { "duff", "DUFF", FileTypes.DUFF };
    private static String[] _fileSuffixes =
        new String[] { "dfs" };
    private static String[] _mimeTypes =
        new String[] { "shape/duff" };
    private static String _reader = DuffShapeReader.class.getName();
    private static Class[] _inputTypes =
        new Class[] { DataInputStream.class, ImageInputStream.class };
    /**
     * Empty, so no writer provider is named here.
     */
    private static String[] _writerSpis = new String[0];

    // Constructors.

    /**
     * Constructor.
     */
    public DuffShapeReaderSpi()
    {
        super(
            DuffShapeReaderSpi._vendorName,
            DuffShapeReaderSpi._version,
            DuffShapeReaderSpi._formatNames,
            DuffShapeReaderSpi._fileSuffixes,
            DuffShapeReaderSpi._mimeTypes,
            DuffShapeReaderSpi._reader,
            DuffShapeReaderSpi._inputTypes,
            DuffShapeReaderSpi._writerSpis,
            new DuffFormatProperties());
    }

    // Methods implementing functionality defined in base classes.

    @Override
    public boolean canDecodeInput(Object source) throws IOException
    {
        // A null source is a caller error, while any other non-stream source just returns false.
        if (source == null)
            throw new IllegalArgumentException("Cannot have a null source.");
        if (source instanceof ImageInputStream == false)
            return false;
        final ImageInputStream iis = (ImageInputStream) source;

        // Test the first 8 bytes.
        iis.mark();
        // The buffer length comes from the tag itself, so eight bytes are read.
        final byte[] dest = new byte["DUFFSURF".length()];
        // readFully throws an EOFException if fewer than eight bytes remain, so a short stream
        // raises an IOException instead of returning false.
        iis.readFully(dest);
        // Rewinds to the mark so a later reader starts at the tag, not eight bytes in.
        iis.reset();
        return new String(dest).equals("DUFFSURF");
    }

    @Override
    public String getDescription(Locale locale)
    {
        return "Duff shape reader";
    }
    
    @Override
    public ShapeReader createReaderInstance()
    {
        // Passing this satisfies DuffShapeReader's check that its provider is a
        // DuffShapeReaderSpi.
        return new DuffShapeReader(this);
    }
}
