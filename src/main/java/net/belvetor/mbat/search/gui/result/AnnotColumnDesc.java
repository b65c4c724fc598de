package net.belvetor.mbat.search.gui.result;

/**
 * A result table column: the annotation name it shows and its header tool tip.
 */
public class AnnotColumnDesc {
	/**
	 * Name and tool tip are fixed at construction, because there are no setters.
	 */
	private String name;
	private String toolTipText;

	public AnnotColumnDesc(String name, String toolTipText) {
		this.name = name;
		this.toolTipText = toolTipText;
	}

	public String getName() {
		return name;
	}

	/** May be null. */
	public String getToolTipText() {
		return toolTipText;
	}
}
