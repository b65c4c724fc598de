/*
 * Loads OBO files into an OBOModel on a worker thread and reports progress to OntologyIOListener
 * objects. run fires IOStarted, then reads each file with an OBOReader and turns each term ID into
 * an OBOStanza of attribute tags and relation targets. It then hands all of that file's stanzas to
 * the model in one call. A failure for one file is reported through IOError and the loop moves on
 * to the next file. IOComplete is fired after the loop, even when every file failed. Listeners
 * must be registered before run starts.
 */
package net.belvetor.hierarchyEditor.ontology;

import edu.ucla.loni.map.graph_io.ontology.obo.OBOReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

/**
 * A multithreaded class reading an OBO file / loading into an OBO Model.
 */
public class ThreadedOntologyReader implements Runnable 
{
	/**
	 * The caller's collection is kept as given and iterated once in run.
	 */
	private Collection<File> fileList;
	private OBOModel oboModel;
	private Vector<OntologyIOListener> listeners;

	
	public ThreadedOntologyReader(Collection<File> fileList, OBOModel oboModel)
	{
		this.fileList = fileList;
		this.oboModel = oboModel;
		listeners = new Vector<OntologyIOListener>();
	}

	public void addOntologyIOListener(OntologyIOListener listener)
	{
		listeners.add(listener);
	}
	
	@Override
	public void run() 
	{
		// Start and completion events cover the whole run, so they carry no file.
		OntologyIOEvent event =
			new OntologyIOEvent(true, "Ontology read started", null);
		
		for (OntologyIOListener listener : listeners)
		{
			listener.IOStarted(event);
		}
		
		for (File file : fileList)
		{
			
			OBOReader reader;
			try
			{
				reader = new OBOReader(file);
				
			} 
			catch (FileNotFoundException ex) 
			{
				event = new OntologyIOEvent(false, "Ontology file not found" + ex.getMessage(), file);
				fireFileNotFoundEvent(event);
				
				continue; //nothing to do here
			}
			catch (IOException ex) 
			{
				event = new OntologyIOEvent(false, "Ontology IO error.  " + ex.getMessage(), file);
				fireErrorEvent(event);
				
				continue; //nothing to do here
			}
			
			
			Vector<OBOStanza> stanzaList = new Vector<OBOStanza>();
			
			Collection<String> idList = reader.getIDList();
			for (String id : idList) 
			{
				// Every ID from the reader becomes a stanza of type Term.
				OBOStanza stanza = new OBOStanza(OBOStanza.TYPE_TERM, file);
				
				//attributes
				Collection<String> typeList = reader.getAttributeTypeList(id);
				for (String attribute : typeList)
				{
					String value = reader.getAttribute(id, attribute);
					String comment = reader.getAttributeAnnotation(id, attribute);
					
					stanza.addTag(attribute, value, comment, 0);
				}
				
				//relationships
				typeList = reader.getRelationTypeList(id);
				for (String relation : typeList)
				{
					Collection<String> relList = reader.getRelationList(id, relation);
					for (String relTarget : relList)
					{
						// Relations are stored without a comment.
						stanza.addRelation(relation, relTarget, null);
					}
				}
				
				stanzaList.add(stanza);
			}
			
			//now that we parsed in all the stanza, hand it off to the model
			try
			{
				// The model receives one file's stanzas at once; a failure is reported for that
				// file and the loop goes on to the remaining files.
				oboModel.addTermStanzas(stanzaList);
			}
			catch (OBOModelException ex)
			{
				event = new OntologyIOEvent(false, "Error updating OBO model: " + ex.getMessage(), file);
				fireErrorEvent(event);
			}
			catch (IOException ex)
			{
				event = new OntologyIOEvent(false, "OBO read error: " + ex.getMessage(), file);
				fireErrorEvent(event);				
			}
			
		}
		
		event = new OntologyIOEvent(true, "Read complete", null);
		fireCompleteEvent(event);
	}
	
	private void fireFileNotFoundEvent(OntologyIOEvent event)
	{
		for (OntologyIOListener listener : listeners)
		{
			//a missing file is reported as a general error
			listener.IOError(event);
		}
	}
	
	private void fireErrorEvent(OntologyIOEvent event)
	{
		for (OntologyIOListener listener : listeners)
		{
			listener.IOError(event);			
		}
	}
	
	private void fireCompleteEvent(OntologyIOEvent event)
	{
		for (OntologyIOListener listener : listeners)
		{
			listener.IOComplete(event);
		}
	}
	
	
}
