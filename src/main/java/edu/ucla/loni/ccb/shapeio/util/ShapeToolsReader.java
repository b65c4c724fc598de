package edu.ucla.loni.ccb.shapeio.util;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.data.ImageInputStreamAdapter;
import edu.ucla.loni.ccb.shape.data.ImageInputStreamReaderAdapter;
import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapePluginIO;
import edu.ucla.loni.ccb.shapeio.ShapeReader;
import edu.ucla.loni.ccb.shapeio.ucf.plugin.DataUcfShapeReader;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * This class provides simple utilities for reading the various types
 *  of ShapeTools formats. It reads a shape object, separating it's
 *  different pieces. It also will determine the reader to read
 *  the shape.
 */
public class ShapeToolsReader{

    /**
     * Set the flag indicating whether or not UCF files should be read as a surface
     * if a surface can be found. If true, the ucf file will attempt to be
     * read as a surface (it will be read as a solid if the surface cannot be read
     * or if this flag is set to false).
     */
    public static void setReadUcfAsSurface (boolean readAsSurface) {
        _readUcfAsSurface = readAsSurface;
    }

    /**
     * Get the flag indicating whether or not UCF files should be read as a surface
     * if a surface can be found.
     */
    public static boolean getReadUcfAsSurface () {
        return _readUcfAsSurface;
    }

    /**
     * Create a reader that can be used to load a shape of the same type as the
     * shape given as a template. The template is used only to determine the
     * type. Based on the type, the appropriate format reader is created.
     *
     * @param template a shape of the same type as the shapes to be read.
     * @param fileName the file to read from.
     * @return the appropriate shape reader. Null is returned if the template
     *         shape is of an unsupported format.
     * @throws IOException if the input file cannot be opened.
     */
    public static ShapeReader getReader(Shape template, String fileName)
        throws IOException
    {

        String fileType = FileTypes.getType(template);

        // This compares by reference, so it matches only when getType returns that same string
        // instance; an equal but separate string does not return null here.
        if( fileType == "Untyped"){
            return null;
        }

        ShapeReader reader = getReader(fileType);

        ImageInputStream iis = null;

        // Create the ImageInputStream from the input file we are going to read.
        // We have to handle things differently if the format is ASCII.
        if(reader.isAscii()){
            InputStream is = new FileInputStream(new File(fileName));
            iis = new ImageInputStreamReaderAdapter(is);
        }else{
            iis = new FileImageInputStream(new File(fileName));
        }

        // The second argument false is passed to setInput on every path in this class.
        reader.setInput(iis, false);

        return reader;
    }

    /**
     * Create a reader that can be used to load a shape of the same type as the
     * shape given as a template. The template is used only to determine the
     * type. Based on the type, the appropriate format reader is created.
     *
     * @param template a shape of the same type as the shapes to be read.
     * @param is input stream.
     * @return the appropriate shape reader. Null is returned if the template
     *         shape is of an unsupported format.
     * @throws IOException if the input cannot be set.
     */
    public static ShapeReader getReader(Shape template, InputStream is)
        throws IOException {

        String fileType = FileTypes.getType(template);
        if( fileType == "Untyped"){
            return null;
        }
        ImageInputStream iis = new ImageInputStreamAdapter(is);
        // The type is computed again in the called overload; the early check here only stops the
        // adapter being built for untyped templates.
        return getReader(template, iis);
    }

    /**
     * Create a reader that can be used to load a shape of the same type as the
     * shape given as a template. The template is used only to determine the
     * type. Based on the type, the appropriate format reader is created.
     *
     * @param template a shape of the same type as the shapes to be read.
     *        It is just used to find the shape format.
     * @param iis the source for the input.
     * @return the appropriate shape reader. Null is returned if the template
     *         shape is of an unsupported format.
     * @throws IOException if the input cannot be set.
     */
    public static ShapeReader getReader(Shape template, ImageInputStream iis)
        throws IOException
    {

        String fileType = FileTypes.getType(template);

        if( fileType == "Untyped" ){
            return null;
        }

        ShapeReader reader = getReader(fileType);

        // We have to handle things differently if the format is ASCII.
        if(reader.isAscii()){
            // Only an ImageInputStreamAdapter can be re-wrapped; any other stream is passed to an
            // ASCII reader unchanged.
            ImageInputStream iis2 = _getAsciiImageInputStream(iis);

            reader.setInput(iis2, false);
        }else{
            reader.setInput(iis, false);
        }

        return reader;
    }

    /**
     * Create a reader that can be used to load a shape of the same type as the
     * shape given as a template. The template is used only to determine the
     * type. Based on the type, the appropriate format reader is created.
     *
     * @param template a shape of the same type as the shapes to be read.
     * @return the appropriate shape reader. Null is returned if the template
     *         shape is of an unsupported format.
     */
    public static ShapeReader getReader(Shape template) {
        String fileType = FileTypes.getType(template);

        if( fileType == "Untyped" ){
            return null;
        }

        return getReader (fileType);
    }

    /**
     * Return the first reader registered for the given format name.
     *
     * @param formatName a shape format name.
     * @return the appropriate shape reader.
     */
    public static ShapeReader getReader(String formatName) {

        Iterator formatIterator = ShapePluginIO.getShapeReadersByFormatName(formatName);

        // next() is called without hasNext(), so a format with no registered reader throws
        // NoSuchElementException instead of returning null.
        ShapeReader reader = (ShapeReader)formatIterator.next( );

        return reader;
    }

    /**
     * Load a shape object from the named file.
     *
     * @param filename the name of the file to read.
     * @return the shape.
     * @throws IOException if the shape cannot be read.
     */
    public static Shape readShape(String filename)
        throws IOException{
        return readShape(ShapeInputStream.getStream(filename));
    }

    /**
     * Load a shape object from the named file.
     *
     * @param shapeFile the file to read.
     * @return the shape.
     * @throws IOException if the shape cannot be read.
     */
    public static Shape readShape(File shapeFile)
        throws IOException{
        return readShape(ShapeInputStream.getStream(shapeFile));
    }

    /**
     * Read a shape from the input stream.  The stream can contain only
     * one shape to read.
     *
     * @param input is the input stream.
     * @return the read shape.
     * @throws IOException if the shape cannot be read.
     */
    public static Shape readShape (InputStream input)
        throws IOException {
        return readShape(ShapeInputStream.getIIStream(input));
    }

    /**
     * Read a shape from the input stream.  The stream can contain only
     * one shape to read.
     *
     * @param input is the input stream.
     * @return the read shape.
     * @throws IOException if the shape cannot be read.
     */
    public static Shape readShape (ImageInputStream input)
        throws IOException {
        Shape shape = null;

        if(input != null) {

            //all supported formats with a shape reader object...
            Iterator readers = ShapePluginIO.getShapeReaders(input);
            // An empty iterator means no registered reader accepted this input, so the call fails
            // instead of returning null.
            if(readers.hasNext() == false) {
                throw(new IOException("readShape() cannot find a reader."));
            }

            //...select a proper reader to read the file
            ShapeReader reader = (ShapeReader)readers.next();

            // We have to handle things differently if the format is ASCII.
            ImageInputStream originalIIS = input;

            // Inputs that are not an ImageInputStreamAdapter are passed to an ASCII reader
            // unchanged.
            if(reader.isAscii()) {
                if(input instanceof ImageInputStreamAdapter) {
                    DataInputStream dis =
                            new DataInputStream(((ImageInputStreamAdapter)input).getInputStream());

                    input = new ImageInputStreamReaderAdapter(dis);
                }
            }

            // read the file!
            reader.setInput(input, false);

            // UCF readers go through _readUcfShape so the surface-or-solid setting is applied.
            if(reader instanceof DataUcfShapeReader){
                shape = _readUcfShape(reader);
            }else{
                shape = reader.getShape();
            }
            // A shape with no id gets the reader's class name, so every shape returned here has an
            // id.
            if(shape.getId() == null) {
                shape.setId("Shape was read by " + reader.getClass().getName());
            }
        }

        // A null input returns null and throws no exception.
        return shape;
    }

    /**
     * Get an appropriate IIS for the format.
     */
    private static ImageInputStream _getAsciiImageInputStream(ImageInputStream iis) {
        ImageInputStream newIis = iis;
        if (iis instanceof ImageInputStreamAdapter) {
            InputStream is = ((ImageInputStreamAdapter) iis).getInputStream();

            newIis = new ImageInputStreamReaderAdapter(is);
        }
        return newIis;
    }

    /**
     * Read a shape of type ucf.
     */
    private static Shape _readUcfShape(ShapeReader reader)
        throws IOException
    {
        DataUcfShapeReader ucfReader = (DataUcfShapeReader)reader;
        Shape shape = null;

        // Falling back to a solid only follows an IOException from the surface read; other
        // exceptions still propagate.
        if (_readUcfAsSurface) {
            // read ucf as surface
            try {
                shape = ucfReader.getShape();
            }catch(IOException ioe) {
                // cannot read ucf as surface --> read ucf as solid
                shape = ucfReader.getShape(false);
            }
        }else {
            shape = ucfReader.getShape(false);
        }

        return shape;
    }

    /**
     * The setting is static, so changing it affects every later UCF read in the process.
     */
    private static boolean _readUcfAsSurface = true;
}
