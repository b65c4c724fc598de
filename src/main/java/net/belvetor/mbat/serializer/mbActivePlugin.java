/*
 * Lists activated plugins from the JPF registry held by mbManagerPlugin, and reads plugin entries
 * back from an XML metadata file through XMLSerializer.
 */
package net.belvetor.mbat.serializer;

import java.io.File;
import java.io.FileReader;
import java.util.Vector;

import net.belvetor.common.xml.XMLSerializer;
import net.belvetor.mbat.pluginmanager.mbManagerPlugin;

import org.java.plugin.registry.Extension;
import org.java.plugin.registry.PluginDescriptor;

public class mbActivePlugin extends mbActiveObject {
	
	public mbActivePlugin()
	{		
	}

	public mbActivePlugin(String pluginName)
	{
		super(pluginName);
	}

	/**
	 * Only activated plugins count, and each one adds its id once per extension. A plugin with
	 * three extensions appears three times, and one with none does not appear at all.
	 */
	public static Vector<mbActivePlugin> getActivePlugins()
	{
		Vector<mbActivePlugin> activePlugins = new Vector<mbActivePlugin>();
		Vector<PluginDescriptor> plugins = new Vector<PluginDescriptor>(mbManagerPlugin.getInstance().getPluginManagerJPF().getRegistry().getPluginDescriptors());
		for(PluginDescriptor pluginDescriptor : plugins){
			if(mbManagerPlugin.getInstance().getPluginManagerJPF().isPluginActivated(pluginDescriptor)){
				Vector<Extension> extensions = new Vector<Extension>(pluginDescriptor.getExtensions());
				// one entry per extension of the activated plugin
				for(Extension ext : extensions)
				{
					activePlugins.add(new mbActivePlugin(pluginDescriptor.getId()));
				}
			}
		}
		return activePlugins;
	}
	/**
	 * Keeps the names of mbActivePlugin entries in file order. Any failure, such as a missing or
	 * unreadable file or content that is not mbMetadata, prints a message and returns an empty
	 * vector.
	 */
	public static Vector<String> getPluginNamesFromFile(File inputFile)
	{
		String metadataFileName = inputFile.getAbsolutePath();
		Vector<String> retVector = new Vector<String>();
		FileReader fileReader;
		try
		{
			fileReader = new FileReader(metadataFileName);			
			mbMetadata metadataObject= (mbMetadata)XMLSerializer.deserialize(fileReader);
			Vector<mbActiveObject> activeObjVector = metadataObject.getActiveObjects();	
			for (mbActiveObject obj : activeObjVector) {
				if (obj instanceof mbActivePlugin)
					retVector.add(obj.getName());	
			}
		} catch (Exception exp)
		{
			System.out.println("Metadata file does not exist for: "+inputFile.getAbsolutePath());			
		}			
		return retVector;
	}	
	
}
