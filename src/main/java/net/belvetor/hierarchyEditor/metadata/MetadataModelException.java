/*
 * Checked exception MetadataModel throws for missing or duplicate tag names.
 */
package net.belvetor.hierarchyEditor.metadata;

public class MetadataModelException extends Exception {

	
	public MetadataModelException(String msg) {
		super(msg);
	}

}
