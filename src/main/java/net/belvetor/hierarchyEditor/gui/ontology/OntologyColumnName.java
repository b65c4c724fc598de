package net.belvetor.hierarchyEditor.gui.ontology;

/**
 * An OBO tag name that can be shown as a column of the ontology result table,
 * and whether it is shown.
 */
public class OntologyColumnName {

	private String name;
	private boolean selected;

	/**
	 * Selection defaults to false, so a new column stays hidden until a caller selects it.
	 */
	public OntologyColumnName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
