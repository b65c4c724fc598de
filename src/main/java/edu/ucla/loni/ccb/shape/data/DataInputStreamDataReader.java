package edu.ucla.loni.ccb.shape.data;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteOrder;

/**
 * An implementation of DataReader to read from a
 * DataInputStream.
 */

public class DataInputStreamDataReader extends AbstractDataReader implements DataReader{
	protected DataInputStream _input;
	/**
	 * Get the input stream 
	 * @return InputStream;
	 */
	public Object getInput() {
		return _input;
	}
	public DataInputStreamDataReader(Object input){
		// Any input that is not a DataInputStream makes this throw ClassCastException.
		_input = (DataInputStream)input;
	}
	/* Mark the stream
	 * @param numBytes number of bytes that should be marked.
	 */
	public void mark(int numBytes) throws IOException {
		_input.mark(numBytes);
		
	}
	/**
	 * Mark the stream with a read ahead limit of 1024 bytes.
	 * 
	 * TODO how much read ahead should be allowed here to accomodate userInfoArrayList?
	 */
	public void mark() throws IOException {
		_input.mark(1024);
	}
	/**
	 * Reset the stream position to the place marked.
	 */
	public void reset() throws IOException {
		_input.reset();
	}
	

	/* Read a line of text that is terminated with either 'newline' or 'carriage return'/'newline'
	 * @return String of text line
	 */
	public String readLine() throws IOException {
		return _input.readLine();
	}

	/**
	 * The reason for this implementation is:  In ImageIO's implementation of 
	 * ImageReader and its (forward) behavior of reading, it does not allow a range.
	 * Hence, other readers are often used in conjunction with it; hence, a method
	 * to read lines.
	 * 
	 * However, the reason for this particular implementation is to short-circuit 
	 * a problem where people don't use newlines correctly. .
	 * 
	 * This method is written explicitly to read the next String terminated by
	 * a newline AND only up to a "maxLineLength" to avoid reading in an entire file.
	 * Of course, this will fail if the newline is the 11th character for example
	 * and the maxLineLength is 10.
	 * 
	 *  Postcondition:
	 *  If a string is returned that is less than maxLineLength, 
	 *  then the underlying stream will be positioned after the 
	 *  newline '\n' character.
	 */
	/* (non-Javadoc)
	 * @see edu.ucla.loni.ccb.shape.data.DataReader#readLine(int)
	 */
	public String readLine(int maxLineLength) throws IOException {
		byte[] chars = new byte[maxLineLength];

		int charsRead = 0;
		int j = 0; 
		while(charsRead < maxLineLength){
			try{
				// A single byte is read per call, so the stream is never read past the newline.
				j = _input.read(chars, charsRead, 1);
				if(j == -1)
					break;
			} catch(EOFException eeof){ 
				reset();
				break;
			}
		    //1 byte read
			if(chars[charsRead] == 10)//newline 
				break;
				
			charsRead++;
		}
		
		String str = null;
		// If no newline appears within maxLineLength bytes, all of them are returned and the
		// stream stays just after the last byte read.
		if(charsRead == maxLineLength)
			str = new String(chars);
		else{
			byte[] subset = new byte[charsRead];
			for(int i = 0; i < charsRead; i++)
				subset[i] = chars[i];
			// Bytes are decoded with the platform default charset.
			str = new String(subset);
		}
		return str;
	}
	/* (non-Javadoc)
	 * @see edu.ucla.loni.ccb.shape.data.DataReader#read(byte[])
	 */
	public int read(byte[] b) throws IOException {
		return _input.read(b);
	}
	
	/**
	 * Read the next four bytes up to a float value
	 * @return float
	 */
	public float readFloat() throws IOException {
		return (_byteOrder == ByteOrder.LITTLE_ENDIAN) ? Float.intBitsToFloat(Integer.reverseBytes(_input.readInt())) : _input.readFloat();
	}
	
	/**
	 * Read the next eight bytes up to a double value
	 * @return double
	 */
	public double readDouble() throws IOException {
		return (_byteOrder == ByteOrder.LITTLE_ENDIAN) ? Double.longBitsToDouble(Long.reverseBytes(_input.readLong())) : _input.readDouble();
	}
	
	/**
	 * Read the nexts four bytes up to an int value 
	 * @return int
	 */
	public int readInt()  throws IOException{
		return (_byteOrder == ByteOrder.LITTLE_ENDIAN) ? Integer.reverseBytes(_input.readInt()) : _input.readInt();
		
	}
	
	/**
	 * Read the next two bytes up to a simple masking of the bit.
	 * @return int
	 */
	public int readUnsignedShort()  throws IOException{
		return (_byteOrder == ByteOrder.LITTLE_ENDIAN) ? Short.reverseBytes(_input.readShort()) & 0xffff : _input.readUnsignedShort();
		
	}
	
	/**
	 * Read the next two bytes up to a short value
	 * @return short
	 */
	public short readShort() throws IOException {
		return (_byteOrder == ByteOrder.LITTLE_ENDIAN) ? Short.reverseBytes(_input.readShort()) : _input.readShort();
		
	}
	/**
	 * Close the input stream
	 */
	public void close() throws IOException {
		_input.close();
		
	}
	
}
