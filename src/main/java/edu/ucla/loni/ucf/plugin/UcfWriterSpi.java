/*
 * Registers UcfWriter with the contourio service framework. It declares the format names,
 * suffixes, MIME type, accepted output type, paired reader and the three metadata formats, and
 * creates writers bound to itself.
 */
package edu.ucla.loni.ucf.plugin;

import edu.ucla.loni.contourio.ContourWriter;
import edu.ucla.loni.contourio.spi.ContourWriterSpi;

import java.util.Locale;

import javax.imageio.stream.ImageOutputStream;

public class UcfWriterSpi extends ContourWriterSpi
{

    private static String _vendorName
            = "Example Vendor";
    private static String _version = "1.0";

    private static String[] _formatNames =
            new String[]{"ucf", "UCF"};

    private static String[] _fileSuffixes =
            new String[]{"ucf", "UCF"};

    private static String[] _mimeTypes =
            new String[]{"contour/ucf"};

    private static String _writer =
            UcfWriter.class.getName();

    /**
     * Only ImageOutputStream is accepted, which matches the single type that UcfWriter's line
     * writer handles.
     */
    private static Class[] _outputTypes =
            new Class[]{ImageOutputStream.class};

    private static String[] _readSpis =
            new String[]{UcfReaderSpi.class.getName()};


    public UcfWriterSpi()
    {
        // The stream and contour-set format names must match the strings that UcfWriter passes to
        // getAsTree, or the metadata conversion gets the wrong tree.
        super(_vendorName, _version, _formatNames, _fileSuffixes,
                _mimeTypes, _writer, _outputTypes,
                _readSpis,
                "org_medtoolbox_ucf_1.0",
                UcfMetadataFormat.class.getName(),
                "org_medtoolbox_ucf_contour_set_1.0",
                UcfContourSetMetadataFormat.class.getName(),
                "org_medtoolbox_ucf_contour_1.0",
                UcfContourMetadataFormat.class.getName()
        );

    }

    public String getDescription(Locale locale)
    {
        return "Ucf contour writer";
    }

    public ContourWriter createWriterInstance()
    {
        // Each call returns a new writer, so the stream-header flag is never shared between
        // writers.
        return new UcfWriter(this);
    }
}
