package edu.ucla.loni.ccb.shapeio.util;

import edu.ucla.loni.ccb.shape.data.ImageInputStreamAdapter;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.imageio.stream.ImageInputStream;

/**
 * This ShapeInputStream class instantiates the input stream required
 *  to read a shape instance and passes the resulting stream to the Caller.
 *  Files ending in ".gz" are decompressed through a GZIPInputStream;
 *  all other files are read through a BufferedInputStream.
 */
public class ShapeInputStream{

    /**
     * Return an ImageInputStream class given the file name of a
     * shape object file.
     *
     * @param filename Name of the ShapeFile. The ShapeFile has a standard
     *                 extension.
     * @return an ImageInputStream for reading a shape object.
     */
    public static ImageInputStream getIIStream(String filename) throws IOException{

        // a compressed file extension means the file is read through a
        //  gzip decompressing stream.
        if(filename.endsWith(_gzipExtension)){     // GZIP file
            // The gzip check is case sensitive, so a name ending in ".GZ" is opened as a plain
            // file.
            return getIISGzipStream(filename);
        }

        // Plain files are buffered so the adapter's single-byte reads do not each reach the file.
        BufferedInputStream bis = new BufferedInputStream(
            new FileInputStream(new File(filename)));

        return new ImageInputStreamAdapter(bis);
    }

    /**
     * Return an InputStream class given the file name of a
     * shape object file.
     *
     * @param filename Name of the ShapeFile. The ShapeFile has a standard
     *                 extension.
     * @return an InputStream for reading a shape object.
     */
    public static InputStream getStream(String filename) throws IOException{

        // a compressed file extension means the file is read through a
        //  gzip decompressing stream.
        if(filename.endsWith(_gzipExtension)){     // GZIP file
            // The returned stream decompresses, so callers read the same bytes as for an
            // uncompressed file.
            return getGzipStream(filename);
        }

        BufferedInputStream bis = new BufferedInputStream(
            new FileInputStream(new File(filename)));

        return bis;
    }

    /**
     * Return an InputStream class given a shape object file.
     *
     * @param file the ShapeFile. The ShapeFile has a standard
     *             extension.
     * @return an InputStream for reading a shape object.
     */
    public static InputStream getStream(File file) throws IOException{

        // a compressed file extension means the file is read through a
        //  gzip decompressing stream.
        if(file.getAbsolutePath().endsWith(_gzipExtension)){     // GZIP file
            // The absolute path is tested, so only the file name's ending matters, not the
            // directory.
            return getGzipStream(file);
        }

        BufferedInputStream bis = new BufferedInputStream(
            new FileInputStream(file));

        return bis;
    }

    /**
     * Return a decompressing InputStream given the file name of a
     * gzipped shape object file.
     *
     * @param filename Name of the ShapeFile. The ShapeFile has a standard
     *                 extension.
     * @return a GZIPInputStream for reading a shape object.
     */
    public static InputStream getGzipStream(String filename) throws IOException{

        // Buffering sits under the decompressor, so compressed bytes are read from the file in
        // blocks.
        GZIPInputStream gzis = new GZIPInputStream(
            new BufferedInputStream(
            new FileInputStream(new File(filename))));
        return gzis;
    }

    /**
     * Return a decompressing InputStream given a gzipped shape object file.
     *
     * @param file the ShapeFile. The ShapeFile has a standard
     *             extension.
     * @return a GZIPInputStream for reading a shape object.
     */
    public static InputStream getGzipStream(File file) throws IOException{

        GZIPInputStream gzis = new GZIPInputStream(
            new BufferedInputStream(
            new FileInputStream(file)));
        return gzis;
    }

    /**
     * Return an ImageInputStream class given a GZIP'ip'ed stream.
     *
     * @param filename name of the ShapeFile to read. The ShapeFile has a standard
     *        extension. The file is gzip zipped.
     */
    public static ImageInputStream getIISGzipStream(String filename) throws IOException{
        // The gzip header is read when the stream is built, so a file that is not gzip data fails
        // here with an IOException.
        GZIPInputStream gzis = new GZIPInputStream(new BufferedInputStream(
            new FileInputStream(new File(filename))));
        return getIIStream(gzis);
    }

    /**
     * Return an instance of an ImageInputStream given an InputStream.
     */
    public static ImageInputStream getIIStream(InputStream is) {
        return new ImageInputStreamAdapter(is);
    }

    /**
     * Return a DataInputStream for the given file name.
     *
     * @param filename the name of the file to read.
     * @return the DataInputStream.
     * @throws IOException
     */
    public static DataInputStream getDIStream(String filename)
        throws IOException{

        // a compressed file extension means the file is read through a
        //  gzip decompressing stream.
        if(filename.endsWith(_gzipExtension)){     // GZIP file; passed through
            return getGzipDIStream(filename);
        }else{                              // not a compressed file; just return
            DataInputStream dis = new DataInputStream(
                new BufferedInputStream(
                new FileInputStream(new File(filename))));
            return dis;
        }
    }

    /**
     * Return a DataInputStream for the given gzipped file name.
     *
     * @param filename the name of the file to read.
     * @return the DataInputStream.
     * @throws IOException
     */
    public static DataInputStream getGzipDIStream(String filename)
        throws IOException{

        DataInputStream dis = new DataInputStream(
            new GZIPInputStream(
            new BufferedInputStream(
            new FileInputStream(new File(filename)))));
        return dis;
    }

    /**
     * Read a line from the input stream.
     *
     * @param maxLength maximum length line to read.
     * @return the read string.
     */
    public static String readLine(ImageInputStream iis, int maxLength)
        throws IOException{

        String str = null;
        // The buffer is allocated at maxLength up front, so a large limit costs memory even for
        // short lines.
        byte bytes[] = new byte[maxLength];
        int c = 0;
        byte b = 0;

        // A line longer than maxLength is cut, and the rest stays in the stream for the next read.
        while(c < maxLength){
            try{
                b = iis.readByte();
            }catch(EOFException eeof){
                // On end of input the stream is reset before the bytes read so far are returned,
                // so an empty last line yields an empty string, not null.
                iis.reset();
                break;
            }
            // The newline is consumed but not returned; a carriage return before it stays in the
            // string.
            if(b == '\n'){
                break;
            }
            bytes[c] = b;
            ++c;
        }
        // When the limit is reached the whole buffer is used, so no trailing zero bytes are added.
        if (c == maxLength){
            str = new String(bytes);
        }else{
            byte[] subset = new byte[c];
            for (int i = 0; i < c; i++){
                subset[i] = bytes[i];
            }
            // Bytes are decoded with the platform default charset.
            str = new String(subset);
        }
        return str;
    }

    /**
     * Read a 4 byte big-endian integer.
     *
     * @param iis the image input stream.
     * @return the integer.
     */
    public static int read4ByteInteger (ImageInputStream iis) throws IOException {
        int value = 0;

        // Bytes are combined most significant first; 0x00 0x00 0x01 0x02 gives 258. A first byte
        // of 0x80 or more gives a negative int.
        int tmp = iis.readUnsignedByte();
        tmp <<= 24;
        value += tmp;
        tmp = iis.readUnsignedByte();
        tmp <<= 16;
        value += tmp;
        tmp = iis.readUnsignedByte();
        tmp <<= 8;
        value += tmp;
        tmp = iis.readUnsignedByte();
        value += tmp;

        return value;
    }

    private static String _gzipExtension = ".gz";
}
