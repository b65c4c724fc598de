/*
 * Parses an OpenDX text file token by token. readDX walks the top-level statements, and
 * _readObject and _readArray parse object headers and their data. _nextToken feeds all of them
 * from a buffer of one line's tokens. Component references are collected during the pass and
 * resolved only after "end" or the end of input, which is what allows forward references.
 */
package edu.ucla.loni.ccb.dx;

import java.io.DataInput;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads an OpenDX native file whose arrays hold their data as text after "data follows":
 * "object" statements of class array (types float, double, int, unsigned int and string,
 * rank 0 or 1) and field, their "attribute" and "component" lines, "#" comments, up to "end".
 * Components may name objects defined later in the file. The field returned is the one named
 * "default", else the last field of the file.
 */
public class DXFileReader {
	private DataInput _input;
	/**
	 * The tokens of the current line and the position of the next one to hand out; both carry over
	 * between calls.
	 */
	private List<String> _tokens = new ArrayList<String>();
	private int _next;

	public DXFileReader(DataInput input) {
		_input = input;
	}

	public DXField readDX() throws IOException {
		Map<String, DXObject> objects = new HashMap<String, DXObject>();
		List<Object[]> references = new ArrayList<Object[]>();
		DXObject current = null;
		DXField field = null;
		String token;
		// Reading stops at "end" or at the end of input, whichever comes first.
		while ((token = _nextToken()) != null && !token.equals("end")) {
			if (token.equals("object")) {
				current = _readObject();
				objects.put(current.getId(), current);
				// A field replaces the chosen one unless the chosen one is named "default". So the
				// first "default" field wins; otherwise the last field does.
				if (current instanceof DXField && (field == null || !"default".equals(field.getId())))
					field = (DXField) current;
			} else if (token.equals("attribute") && current != null) {
				// Attributes belong to the most recently read object; an attribute before any
				// object falls through to the error branch.
				String name = _unquote(_require());
				_require(); // the kind of the value, "string" in the files DX writes
				current.setAttribute(name, _unquote(_require()));
			} else if (token.equals("component") && current instanceof DXField) {
				String name = _unquote(_require());
				String id = _require();
				// The "value" keyword before the object name is optional.
				if (id.equals("value"))
					id = _require();
				references.add(new Object[] { current, name, _unquote(id) });
			} else {
				throw new IOException("Unexpected token in DX file: " + token);
			}
		}
		for (Object[] reference : references) {
			// Names are looked up after every object has been read; if two objects share an id,
			// the later one is used.
			DXObject component = objects.get(reference[2]);
			if (component == null)
				throw new IOException("DX component " + reference[1] + " refers to a missing object " + reference[2]);
			((DXField) reference[0]).addComponent((String) reference[1], component);
		}
		if (field == null)
			throw new IOException("The DX file holds no field");
		return field;
	}

	private DXObject _readObject() throws IOException {
		String id = _unquote(_require());
		_expect("class");
		String objectClass = _require();
		DXObject object;
		if (objectClass.equals("field")) {
			object = new DXField();
		} else if (objectClass.equals("array")) {
			object = _readArray();
		} else {
			throw new IOException("Unsupported DX object class: " + objectClass);
		}
		object.setId(id);
		return object;
	}

	private DXArray _readArray() throws IOException {
		String typeName = "float";
		int rank = 0;
		int shape = 0;
		int items = 0;
		String token;
		// Header keywords are read until "data". The defaults are float, rank 0, shape 0 and zero
		// items, and keywords not listed here are passed over.
		while (!(token = _require()).equals("data")) {
			if (token.equals("type")) {
				typeName = _require();
				// Unsigned type names span two tokens, so they are rejoined into the name DXFile
				// knows, such as "unsigned int".
				if (typeName.startsWith("unsigned"))
					typeName = typeName + " " + _require();
			} else if (token.equals("rank")) {
				rank = Integer.parseInt(_require());
			} else if (token.equals("shape")) {
				shape = Integer.parseInt(_require());
			} else if (token.equals("items")) {
				items = Integer.parseInt(_require());
			} else if (token.equals("binary") || token.equals("ieee")) {
				throw new IOException("Binary DX data is not supported");
			} else if (token.equals("category")) {
				_require();
			}
		}
		if (!_require().equals("follows"))
			throw new IOException("Only DX data that follows its header is supported");
		if (rank > 1)
			throw new IOException("DX arrays of rank " + rank + " are not supported");
		int type = DXFile.getDXType(typeName);
		// Rank 0 or shape 1 stores one value per item in a 1-D array. Otherwise each item is a
		// row, so rank 1, shape 3 and items 2 give a float[2][3] filled row by row.
		int perItem = (rank == 0) ? 1 : shape;
		boolean flat = rank == 0 || shape == 1;
		Object data;
		if (type == DXFile.getDXType("string")) {
			String[] values = new String[items];
			for (int i = 0; i < items; i++)
				values[i] = _unquote(_require());
			data = (rank == 0 && items == 1) ? (Object) values[0] : values;
		} else {
			// A type name DXFile does not know maps to -1 and matches none of these, which leads
			// to the error below.
			Class<?> component = (type == DXFile.getDXType("float")) ? float.class
					: (type == DXFile.getDXType("double")) ? double.class
					: (type == DXFile.getDXType("int") || type == DXFile.getDXType("unsigned int")) ? int.class : null;
			if (component == null)
				throw new IOException("Unsupported DX data type: " + typeName);
			data = flat ? Array.newInstance(component, items) : Array.newInstance(component, items, perItem);
			for (int i = 0; i < items; i++) {
				for (int j = 0; j < perItem; j++) {
					Object row = flat ? data : Array.get(data, i);
					int index = flat ? i : j;
					// Integers are parsed as long and then narrowed to int, keeping the low 32
					// bits, so 4294967295 reads as -1.
					if (component == float.class)
						Array.setFloat(row, index, Float.parseFloat(_require()));
					else if (component == double.class)
						Array.setDouble(row, index, Double.parseDouble(_require()));
					else
						Array.setInt(row, index, (int) Long.parseLong(_require()));
				}
			}
		}
		return new DXArray(type, rank, shape, items, data);
	}

	private void _expect(String expected) throws IOException {
		String token = _require();
		if (!token.equals(expected))
			throw new IOException("Expected \"" + expected + "\" in DX file, found " + token);
	}

	private String _require() throws IOException {
		String token = _nextToken();
		if (token == null)
			throw new IOException("Unexpected end of DX file");
		return token;
	}

	/**
	 * @return the next token, a quoted string keeping its quotes, or null at the end of input.
	 */
	private String _nextToken() throws IOException {
		// Lines are read only when the buffer is used up. A line holding nothing but separators or
		// a comment yields no tokens, and the loop reads on.
		while (_next >= _tokens.size()) {
			String line = _input.readLine();
			if (line == null)
				return null;
			_tokens.clear();
			_next = 0;
			int i = 0;
			while (i < line.length()) {
				char c = line.charAt(i);
				// Commas separate tokens just like white space, and an unquoted "#" ends the
				// tokens of the line.
				if (Character.isWhitespace(c) || c == ',') {
					i++;
				} else if (c == '#') {
					break;
				} else {
					int end = i + 1;
					// A quoted string runs to its closing quote, keeping any "#", commas or spaces
					// inside it. Without a closing quote, it runs to the end of the line.
					if (c == '"') {
						while (end < line.length() && line.charAt(end) != '"')
							end++;
						end = Math.min(end + 1, line.length());
					} else {
						while (end < line.length() && !Character.isWhitespace(line.charAt(end))
								&& line.charAt(end) != '#' && line.charAt(end) != ',')
							end++;
					}
					_tokens.add(line.substring(i, end));
					i = end;
				}
			}
		}
		return _tokens.get(_next++);
	}

	private static String _unquote(String token) {
		// Only a token of at least two characters that starts and ends with a quote is stripped,
		// so a lone quote is returned as it is.
		if (token.length() >= 2 && token.startsWith("\"") && token.endsWith("\""))
			return token.substring(1, token.length() - 1);
		return token;
	}
}
