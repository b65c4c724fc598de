package edu.ucla.loni.ccb.shapeio;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.attribute.IAttribute;
import edu.ucla.loni.ccb.shape.data.DataReaderWriterFactory;
import edu.ucla.loni.ccb.shape.data.DataWriter;
import edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi;
import java.io.IOException;

/**
 * ShapeWriter class, the counterpart of ShapeReader.
 */
public abstract class ShapeWriter extends ShapeReaderWriter {
	/** The provider associated with this writer. */
	protected ShapeWriterSpi _originatingProvider;
	/** The output destination. */
	protected Object _output;
	/** The data writer over the output. */
	protected DataWriter _dataWriter;

	/**
	 * A null provider is allowed, and then setOutput does no type check.
	 */
	protected ShapeWriter(ShapeWriterSpi originatingProvider) {
		super();
		_originatingProvider = originatingProvider;
	}

	/**
	 * Sets the output destination. If a provider is associated, the output must be an instance of
	 * one of its output types.
	 * 
	 * @throws IllegalArgumentException if the provider does not take this output type.
	 */
	public void setOutput(Object output) {
		// A null output, or a writer without a provider, skips the type check.
		if (output != null && _originatingProvider != null) {
			boolean isAllowableType = false;
			Class[] outputTypes = _originatingProvider.getOutputTypes();
			for (int i = 0; i < outputTypes.length; i++) {
				// Any listed type the output is an instance of is enough, subclasses included.
				if (outputTypes[i].isInstance(output))
					isAllowableType = true;
			}
			if (!isAllowableType)
				throw new IllegalArgumentException(
					"The Shape Writer cannot encode to output type of " +
					output.getClass().getName());
		}
		// The data writer is rebuilt on every call, and a null output clears both fields.
		_dataWriter = (output == null) ? null : DataReaderWriterFactory.getDataWriter(output);
		_output = output;
	}

	public Object getOutput() {
		return _output;
	}

	/**
	 * Writes the shape to the output.
	 */
	public abstract void write(Shape shape) throws IOException;

	/**
	 * @return the value of the numeric attribute, or the default if the set has no such attribute.
	 */
	protected Float _getFloatAttribute(AttributeSet attributes, String id, float defaultValue) {
		// A missing set, a missing attribute and a value that is not a Number all give the
		// default.
		Number value = _getNumber(attributes, id);
		return Float.valueOf((value == null) ? defaultValue : value.floatValue());
	}

	/**
	 * @return the value of the numeric attribute, or the default if the set has no such attribute.
	 */
	protected Integer _getIntAttribute(AttributeSet attributes, String id, int defaultValue) {
		// intValue truncates, so a stored 2.7 gives 2 here but 2.7f from _getFloatAttribute.
		Number value = _getNumber(attributes, id);
		return Integer.valueOf((value == null) ? defaultValue : value.intValue());
	}

	/**
	 * Null stands for "no usable number" and is never returned for a present Number value.
	 */
	private Number _getNumber(AttributeSet attributes, String id) {
		IAttribute attribute = (attributes == null) ? null : attributes.getAttribute(id);
		if (attribute != null && attribute.get() instanceof Number)
			return (Number) attribute.get();
		return null;
	}
}
