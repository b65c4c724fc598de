package net.belvetor.mbat.workspace;

import java.util.Vector;

import javax.swing.JPanel;

import net.belvetor.mbat.core.datatypes.mbObject;
import net.belvetor.mbat.core.datatypes.mbObjectException;

/**
 *
 * This interface defines the methods that a Registration package must implement. 
 * 
 * 
  */
public interface RegistrationBase
{
	public String getAuthor();
	public String getDisplayName();
	public String getDescription();
	/**
	 * Callers should check getSupportsMultipleSources before passing more than one source.
	 */
	public void setSourceObjects(Vector<mbObject> inputSources) throws mbObjectException;
	/**
	 * Callers should check getSupportsMultipleTemplates before passing more than one template.
	 */
	public void setTemplateObjects(Vector<mbObject> inputTemplates) throws mbObjectException;
	/**
	 * registered objects from this workspace
	 */
	public Vector<mbObject> getRegisteredObjects() throws mbObjectException;
	
	public boolean getSupportsMultipleSources();
	public boolean getSupportsMultipleTemplates();
	/**
	 * Returns a reference to a Java Swing panel.  The panel
	 *  contains the workspace interface on which the user
	 *  will interact.
	 * @return the main JPanel object
	 */
	public JPanel getPanelMain();
	public void show();
	public void hide();
}
