package net.belvetor.mbat.search.dataengine;

/**
 * A data source could not answer a search; the message is shown as the source's error.
 */
public class mbDataSourceException extends Exception {
	private static final long serialVersionUID = 1L;

	public mbDataSourceException(String message) {
		super(message);
	}

	/**
	 * The message then comes from cause.toString(), or is null when the cause is null.
	 */
	public mbDataSourceException(Throwable cause) {
		super(cause);
	}
}
