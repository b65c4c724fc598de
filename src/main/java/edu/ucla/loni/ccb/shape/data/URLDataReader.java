/*
 * Opens a URL as a buffered DataInputStream for the inherited reader, and keeps the URL as the
 * input it reports.
 */
package edu.ucla.loni.ccb.shape.data;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * An implementation of DataReader to read from a URL.
 */
public class URLDataReader extends DataInputStreamDataReader{
	protected URL _url;

	public URLDataReader(URL input){
		super(_open(input));
		_url = input;
	}

	public Object getInput() {
		return _url;
	}

	/**
	 * Static so it can run inside the super call; an IOException becomes an unchecked
	 * IllegalArgumentException naming the URL.
	 */
	private static DataInputStream _open(URL url){
		try {
			return new DataInputStream(new BufferedInputStream(url.openStream()));
		} catch (IOException ioe) {
			throw new IllegalArgumentException("Cannot open source URL \"" + url + "\"");
		}
	}
}
