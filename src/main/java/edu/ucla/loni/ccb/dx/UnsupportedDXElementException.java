package edu.ucla.loni.ccb.dx;

/**
 * Thrown for an OpenDX element that the shape library cannot represent.
 */
public class UnsupportedDXElementException extends Exception {
	/**
	 * This is a fixed serial version for the serializable Exception.
	 */
	private static final long serialVersionUID = 1L;

	public UnsupportedDXElementException(String message) {
		super(message);
	}
}
