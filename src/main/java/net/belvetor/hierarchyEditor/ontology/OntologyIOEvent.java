/*
 * Carries the outcome of one ontology read step: a success flag, a message and the file involved,
 * which is null for whole-run events.
 */
package net.belvetor.hierarchyEditor.ontology;

import java.io.File;

public class OntologyIOEvent 
{

	private boolean success;
	private String msg;
	private File file;
	
	public OntologyIOEvent(boolean success, String msg, File file)
	{
		this.success = success;
		this.msg = msg;
		this.file = file;
	}
	
	public boolean isSuccess()
	{
		return success;
	}
	
	public String getMessage()
	{
		return msg;
	}
	
	public File getFile()
	{
		return file;
	}
}
