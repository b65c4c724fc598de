package edu.ucla.loni.ccb.shapeio;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Base of the writers of text formats.
 */
public abstract class ShapeAsciiWriter extends ShapeWriter {
	/** Ends each line of the text. */
	protected String _newline = "\n";
	/** Formats the coordinates. */
	protected NumberFormat _formatter = getFormat();

	protected ShapeAsciiWriter(ShapeWriterSpi originatingProvider) {
		super(originatingProvider);
	}

	/**
	 * @return true: the format is text.
	 */
	@Override
	public boolean isAscii() {
		return true;
	}

	/**
	 * @return the format of numbers in shape text files: a decimal point, no grouping and up to
	 * Shape.FLOAT_PRECISION fraction digits.
	 */
	public static NumberFormat getFormat() {
		NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
		format.setGroupingUsed(false);
		format.setMaximumFractionDigits(Shape.FLOAT_PRECISION);
		return format;
	}

	/**
	 * Writes the text as given, one byte a character; the text carries its own line ends.
	 */
	protected void writeLine(String text) throws IOException {
		_dataWriter.write(text);
	}

	/**
	 * Flushes and closes the output.
	 */
	protected void close() throws IOException {
		_dataWriter.flush();
		_dataWriter.close();
	}
}
