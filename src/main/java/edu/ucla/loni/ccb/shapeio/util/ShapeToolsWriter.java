package edu.ucla.loni.ccb.shapeio.util;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeOutputStream;
import edu.ucla.loni.ccb.shapeio.ShapePluginIO;
import edu.ucla.loni.ccb.shapeio.ShapeWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.Channel;
import java.util.Iterator;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Utilities for writting shapes with the ShapeIO package.
 */
public class ShapeToolsWriter {

    /**
     * Used only for testing. Used to determine if writing to
     *  channels is faster than writting to output streams or image output streams.
     */
    public static void writeChannel(Shape shape, String format, String path) throws IOException {

        ShapeWriter writer = getWriter(format);
        if (writer == null) {
            throw new IllegalArgumentException("Output format \"" + format + "\" has no writers");
        }
        // The three timed writes reuse one writer and go to path + ".ios", path + ".os" and path,
        // so each makes its own file.
        _writeImageOutputStream(shape, path + ".ios", writer);
        _writeOutputStream(shape, path, writer);
        _writeChannel(shape, path, writer);
    }

    /**
     * Write the shape to the path in the given format.
     *
     * @param shape is the Shape object to write.
     * @param format the shape format name.
     * @param path is the file output path for the file to write.
     * @throws IOException if the shape cannot be written in the specified format.
     */
    public static void write(Shape shape, String format, String path) throws IOException {

        ShapeWriter writer = getWriter(format);
        if (writer == null) {
            throw new IllegalArgumentException("Output format \"" + format + "\" has no writers");
        }

        // Writing to the output stream comes first; only an IllegalArgumentException from it falls
        // back to the image output stream.
        try{
            OutputStream os = ShapeOutputStream.getOutputStream(path);
            try{
                writer.setOutput(os);
                writer.write(shape);
            }finally{
                if (os != null) {
                    os.close();
                }
            }
        }catch(IllegalArgumentException iae){
            // OS doesn't work; try the image output stream.
            ImageOutputStream ios = ShapeOutputStream.getStream(path);

            // The writer may have partly written to the output stream before the fallback begins.
            try{
                writer.setOutput(ios);
                writer.write(shape);
            }finally{
                try{
                    ios.close();
                }catch(IOException alreadyClosed){
                    // most writers close their output themselves
                }
            }
        }
    }

    /**
     * Write the shape to the image output stream provided in the given format.
     *
     * @param shape is the Shape object to write.
     * @param format the shape format name.
     * @param ios is the image output stream.
     * @throws IOException if the shape cannot be written in the specified format.
     */
    public static void write (Shape shape, String format, ImageOutputStream ios) throws IOException {
        ShapeWriter writer = getWriter(format);

        if (writer == null) {
            throw new IllegalArgumentException("Output format \"" + format + "\" has no writers");
        }
        writer.setOutput(ios);
        writer.write(shape);
    }

    /**
     * Return the writer to use in order to write out a shape and have it read in
     * correctly by the ShapeTools reader.
     *
     * @param template a shape of the same type as the shapes to be written.
     * @param outputFile the name of the file to write to.
     * @return the ShapeWriter object with its output stream opened.
     * @throws IOException if the output file cannot be created.
     */
    public static ShapeWriter getWriter (Shape template , String outputFile)
        throws IOException {
        // For an untyped template this writer is null and setOutput throws NullPointerException.
        ShapeWriter writer = getWriter (template);
        // The file is created before the writer is used.
        FileImageOutputStream fos = new FileImageOutputStream(new File(outputFile));
        writer.setOutput (fos);
        return writer;
    }

    /**
     * Write the shape to the given OutputStream in the given format.
     *
     * @param shape is the Shape object to write.
     * @param format the shape format name.
     * @param os the stream result.
     * @throws IOException if the shape cannot be written in the specified format.
     */
    public static void write (Shape shape, String format, OutputStream os) throws IOException {
        ShapeWriter writer = getWriter(format);

        if (writer == null) {
            throw new IllegalArgumentException("Output format \"" + format + "\" has no writers");
        }
        writer.setOutput(os);
        writer.write(shape);
    }

    /**
     * Write the shape to the given Channel in the given format.
     *
     * @param shape is the Shape object to write.
     * @param format the shape format name.
     * @param channel the destination channel.
     * @throws IOException if the shape cannot be written in the specified format.
     */
    public static void write (Shape shape, String format, Channel channel) throws IOException {
        ShapeWriter writer = getWriter(format);

        if (writer == null) {
            throw new IllegalArgumentException("Output format \"" + format + "\" has no writers");
        }
        writer.setOutput(channel);
        writer.write(shape);
    }

    /**
     * Return the writer identified by the format name.
     */
    public static ShapeWriter getWriter(String formatName) {

        Iterator formatIterator = ShapePluginIO.getShapeWritersByFormatName(formatName);

        // next() is called without hasNext(), so an unknown format throws NoSuchElementException.
        ShapeWriter writer = (ShapeWriter)formatIterator.next( );

        return writer;
    }

    /**
     * Create a writer that can be used to write a shape of the same type as the
     * shape given as a template. The template is used only to determine the
     * type. Based on the type, the appropriate format writer is created.
     *
     * @param template a shape of the same type as the shapes to be written.
     * @return the appropriate shape writer. Null is returned if the template
     *         shape is of an unsupported format.
     */
    public static ShapeWriter getWriter (Shape template) {
        String fileType = FileTypes.getType(template);

        // This compares by reference, so it matches only the same string instance getType returns.
        if( fileType == "Untyped" ){
            return null;
        }

        return getWriter (fileType);
    }

    /**
     * Create a writer that can be used to write a shape of the same type as the
     * shape given as a template. The template is used only to determine the
     * type. Based on the type, the appropriate format writer is created.
     *
     * @param template a shape of the same type as the shapes to be written.
     *        It is just used to find the shape format.
     * @param ios the destination for the output.
     * @return the appropriate shape writer.
     */
    public static ShapeWriter getWriter (Shape template, ImageOutputStream ios) {
        // An untyped template gives a null writer, so setOutput throws NullPointerException.
        ShapeWriter writer = getWriter (template);
        writer.setOutput(ios);
        return writer;
    }

    /**
     * Create a writer that can be used to write a shape of the same type as the
     * shape given as a template. The template is used only to determine the
     * type. Based on the type, the appropriate format writer is created.
     *
     * @param template a shape of the same type as the shapes to be written.
     *        It is just used to find the shape format.
     * @param channel the destination.
     * @return the appropriate shape writer.
     */
    public static ShapeWriter getWriter (Shape template, Channel channel) {
        ShapeWriter writer = getWriter (template);
        writer.setOutput(channel);
        return writer;
    }

    /**
     * Create a writer that can be used to write a shape of the same type as the
     * shape given as a template. The template is used only to determine the
     * type. Based on the type, the appropriate format writer is created.
     *
     * @param template a shape of the same type as the shapes to be written.
     *        It is just used to find the shape format.
     * @param os the destination for the output.
     * @return the appropriate shape writer.
     */
    public static ShapeWriter getWriter(Shape template, OutputStream os) {
        ShapeWriter writer = getWriter(template);
        writer.setOutput(os);
        return writer;
    }

    /**
     * Used only for testing. Times writing the shape to a channel.
     */
    private static void _writeChannel(Shape shape, String path, ShapeWriter writer)
        throws IOException
    {
        // Timing includes opening the channel, not only the write.
        long startTime = System.currentTimeMillis();
        Channel channel = ShapeOutputStream.getOutputChannel(path);

        writer.setOutput(channel);
        writer.write(shape);
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        System.out.println("channel duration = " + duration);
    }

    /**
     * Used only for testing. Times writing the shape to an output stream.
     */
    private static void _writeOutputStream(Shape shape, String path, ShapeWriter writer)
        throws IOException
    {
        long startTime = System.currentTimeMillis();
        OutputStream os = ShapeOutputStream.getOutputStream(path + ".os");

        writer.setOutput(os);
        writer.write(shape);
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        System.out.println("outputStream duration = " + duration);

    }

    /**
     * Used only for testing. Times writing the shape to an image output stream.
     */
    private static void _writeImageOutputStream(Shape shape, String path, ShapeWriter writer)
        throws IOException
    {
        long startTime = System.currentTimeMillis();
        ImageOutputStream ios = ShapeOutputStream.getStream(path);

        writer.setOutput(ios);
        writer.write(shape);
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        System.out.println("Image OutputStream duration = " + duration);
    }
}
