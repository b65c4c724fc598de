/*
 * Passes each DataWriter call straight on to the wrapped ImageOutputStream, so numbers come out in
 * that stream's byte order and strings as one byte per character.
 */
package edu.ucla.loni.ccb.shape.data;

import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;

/**
 * An implementation of DataWriter to write to an ImageOutputStream.
 */
public class ImageOutputStreamDataWriter implements DataWriter{
	ImageOutputStream _output;

	public ImageOutputStreamDataWriter(ImageOutputStream output){
		_output = output;
	}

	public void close() throws IOException {
		_output.close();
	}

	public void flush() throws IOException {
		_output.flush();
	}

	/**
	 * writeBytes keeps only the low eight bits of each char, and no line separator is added.
	 */
	public void write(String line) throws IOException {
		_output.writeBytes(line);
	}

	public void write(byte[] b) throws IOException {
		_output.write(b);
	}

	public void write(float f) throws IOException {
		_output.writeFloat(f);
	}

	public void write(int i) throws IOException {
		_output.writeInt(i);
	}

	public void write(short s) throws IOException {
		_output.writeShort(s);
	}
}
