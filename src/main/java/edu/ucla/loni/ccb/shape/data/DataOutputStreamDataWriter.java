package edu.ucla.loni.ccb.shape.data;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An implementation of DataWriter to write a DataOutputStream
 * to a Persistent Store.
 * 
 * TODO move flush() and close() methods to implementations
 * 
 * TODO think about terminating methods that were ment to
 * change stream position although this will require making
 * the interface more consistent than just the base opertaion
 * on an IO stream.
 */
public class DataOutputStreamDataWriter implements DataWriter{
	DataOutputStream _output;
	
	public DataOutputStreamDataWriter(DataOutputStream output){
		_output = output;
	}
	
	/**
	 * Close the output stream
	 */
	public void close() throws IOException {
		_output.close();
		
	}
	/**
	 * Flush any buffered data to the output stream
	 */
	public void flush() throws IOException {
		_output.flush();
	}
	/**
	 * Write a string to the underlying output stream
	 * @param line String to be written to the stream
	 */
	public void write(String line) throws IOException {
		// writeBytes keeps only the low byte of each char, so characters above 0xFF are truncated.
		_output.writeBytes(line);
	}
	/**
	 * Write a byte array to the underlying output stream
	 * 
	 * @param b array of bytes to be written to the stream
	 */
	public void write(byte[] b) throws IOException {
		_output.write(b);
	}
	
	/**
	 * Write a four byte floating point number to the underlying output stream
	 * 
	 * TODO Do we need to make the floating point based on a native or Java byte
	 * order writing.
	 * @param f floating point number to be written to the stream
	 */	
	public void write(float f) throws IOException {
		// DataOutputStream always writes big-endian, whatever byte order a reader might set.
		_output.writeFloat(f);
	}

	/**
	 * Write a four byte int number to the underlying output stream
	 * 
	 * TODO Do we need to make the int based on a native or Java byte
	 * order writing.
	 * @param i int number to be written to the stream
	 */	
	public void write(int i) throws IOException {
		_output.writeInt(i);
	}	
	
	/**
	 * Write a two byte short value to the underlying stream
	 * 
	 * TODO Do we need to make the short based on a native or Java byte
	 * order writing.
	 * @param s short number to be written to the stream
	 */
	public void write(short s) throws IOException {
		_output.writeShort(s);
	}

}
