package edu.ucla.loni.ccb.shape.data;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteOrder;

/**
 * An concrete instance of the AbstractDataReader that reads from a File
 * of data of some format.
 * 
 * TODO change all methods to delegate to _dataReader DataInputStreamDataReader
 */

public class FileDataReader extends AbstractDataReader implements DataReader{
	/**
	 * Nearly every reading call delegates to this reader, which is given the byte order set here.
	 */
	protected DataInputStreamDataReader _dataReader;
	protected File _input;
	/**
	 * Get the source file
	 * @return File;
	 */
	public Object getInput() {
		return _input;
	}
	public FileDataReader(File input){
		_input = input;
		DataInputStream dis;
		try {
			// The buffering gives the stream mark/reset support, which mark() and reset() rely on.
			dis = new DataInputStream(new BufferedInputStream(new FileInputStream(input)));
			_dataReader = new DataInputStreamDataReader(dis);
		} catch (FileNotFoundException fnfe) {
			// A missing file is reported as IllegalArgumentException, so callers do not get a
			// checked exception.
			throw new IllegalArgumentException("Cannot find source file \"" + input + "\"");
		}
		
	}
	
	/**
	 * Sets the byte order of the values read, here and on the reader that reads them.
	 */
	@Override
	public void setByteOrder(ByteOrder byteOrder){
		super.setByteOrder(byteOrder);
		_dataReader.setByteOrder(byteOrder);
	}
	
	/* Mark the stream
	 */
	public void mark() throws IOException {
		_dataReader.mark();
		
	}
	

	/* Reset the stream position to the place marked.
	 */
	public void reset() throws IOException {
		_dataReader.reset();
	}
	

	/* Read a line of text that is terminated with either 'newline' or 'carriage return'/'newline'
	 * @return String of text line
	 */
	public String readLine() throws IOException {
		return _dataReader.readLine();
	}

	/* (non-Javadoc)
	 * @see edu.ucla.loni.ccb.shape.data.DataReader#readLine(int)
	 */
	public String readLine(int maxLineLength) throws IOException {
		return _dataReader.readLine(maxLineLength);
	}
	/* (non-Javadoc)
	 * @see edu.ucla.loni.ccb.shape.data.DataReader#read(byte[])
	 */
	public int read(byte[] b) throws IOException {
		return _dataReader.read(b);
	}
	
	/**
	 * Read the next four bytes up to a float value.  The byte order of
	 * the stream is determined by the last use of setByteOrder().
	 * 
	 * @return float
	 */
	public float readFloat() throws IOException {
		return _dataReader.readFloat();
	}
	
	/**
	 * Read the next eight bytes up to a double value.  The byte order of
	 * the stream is determined by the last use of setByteOrder().
	 * 
	 * @return double
	 */
	public double readDouble() throws IOException {
		return _dataReader.readDouble();
	}
	
	/**
	 * Read the nexts four bytes up to an int value .  The byte order of 
	 * the stream is determined by the last use of setByteOrder().
	 *
	 * @return int
	 */
	public int readInt()  throws IOException{
		return _dataReader.readInt();
		
	}
	
	/**
	 * Read the next two bytes up to a simple masking of the bit .  The byte order of 
	 * the stream is determined by the last use of setByteOrder().
	 *
	 * @return int
	 */
	public int readUnsignedShort()  throws IOException{
		return _dataReader.readUnsignedShort();
		
	}
	
	/**
	 * Read the next two bytes up to a short value.  The byte order of 
	 * the stream is determined by the last use of setByteOrder().
	 *
	 * @return short
	 */
	public short readShort() throws IOException {
		return _dataReader.readShort();
		
	}
	/**
	 * Close the input stream
	 */
	public void close() throws IOException {
		_dataReader.close();
		
	}
	
	/**
	 * Return the filename used to create this stream.
	 */
	@Override
	public String toString(){
		return _input.toString();
	}
}
