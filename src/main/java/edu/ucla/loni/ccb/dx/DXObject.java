package edu.ucla.loni.ccb.dx;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An object of an OpenDX native file: an id and its string attributes, such as "dep" or
 * "element type", in the order they were set.
 */
public class DXObject {
	private String _id;
	/**
	 * Insertion order is kept, so attributes are written back in the order they were set. Setting
	 * a name again replaces its value in place.
	 */
	private Map<String, String> _attributes = new LinkedHashMap<String, String>();

	public void setId(String id) {
		_id = id;
	}

	public String getId() {
		return _id;
	}

	public void setAttribute(String name, String value) {
		_attributes.put(name, value);
	}

	/**
	 * @return the value of the attribute, or null if the object has none of that name.
	 */
	public String getAttributeValue(String name) {
		return _attributes.get(name);
	}

	public String[] getAttributes() {
		return _attributes.keySet().toArray(new String[0]);
	}
}
