package edu.ucla.loni.ccb.shapeio;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.FileChannel;
import java.util.zip.GZIPOutputStream;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Factory methods for streams, channels and buffers that write
 * to a named file.
 */
public class ShapeOutputStream {
	/**
	 * The suffix test uses endsWith, so it is case-sensitive and "shape.GZ" is written
	 * uncompressed.
	 */
	private static final String _gzipExtension = ".gz";
	
	/**
	 * Returns an OutputStream for the named file and based on the
	 * name of the file.  If the file is called "*.gz", the
	 * OutputStream will be compressed using the Gzip compression
	 * algorithm.
	 * 
	 * @param filename The filename of the opened file.
	 * @return A buffered DataOutputStream writing to the file.
	 * @throws IOException Thrown if the file cannot be opened.
	 */
	public static OutputStream getOutputStream(String filename) throws IOException {
		OutputStream os = null;

		// The returned stream must be closed, not just flushed, so that the buffer is emptied and
		// the gzip trailer is written.
		if (filename.endsWith(_gzipExtension))
			os =
				new DataOutputStream(
					new BufferedOutputStream(getGzipStream(filename))
				);
		else
			os =
				new DataOutputStream(
					new BufferedOutputStream(new FileOutputStream(new File(filename)))
				);

			return os;
	}
	
	/**
	 * Returns a GzipOutputStream for the provided filename.
	 * @param filename The filename of the opened file.
	 * @return A GZIPOutputStream writing to the file.
	 * @throws IOException Thrown if the file cannot be opened.
	 */
	public static OutputStream getGzipStream(String filename) throws IOException {
		// FileOutputStream truncates an existing file, and the gzip header is written as soon as
		// this stream is built.
		GZIPOutputStream gzos = new GZIPOutputStream(
			new FileOutputStream(new File(filename))
		);
		return gzos;
	}
	
	/**
	 * A method to retrieve an Channel object for the 
	 * provided filename. The opened filename does 
	 * not have to exist before this OutputStream 
	 * is opened. Calling this method opens the file
	 * for writing.
	 * 
	 * @param filename The filename of the opened file.
	 * @return The channel of the opened file.
	 * 
	 * @throws IOException Thrown if the file cannot be opened.
	 */
	public static Channel getOutputChannel(String filename) throws IOException {
		
		FileOutputStream fos = new FileOutputStream(new File(filename));
		
		// Closing the returned channel also closes the underlying FileOutputStream.
		return fos.getChannel();
	}
	
	/**
	 * A method to retrieve an ByteBuffer object for the 
	 * provided filename. The whole current length of the
	 * file is mapped for reading and writing.
	 * 
	 * @param filename The filename of the opened file.
	 * @return The buffer mapped to the file.
	 * 
	 * @throws IOException Thrown if the file cannot be opened
	 * or mapped.
	 */
	public static ByteBuffer getOutputMappedFileByteBuffer(String filename) 
		throws IOException {
		
		// Mode "rw" creates a missing file. A new or empty file has size 0, so its mapping has no
		// room to write.
		FileChannel fc = new RandomAccessFile(filename, "rw").getChannel();

		ByteBuffer ib =
			fc.map(FileChannel.MapMode.READ_WRITE, 0, fc.size());

		return ib;
	}

	/**
	 * A method to retrieve an ImageOutputStream object for the 
	 * provided filename. The opened filename does 
	 * not have to exist before this OutputStream 
	 * is opened. Calling this method opens the file
	 * for writing.
	 * 
	 * @param filename The filename of the opened file.
	 * @return The opened ImageOutputStream.
	 * 
	 * @throws IOException Thrown if the file cannot be opened.
	 */
	public static ImageOutputStream getStream(String filename) throws IOException {
		
		// This stream opens the file read-write without truncating it, so bytes beyond what is
		// written stay in an existing file.
		ImageOutputStream ios = new FileImageOutputStream(new File(filename));
		
		return ios;
	}
}
