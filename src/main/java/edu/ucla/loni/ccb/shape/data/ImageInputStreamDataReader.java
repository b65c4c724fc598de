package edu.ucla.loni.ccb.shape.data;

import java.io.IOException;
import java.nio.ByteOrder;

import javax.imageio.stream.ImageInputStream;

/**
 * An implementation of DataReader to read from an ImageInputStream.
 */
public class ImageInputStreamDataReader extends AbstractDataReader implements DataReader{
	protected ImageInputStream _input;

	public ImageInputStreamDataReader(Object input){
		_input = (ImageInputStream)input;
	}

	public Object getInput() {
		return _input;
	}

	/**
	 * Sets the byte order of the values read, on the stream that reads them too.
	 */
	@Override
	public void setByteOrder(ByteOrder byteOrder){
		super.setByteOrder(byteOrder);
		_input.setByteOrder(byteOrder);
	}

	public void mark() throws IOException {
		_input.mark();
	}

	public void reset() throws IOException {
		_input.reset();
	}

	public String readLine() throws IOException {
		return _input.readLine();
	}

	/**
	 * Reads up to maxLineLength bytes or through the next newline, which is not returned.
	 */
	public String readLine(int maxLineLength) throws IOException {
		StringBuffer line = new StringBuffer();
		int b;
		while(line.length() < maxLineLength && (b = _input.read()) != -1 && b != '\n')
			line.append((char)b);
		return line.toString();
	}

	/**
	 * Fills the array unless the stream ends first.
	 */
	public int read(byte[] b) throws IOException {
		int total = 0;
		while(total < b.length){
			int n = _input.read(b, total, b.length - total);
			if(n < 0)
				return (total == 0) ? -1 : total;
			total += n;
		}
		return total;
	}

	public float readFloat() throws IOException {
		return _input.readFloat();
	}

	public double readDouble() throws IOException {
		return _input.readDouble();
	}

	public int readInt() throws IOException {
		return _input.readInt();
	}

	public int readUnsignedShort() throws IOException {
		return _input.readUnsignedShort();
	}

	public short readShort() throws IOException {
		return _input.readShort();
	}

	public void close() throws IOException {
		_input.close();
	}
}
