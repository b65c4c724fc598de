/*
 * Holds an ontology ID as prefix and suffix, parsed from or printed as prefix:id.
 */
package net.belvetor.hierarchyEditor.ontology;

public class OBOID {

	private String id;
	private String prefix;
	
	public OBOID(String id, String prefix) {
		this.id = id;
		this.prefix = prefix;
	}
	
	public OBOID(String fullStr) {
		// Parts after a second colon are dropped, so "GO:1:2" gives prefix "GO" and id "1". With
		// no colon the prefix stays null and prints as "null:".
		String[] splitStr = fullStr.split(":");
		if (splitStr.length == 1) {
			prefix = null;
			id = fullStr;
		} else {
			prefix = splitStr[0];
			id = splitStr[1];
		}		
	}

	
	public String getID() { return id; }
	public String getPrefix() { return prefix; }

	@Override
	public String toString() {
		return "" + prefix + ":" + id;
	}
}
