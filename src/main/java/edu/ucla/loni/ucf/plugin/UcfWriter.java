/*
 * Writes UCF contour data as ASCII text to an ImageOutputStream, either from a whole Ucf object or
 * through the contourio sequence calls. Stream metadata must go first, through
 * prepareWriteContourSetSequence or the Ucf path, and this sets a flag that prepareWriteContourSet
 * and writeToContourSet check; endWriteContourSetSequence clears it again. Each contour set is
 * written as a header, then one block per contour with its point count and one line of numbers per
 * point, then an end-of-level marker, and the stream closes with an end marker. All text passes
 * through one helper that accepts only ImageOutputStream outputs.
 */
package edu.ucla.loni.ucf.plugin;

import edu.ucla.loni.ccb.shapeio.ShapeAsciiWriter;
import edu.ucla.loni.contourio.ContourWriter;
import edu.ucla.loni.contourio.spi.ContourWriterSpi;
import edu.ucla.loni.ucf.Ucf;
import edu.ucla.loni.ucf.UcfContourSet;

import java.awt.image.DataBuffer;
import java.io.IOException;
import java.text.NumberFormat;

import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Node;

/**
 * An implementation of the contourio - ContourWriter class for the UCF
 * format.
 */
public class UcfWriter extends ContourWriter
{

    /**
     * Flag to indicate when the ucf stream metadata has been written
     */
    private boolean _streamMetadataWrit = false;


    public UcfWriter(ContourWriterSpi originatingProvider)
    {
        super(originatingProvider);
    }

    public IIOMetadata getDefaultStreamMetadata()
    {
        return new UcfMetadata(null);
    }

    public IIOMetadata getDefaultContourSetMetadata()
    {
        return new UcfContourSetMetadata(null);
    }

    public IIOMetadata getDefaultContourMetadata()
    {
        return new UcfContourMetadata(null);
    }

    /**
     * Wrapper method for writing a Ucf object to this
     * stream output
     *
     * @param ucf
     * @throws java.io.IOException
     */
    public void write(Ucf ucf) throws IOException
    {
        _writeUcfToStream(ucf);
    }

    /**
     * Writes one contour as a complete stream: stream header, one set header, the contour, and
     * both end markers. The flag is therefore cleared at the end, so another sequence can follow.
     */
    public void write(IIOMetadata streamMetadata, IIOMetadata contourSetMetadata,
            IIOMetadata contourMetadata, DataBuffer contour)
            throws IOException
    {
        prepareWriteContourSetSequence(streamMetadata);
        prepareWriteContourSet(contourSetMetadata);
        writeToContourSet(contour);
        endWriteContourSet();
        endWriteContourSetSequence();
    }

    public boolean canWriteContourSetSequence()
    {
        return true;
    }

    public boolean canWriteContourSet()
    {
        return true;
    }

    public void prepareWriteContourSetSequence(IIOMetadata streamMetadata)
            throws IOException
    {
        String outputLine = null;
        // The tree is requested under the same stream format name that UcfWriterSpi registers, and
        // converting it to a Ucf gives the same header text as the whole-object path.
        Node streamTree = streamMetadata.getAsTree("org_medtoolbox_ucf_1.0");
        Ucf streamUcf = UcfMetadataConversions.toUcf(streamTree);
        outputLine = streamUcf.toHeaderString();
        _writeLine(outputLine);
        // Set only after the header line has been written, so an IOException from the write leaves
        // the flag false and later set writes are refused.
        _streamMetadataWrit = true;
    }

    public void prepareWriteContourSet(IIOMetadata contourSetMetadata)
            throws IOException
    {
        // Fails with an unchecked IllegalStateException rather than an IOException when no stream
        // header has been written.
        if (!_streamMetadataWrit)
            throw new IllegalStateException(
                    "Ucf StreamMetadata hath not been writ.");
        String outputLine = null;
        Node contourSetTree = contourSetMetadata.getAsTree(
                "org_medtoolbox_ucf_contour_set_1.0"
        );
        UcfContourSet contourSet = UcfMetadataConversions.toUcfContourSet(
                contourSetTree);
        // Header numbers use the same ShapeAsciiWriter format as the point values below.
        outputLine = contourSet.toHeaderString(ShapeAsciiWriter.getFormat());
        _writeLine(outputLine);
    }

    public void writeToContourSet(DataBuffer contour) throws IOException
    {
        if (!_streamMetadataWrit)
            throw new IllegalStateException(
                    "Ucf StreamMetadata hath not been writ.");
        StringBuffer output = new StringBuffer();
        output.append("\n<point_num=>\n");
        // getSize() is the element count per bank, so it is the number of points. For example, a
        // buffer with 3 banks of size 2 writes "2", then two lines of three space-separated
        // numbers.
        output.append(contour.getSize() + "\n");
        output.append("<contour_data=>");
        // Each bank holds one coordinate, so the bank count is the number of values on each point
        // line.
        int elements = contour.getNumBanks();

        // The same format as the header: no grouping separators, which the readers cannot parse.
        NumberFormat formatter = ShapeAsciiWriter.getFormat();
        for (int i = 0; i < contour.getSize(); i++)
        {
            output.append("\n");
            for (int element = 0; element < elements; element++)
            {
                // Puts a space between values but none before the first.
                if (element != 0)
                    output.append(" ");
                output.append(formatter.format(contour.getElemFloat(element, i)));
            }
        }
        // The block begins with a newline and has no trailing one; the next write supplies its own
        // leading newline.
        _writeLine(output.toString());
    }

    public void endWriteContourSet() throws IOException
    {
        _writeLine("\n<end of level>");
    }

    public void endWriteContourSetSequence() throws IOException
    {
        _writeLine("\n<end>");
        // Once cleared, a new stream header is required before any further contour set can be
        // written.
        _streamMetadataWrit = false;
    }


    /**
     * Write the entire Ucf object provided to this output stream
     *
     * @param ucf
     * @throws java.io.IOException
     */
    private void _writeUcfToStream(Ucf ucf) throws IOException
    {
        String outputLine = ucf.toHeaderString();
        _writeLine(outputLine);
        // Set here because this path writes the header directly, and the later writeToContourSet
        // calls check this flag.
        _streamMetadataWrit = true;
        UcfContourSet contourSet = null;
        int numberOfContourSets = ucf.getNumberOfContourSets();
        for (int index = 0; index < numberOfContourSets; index++)
        {
            contourSet = ucf.getUcfContourSet(index);
            outputLine = contourSet.toHeaderString(ShapeAsciiWriter.getFormat());
            _writeLine(outputLine);
            int numberOfContours = contourSet.size();
            for (int contourIndex = 0; contourIndex < numberOfContours; contourIndex++)
            {
                DataBuffer contour = ucf.getContour(index,
                        contourIndex);
                // Reuses the public per-contour writer, so both paths produce identical point
                // blocks.
                writeToContourSet(contour);
            }
            endWriteContourSet();
        }
        endWriteContourSetSequence();
    }


    /**
     * Write the provided string to this output stream
     *
     * @param line
     * @throws java.io.IOException
     */
    private void _writeLine(String line) throws IOException
    {
        Object oStream = getOutput();
        // writeBytes writes only the low eight bits of each char, so characters outside Latin-1
        // lose their high bits.
        if (oStream instanceof ImageOutputStream)
            ((ImageOutputStream) oStream).writeBytes(line);
        else
            throw new IOException("Unsupported OutputStream type"
                    + oStream.getClass());
    }

}
