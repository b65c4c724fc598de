package edu.ucla.loni.ccb.shapeio.off;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shapeio.ShapeIO;
import edu.ucla.loni.ccb.shapeio.ShapeWriter;
import edu.ucla.loni.ccb.shapeio.off.plugin.OffAsciiShapeReader;
import edu.ucla.loni.ccb.shapeio.off.plugin.OffAsciiShapeReaderSpi;
import edu.ucla.loni.ccb.shapeio.off.plugin.OffAsciiShapeWriterSpi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * General purpose methods for reading and writing OFF ASCII files.
 *
 */
public class OffIO
    extends ShapeIO
{


    public static int READAHEAD_BUFFER = 1024;

    /**
     * Reads an OFF file.
     *
     * @param fileName the name of the OFF file to read.
     * @return <code>Shape</code> represented in the OFF file specified.
     * @throws IOException exception if error occurs during reading.
     */
    public static Shape read( final String fileName )
        throws IOException
    {
        final
        BufferedInputStream
            bis = new BufferedInputStream( new FileInputStream( fileName ) );

        // The file stream is closed in the finally block, so it is released whether parsing
        // returns or throws.
        try
        {
            return _read( bis );
        }
        finally
        {
            bis.close();
        }
    }

    /**
     * Reads an OFF file from an input stream.
     *
     * @param inputStream input stream from which to read the OFF file.
     * @return <code>Shape</code> represented in the OFF input stream.
     * @throws IOException exception if error occurs during reading.
     */
    public static Shape read( final InputStream inputStream )
        throws IOException
    {
        // The caller's stream is left open; closing it remains the caller's job.
        return _read( inputStream );
    }


    /**
     * Reads an OFF file from an image input stream.
     *
     * @param iis image input stream from which to read the OFF file.
     * @return <code>Shape</code> represented in the OFF image input stream.
     * @throws IOException exception if error occurs during reading.
     */
    public static Shape read( final ImageInputStream iis )
        throws IOException
    {
        // As with the InputStream form, iis is not closed here.
        return _read( iis );
    }


    /**
     * Writes a <code>Shape</code> to an OFF file.
     *
     * @param shape    <code>Shape</code> to write.
     * @param fileName file name to which to write the OFF file.
     * @throws IOException exception if error occurs during writing.
     */
    public static void write( final Shape shape, final String fileName )
        throws IOException
    {
        // A new provider and writer are made on every call, so no writer state carries over
        // between writes.
        final
        OffAsciiShapeWriterSpi
            writerSpi = new OffAsciiShapeWriterSpi();
        final
        ShapeWriter
            writer = writerSpi.createWriterInstance();

        final
        File
            outputFile = new File( fileName );
        // This method does not close the stream it opens itself; whether it is closed depends on
        // the writer's write method.
        final
        ImageOutputStream
            ios = new FileImageOutputStream( outputFile );
        writer.setOutput( ios );
        writer.write( shape );
    }

    /**
     * Writes a <code>Shape</code> to an OFF output stream.
     *
     * @param shape        <code>Shape</code> to write.
     * @param outputStream output stream to which to write the OFF file.
     * @throws IOException exception if error occurs during writing.
     */
    public static void write( final Shape shape, final OutputStream outputStream )
        throws IOException
    {
        final
        OffAsciiShapeWriterSpi
            writerSpi = new OffAsciiShapeWriterSpi();
        final
        ShapeWriter
            writer = writerSpi.createWriterInstance();

        // The raw OutputStream goes straight to setOutput; which output types are accepted is
        // decided by the writer.
        writer.setOutput( outputStream );
        writer.write( shape );
    }

    /**
     * Writes a <code>Shape</code> to an OFF image output stream.
     *
     * @param shape <code>Shape</code> to write.
     * @param ios   image output stream to which to write the OFF file.
     * @throws IOException exception if error occurs during writing.
     */
    public static void write( final Shape shape, final ImageOutputStream ios )
        throws IOException
    {
        final
        OffAsciiShapeWriterSpi
            writerSpi = new OffAsciiShapeWriterSpi();
        final
        ShapeWriter
            writer = writerSpi.createWriterInstance();

        writer.setOutput( ios );
        writer.write( shape );
    }

    /**
     * There is no default data attribute for OFF files.
     *
     * @return null.
     */
    public static Object getDefaultDataAttributeId()
    {
        return null;
    }

    /**
     * Private helper method that performs all read operations.
     *
     * @param is input stream from which to read the OFF file.
     * @return <code>Shape</code> represented in the OFF input stream.
     * @throws IOException exception if error occurs during reading.
     */
    private static Shape _read( final InputStream is )
        throws IOException
    {
        // A fresh reader is created on every call, so separate reads never share reader state.
        final
        OffAsciiShapeReaderSpi
            spi = new OffAsciiShapeReaderSpi();
        final
        OffAsciiShapeReader
            reader = ( OffAsciiShapeReader )spi.createReaderInstance();

        reader.setInput( is, false );
        return reader.getShape();
    }

    /**
     * Private helper method that performs all read operations.
     *
     * @param iis image input stream from which to read the OFF file.
     * @return <code>Shape</code> represented in the OFF image input stream.
     * @throws IOException exception if error occurs during reading.
     */
    private static Shape _read( final ImageInputStream iis )
        throws IOException
    {
        final
        OffAsciiShapeReaderSpi
            spi = new OffAsciiShapeReaderSpi();
        final
        OffAsciiShapeReader
            reader = ( OffAsciiShapeReader )spi.createReaderInstance();

        reader.setInput( iis, false );
        return reader.getShape();
    }

}
