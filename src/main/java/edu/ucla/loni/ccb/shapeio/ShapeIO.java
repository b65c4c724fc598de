package edu.ucla.loni.ccb.shapeio;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.data.ImageInputStreamAdapter;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.ImageInputStream;

/**
 * Static methods for reading a Shape from its metadata and
 * validating a Shape before it is written.
 */
public abstract class ShapeIO {

	/**
	 * Reads a Shape metadata file and returns the
	 * defined Shape.
	 * 
	 * @param fileName The filename of the Shape metadata file.
	 * @return The Shape read from the Shape metadata file.
	 * @throws IOException Thrown if fileName is null; reading
	 * from a filename is not implemented.
	 */
	public static Shape read(String fileName) throws IOException {
		
		// A null name gets its own message before the unimplemented path is reached.
		if (fileName == null)
			throw new IOException("Output fileName may not be null.");
		
		// Every non-null name ends here, so this overload never returns a Shape.
		throw new IOException("Unimplemented method");		
	}
	
	/**
	 * Reads the Shape metadata and returns the
	 * defined Shape.
	 * 
	 * @param is The InputStream containing the Shape 
	 * metadata.
	 * @return The Shape read from the Shape metadata.
	 * @throws IOException Thrown if the 
	 * Shape cannot be decoded from the input source.
	 */
	public static Shape read(InputStream is)
		throws IOException {
		
		// No null check is made here. Both stream overloads share the ImageInputStream path.
		ImageInputStreamAdapter adapter =
			new ImageInputStreamAdapter(is);
		
		return read(adapter);
	}
	
	/**
	 * Reads the Shape metadata and returns the defined
	 * Shape.
	 * 
	 * @param iis The ImageInputStream containing the Shape 
	 * metadata.
	 * @return The Shape read from the provided source.
	 * @throws IOException Thrown if the stream is null; reading
	 * from an ImageInputStream is not implemented.
	 */
	public static Shape read(ImageInputStream iis)
		throws IOException {
		
		if (iis == null)
			throw new IOException("Null input stream.");
		
		// Every non-null stream ends here, so read(InputStream) never returns a Shape either.
		throw new IOException("Unimplemented method");
	}

	/**
	 * Validate the shape being written to output.
	 * 
	 * @param shape The shape being written to output.
	 */
	public static void validate(Shape shape) {
		// Only a null reference is rejected; any non-null Shape passes, whatever it holds.
		if (shape == null)
			throw new IllegalArgumentException("A null shape cannot be written.");
	}
}
