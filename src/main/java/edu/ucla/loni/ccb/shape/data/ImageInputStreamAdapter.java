package edu.ucla.loni.ccb.shape.data;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.MemoryCacheImageInputStream;

/**
 * An ImageInputStream over an InputStream. The bytes read are kept in memory, so the stream can
 * be marked and reset while a reader probes it.
 */
public class ImageInputStreamAdapter extends MemoryCacheImageInputStream {

	public ImageInputStreamAdapter(InputStream is){
		super(is);
	}

	/**
	 * Get an InputStream that reads on from the current position of this stream.
	 * @return InputStream
	 */
	public InputStream getInputStream(){
		// The returned stream shares this stream's position, so a read through either one advances
		// both. Closing it does not close this stream.
		return new InputStream() {
			@Override
			public int read() throws IOException {
				return ImageInputStreamAdapter.this.read();
			}
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return ImageInputStreamAdapter.this.read(b, off, len);
			}
		};
	}
}
