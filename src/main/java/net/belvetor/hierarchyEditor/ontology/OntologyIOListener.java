/*
 * Receives ontology read progress: start, per-file problems and completion.
 */
package net.belvetor.hierarchyEditor.ontology;

public interface OntologyIOListener 
{
	void IOStarted(OntologyIOEvent event);
	void IOError(OntologyIOEvent event);
	void IOFileNotFound(OntologyIOEvent event);
	void IOComplete(OntologyIOEvent event);
}
