package edu.ucla.loni.ccb.shape.data;

import java.io.InputStream;

/**
 * An ImageInputStream over the InputStream of a text file, handed to the ASCII shape readers.
 */
public class ImageInputStreamReaderAdapter extends ImageInputStreamAdapter {

	/**
	 * Passes the stream unchanged to ImageInputStreamAdapter.
	 */
	public ImageInputStreamReaderAdapter(InputStream is) {
		super(is);
	}
}
