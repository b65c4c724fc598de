/*
 * Lists workspace extensions whose declaring plugin is activated, and reads workspace entries back
 * from an XML metadata file.
 */
package net.belvetor.mbat.serializer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Iterator;
import java.util.Vector;

import net.belvetor.common.xml.XMLSerializer;
import net.belvetor.mbat.pluginmanager.mbManagerPlugin;

import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;

public class mbActiveWorkspace extends mbActiveObject {
	
	public mbActiveWorkspace()
	{		
	}
	public mbActiveWorkspace(String workspaceName)
	{
		super(workspaceName);
	}
	/**
	 * Walks every extension available at the Workspace point of the workspace core plugin. Each
	 * entry is named by the extension's unique id rather than the plugin id, so two activated
	 * extensions from one plugin give two entries.
	 */
	public static Vector<mbActiveWorkspace> getActiveWorkspaces()
	{
		Vector<mbActiveWorkspace> activeWorkspaces = new Vector<mbActiveWorkspace>();
		ExtensionPoint extPoint = mbManagerPlugin.getInstance().getPluginManagerJPF().getRegistry().getExtensionPoint("net.belvetor.mbat.plugins.workspace.core", "Workspace");
		Iterator<Extension> it = extPoint.getAvailableExtensions().iterator();
		while(it.hasNext()){
			Extension ext = it.next();
			PluginDescriptor extPluginDescriptor = ext.getDeclaringPluginDescriptor();
			if(mbManagerPlugin.getInstance().getPluginManagerJPF().isPluginActivated(extPluginDescriptor)){
				activeWorkspaces.add(new mbActiveWorkspace(ext.getUniqueId()));
			}
		}//end of while(it.hasNext())
		return activeWorkspaces;
	}
	
	/**
	 * Keeps the names of mbActiveWorkspace entries in file order. Unlike the plugin variant,
	 * nothing is caught: a missing file throws FileNotFoundException, and errors from
	 * deserializing or casting also reach the caller.
	 */
	public static Vector<String> getWorkspaceNamesFromFile(File metadataFile) throws FileNotFoundException
	{		
		Vector<String> retVector = new Vector<String>();
		FileReader fileReader = new FileReader(metadataFile);			
		mbMetadata metadataObject= (mbMetadata)XMLSerializer.deserialize(fileReader);
		Vector<mbActiveObject> activeObjVector = metadataObject.getActiveObjects();	
		for (mbActiveObject obj : activeObjVector) {
			if (obj instanceof mbActiveWorkspace)
				retVector.add(obj.getName());	
		}
		return retVector;
	}
	
}
