package edu.ucla.loni.ccb.dx;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An OpenDX field: named components ("positions", "connections", "data", ...) in the order they
 * were added, each an object of the file.
 */
public class DXField extends DXObject {
	/**
	 * LinkedHashMap keeps the order of insertion. Adding a name again replaces its object but
	 * keeps its first position.
	 */
	private Map<String, DXObject> _components = new LinkedHashMap<String, DXObject>();

	public void addComponent(String name, DXObject component) {
		_components.put(name, component);
	}

	/**
	 * @return the component, or null if the field has none of that name.
	 */
	public DXObject getComponent(String name) {
		return _components.get(name);
	}

	public String[] getComponents() {
		return _components.keySet().toArray(new String[0]);
	}
}
