/*
 * Writes a field as OpenDX text: first each array component as an object with its data, then the
 * field with component lines naming those objects, then "end". The whole file is built in memory
 * and written in one step at the end.
 */
package edu.ucla.loni.ccb.dx;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;

/**
 * Writes a field and its array components as an OpenDX native file with text data, the form
 * DXFileReader reads.
 */
public class DXFileWriter {
	private Object _output;

	/**
	 * @param output an OutputStream or a DataOutput such as an ImageOutputStream; it is flushed
	 * but not closed.
	 */
	public DXFileWriter(Object output) {
		// Only these two kinds of output are accepted, and anything else fails here rather than at
		// write time.
		if (!(output instanceof OutputStream) && !(output instanceof DataOutput))
			throw new IllegalArgumentException("Cannot write DX to " + output);
		_output = output;
	}

	public void write(DXField field) throws IOException {
		StringBuilder text = new StringBuilder();
		String[] components = field.getComponents();
		for (int i = 0; i < components.length; i++) {
			DXObject component = field.getComponent(components[i]);
			// Nothing is written until the text is complete, so a component that is not an array
			// leaves the output untouched.
			if (!(component instanceof DXArray))
				throw new IOException("Only array components can be written: " + components[i]);
			_appendArray(text, (DXArray) component);
		}
		// A field without an id is written as "default", the name DXFileReader prefers when it
		// chooses a field.
		text.append("object ").append(_name(field.getId() == null ? "default" : field.getId()))
				.append(" class field\n");
		for (int i = 0; i < components.length; i++) {
			text.append("component \"").append(components[i]).append("\" value ")
					.append(_name(field.getComponent(components[i]).getId())).append('\n');
		}
		_appendAttributes(text, field);
		text.append("end\n");
		// An OutputStream gets the text as ISO-8859-1 bytes. DataOutput.writeBytes writes the low
		// byte of each char, which gives the same bytes for those characters.
		if (_output instanceof OutputStream) {
			((OutputStream) _output).write(text.toString().getBytes(StandardCharsets.ISO_8859_1));
			((OutputStream) _output).flush();
		} else {
			((DataOutput) _output).writeBytes(text.toString());
		}
	}

	private void _appendArray(StringBuilder text, DXArray array) {
		text.append("object ").append(_name(array.getId())).append(" class array type ")
				.append(DXFile.getDXType(array.getType())).append(" rank ").append(array.getRank());
		// Shape is written only for rank above 0, matching the reader, which stores one value per
		// item at rank 0.
		if (array.getRank() > 0)
			text.append(" shape ").append(array.getShape());
		text.append(" items ").append(array.getItems()).append(" data follows\n");
		Object data = array.getData();
		if (data instanceof String) {
			text.append('"').append(data).append("\"\n");
		} else {
			for (int i = 0; i < Array.getLength(data); i++) {
				Object item = Array.get(data, i);
				// A row item is written space-separated on one line, and a flat item takes a line
				// of its own.
				if (item.getClass().isArray()) {
					for (int j = 0; j < Array.getLength(item); j++)
						text.append(j == 0 ? "" : " ").append(_value(Array.get(item, j)));
				} else {
					text.append(_value(item));
				}
				text.append('\n');
			}
		}
		_appendAttributes(text, array);
	}

	private static String _value(Object value) {
		return (value instanceof String) ? "\"" + value + "\"" : value.toString();
	}

	private static void _appendAttributes(StringBuilder text, DXObject object) {
		String[] names = object.getAttributes();
		for (int i = 0; i < names.length; i++) {
			text.append("attribute \"").append(names[i]).append("\" string \"")
					.append(object.getAttributeValue(names[i])).append("\"\n");
		}
		// Each object ends with a bare "#" line, which the reader skips as a comment.
		text.append("#\n");
	}

	/**
	 * Object names of digits only are written bare, as DX numbers its objects; others are quoted.
	 */
	private static String _name(String id) {
		// The reader strips quotes from ids, so 12 and "12" resolve to the same object.
		return id.matches("\\d+") ? id : "\"" + id + "\"";
	}
}
