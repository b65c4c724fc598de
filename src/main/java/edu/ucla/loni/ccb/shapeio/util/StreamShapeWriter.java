package edu.ucla.loni.ccb.shapeio.util;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shapeio.ShapeWriter;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * This class provides a way to write a Shape to an image input stream
 * rather than a file.  One enters a ShapeWriter and a Shape.  This class
 * connects the writer to a pipe and returns an image input stream reading from it.
 *
 */
public class StreamShapeWriter {

    /** Thread name to use when writing the shape. */
    public static final String THREAD_NAME = "ShapeWriter";
    /**
     * Create a shape writer that can write data to an image output stream.  Call
     * getImageOutputStream() to get the active output stream.  Call
     * getImageInputStream() to get the reader for the stream.
     *
     * @param writer is the writer for the file.
     * @param shape is the shape to write to the stream.
     * @throws IOException is any error occurs.
     */
    public StreamShapeWriter (ShapeWriter writer, Shape shape)
        throws IOException {

        // The streams are connected and bound to the writer here; nothing is written until write()
        // is called.
        _writer = writer;
        _shape = shape;
        _createStreams ();
        _writer.setOutput (_outputStream);
    }

    /**
     * Return the image input stream to read the data.
     *
     * @return the image input stream.
     * @throws IOException if the stream cannot be retrieved.
     */
    public ImageInputStream getImageInputStream ()
        throws IOException {
        // Reads from this stream block until the writer thread produces data.
        return _inputStream;
    }

    /**
     * Return the image output stream the data is written to.
     *
     * @return the image output stream.
     * @throws IOException if the stream cannot be retrieved.
     */
    public ImageInputStream getImageOutputStream ()
        throws IOException {
        // The declared type is ImageInputStream while the field is an ImageOutputStream; this
        // return only compiles if the concrete output stream class also implements that interface.
        return _outputStream;
    }

    /**
     * Start writting the shape to the output stream in a separate thread.
     *
     * @throws IOException if any error occurs.
     */
    public void write ()
        throws IOException {

        // The write runs on another thread so the caller can read from the pipe at the same time;
        // writing and reading one pipe on a single thread can block forever once its buffer fills.
        Thread t = new Thread (THREAD_NAME) {
            public void run () {
                try {
                    _writer.write (_shape);
                }catch (IOException e) {
                    // Errors are only printed; the reader sees no exception and may block or reach
                    // end of stream.
                    e.printStackTrace ();
                }
            }
        };

        t.start ();
    }

    /**
     * Close the stream.
     */
    public void close () {

        try {
            // Closing the output stream flushes its cache into the pipe and closes it, so the
            // reader reaches end of stream.
            _outputStream.close ();
        }catch (IOException ioe) {
            throw new RuntimeException ("Unable to write shape to output stream.  " +
                                        ioe.getMessage ());
        }
    }

    /**
     * Create the piped streams connecting the writer to the reader.
     */
    private void _createStreams ()
        throws IOException {

        PipedInputStream pipeIn = new PipedInputStream ();
        PipedOutputStream pipeOut = new PipedOutputStream ();

        // The pipe ends must be connected before either is wrapped; an unconnected pipe throws on
        // first use.
        pipeIn.connect (pipeOut);

        _inputStream = new MemoryCacheImageInputStream (pipeIn);
        _outputStream = new MemoryCacheImageOutputStream (pipeOut);
    }

    /** Image output stream. */
    private ImageOutputStream _outputStream;
    /** Image input stream. */
    private ImageInputStream _inputStream;

    /** ShapeWriter to use. */
    private ShapeWriter _writer;

    /** shape to write to the stream. */
    private Shape _shape;
}
