package edu.ucla.loni.ccb.shape.data;

import java.io.IOException;

/**
 * A generic interface for both Writers and streams.  Similar to clash 
 * between Writer and OutputStream classes, but less 
 * generalized.
 */

public interface DataWriter {
	/**
	 * Flush any buffered data to the output stream
	 */
	void flush() throws IOException;
	
	/**
	 * Close the output stream
	 */
	void close() throws IOException;
	
	/**
	 * Write a string to the underlying output stream
	 * @param line String to be written to the stream
	 */
	void write(String line) throws IOException;

	/**
	 * Write a byte array to the underlying output stream
	 * 
	 * @param b array of bytes to be written to the stream
	 */
	void write(byte[] b) throws IOException;
	
	/**
	 * Write a four byte floating point number to the underlying output stream
	 * 
	 * TODO Do we need to make the floating point based on a native or Java byte
	 * order writing.
	 * @param f floating point number to be written to the stream
	 */	
	void write(float f) throws IOException;

	/**
	 * Write a four byte int number to the underlying output stream
	 * 
	 * TODO Do we need to make the int based on a native or Java byte
	 * order writing.
	 * @param i int number to be written to the stream
	 */	
	void write(int i) throws IOException;

	/**
	 * Write a two byte short value to the underlying stream
	 * 
	 * TODO Do we need to make the short based on a native or Java byte
	 * order writing.
	 * @param s short number to be written to the stream
	 */
	void write(short s) throws IOException;

}
