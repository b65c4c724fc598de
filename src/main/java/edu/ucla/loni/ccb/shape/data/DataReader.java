package edu.ucla.loni.ccb.shape.data;

import java.io.IOException;
import java.nio.ByteOrder;

/**
 * A generic interface for reading lines, bytes, floats, doubles, ints and shorts from both
 * Readers and streams.  Similar to clash between Reader and InputStream classes, but less 
 * generalized.
 */

public interface DataReader {
	/**
	 * Mark the stream for up to 1024 bytes.
	 */
	void mark() throws IOException;
	/**
	 * Reset the stream position to the place marked.
	 */
	void reset() throws IOException;
	/**
	 * The underlying input source
	 * @return Object
	 */
	Object getInput();
	
	/**
	 * Read a line of text that is terminated with either 'newline' or 'carriage return'/'newline'
	 * @return String of text line
	 */
	String readLine() throws IOException;

	/**
	 * This is the same as the method {@link #readLine()} except it only reads a maximum of
	 * maxLineLength bytes.  If the termination occurs before reading <code>maxLineLength</code>
	 * bytes, the terminating newline character is read so that the next call to readLine()
	 * is correctly positioned.  More importantly, this method become more robust against 
	 * formatting errors so that if the newline character is forgotten, the method won't
	 * exceed the maxLineLength and instead return a string of <code>maxLineLength</code> bytes.
	 * 
	 * @param maxLineLength
	 * @return String
	 */
	String readLine(int maxLineLength) throws IOException;
	
	/**
	 * Close the input stream
	 */
	void close() throws IOException;
	
	/**
	 * Read some number of bytes from the stream
	 * @param b byte[] buffer to copy the read bytes into
	 * @return int number of bytes read
	 */
	int read(byte[] b) throws IOException;
	
	/**
	 * Read the next four bytes up to a float value.  The byte order of
	 * the stream is determined by the last use of setByteOrder().
	 * 
	 * @return float
	 */
	float readFloat() throws IOException;

	/**
	 * Read the next eight bytes up to a double value.  The byte order of
	 * the stream is determined by the last use of setByteOrder().
	 * 
	 * @return double
	 */
	double readDouble() throws IOException;
	
	/**
	 * Read the nexts four bytes up to an int value .  The byte order of
	 * the stream is determined by the last use of setByteOrder().
	 * 
	 * @return int
	 */
	int readInt() throws IOException;
	
	/**
	 * Read the next two bytes up to a simple masking of the bit .  The byte order of
	 * the stream is determined by the last use of setByteOrder().
	 * 
	 * @return int
	 */
	int readUnsignedShort() throws IOException;
	
	/**
	 * Read the next two bytes up to a short value.  The byte order of
	 * the stream is determined by the last use of setByteOrder().
	 * @return short
	 */
	short readShort() throws IOException;
	
	/**
	 * Flush any data to the output stream.
	 */
	void flush() throws IOException;
	/**
	 * When reading in floats, doubles, ints and shorts, this determines which mode
	 * to use.
	 * 
	 * @param byteOrder Either a ByteOrder.LITTLE_ENDIAN or a ByteOrder.BIG_ENDIAN
	 * can be used.  The default for the DataReader is to be ByteOrder.BIG_ENDIAN.
	 */
	void setByteOrder(ByteOrder byteOrder);
}
