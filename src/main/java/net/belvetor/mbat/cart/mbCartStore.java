package net.belvetor.mbat.cart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import net.belvetor.common.xml.XMLSerializer;
import net.belvetor.mbat.core.datatypes.mbObject;
import net.belvetor.mbat.pluginmanager.mbManagerPlugin;
import net.belvetor.mbat.serializer.mbActiveObject;
import net.belvetor.mbat.serializer.mbActivePlugin;
import net.belvetor.mbat.serializer.mbActiveWorkspace;
import net.belvetor.mbat.serializer.mbMetadata;

import org.java.plugin.registry.PluginDescriptor;

//todo: add documentation

/** Utility methods for saving (freeze) and restoring (thaw) Carts */
public class mbCartStore
{

    /** XML File suffix for xml document representing the list of active plugin*/
    public static String METADATA_SUFFIX = "_mtd";

    /** Store the Cart contents in a file in XML format
    *  This method also stores the list of plugins and workspaces required to restore the Cart contents
    */
    public static void freeze(Object obj, Vector<String> omitFieldDetails, File targetFile) throws IOException
    {
        // Create a container of mbActiveObject(s) (currently, mbActiveWorkspace and mbActivePlugin)
        Vector<mbActiveObject> activeObjects = new Vector<mbActiveObject>();

        // the following vectors are in memory only (currently, not persisted)
        // so we don't need guard against modification and a proper getter
        // todo think about hierarchy: should mbActiveObject hold a vector of all workspaces?
        activeObjects.addAll(mbActiveWorkspace.getActiveWorkspaces());
        activeObjects.addAll(mbActivePlugin.getActivePlugins());

        // Put this data in a mbMetadata object
        mbMetadata metaData = new mbMetadata();
        metaData.setActiveObjects(activeObjects);

        // Persist metaData to xml
        String metadataFileName = getMetadataFileName(targetFile);
        File metadataFile = new File(metadataFileName);
        FileWriter metadataFileWriter = new FileWriter(metadataFile);
        try {
            XMLSerializer.serialize(metaData,metadataFileWriter);
        } finally {
            metadataFileWriter.close();
        }

        // Persist the Cart contents to xml
        FileWriter cartFileWriter = new FileWriter(targetFile);
        try {
            XMLSerializer.serialize(obj,omitFieldDetails,cartFileWriter);
        } finally {
            cartFileWriter.close();
        }

    }

    /** Restore the Cart from the file */
    public static Vector<mbObject> thaw(File sourceFile) throws Exception
    {
        // Check that source file exists
        if (!sourceFile.exists())
        {
            throw new FileNotFoundException("File missing: " + sourceFile);
        }

        // Locate metadata file
        String metadataFileName = getMetadataFileName( sourceFile);
        File metadataFile = new File(metadataFileName);

        // Check that metadata file exists
        if (!metadataFile.exists())
        {
            throw new FileNotFoundException("Metadata file missing for: " + sourceFile.getName());
        }

        // Determine which plugins need to be activated
        Vector<mbObject> retVector = new Vector<mbObject>();
        Vector<ClassLoader> classLoaders = new Vector<ClassLoader>();

        // Every plugin named in the metadata is activated and its class loader collected before
        // the cart file is read. Without these loaders, classes defined in those plugins could not
        // be built.
        Vector<String> pluginsToActivate = mbActivePlugin.getPluginNamesFromFile(metadataFile);

        for (String pluginName : pluginsToActivate) {
            PluginDescriptor descriptor = mbManagerPlugin.getInstance().getPluginManagerJPF().getRegistry().getPluginDescriptor(pluginName);
            mbManagerPlugin.getInstance().getPluginManagerJPF().activatePlugin(descriptor.getId());
            ClassLoader currentClassLoader =  mbManagerPlugin.getInstance().getPluginManagerJPF().getPluginClassLoader(descriptor);
            classLoaders.add(currentClassLoader);
        }

        // Pass ClassLoaders to the XML reader, so that object for class in each of the plugins above can be constructed
        retVector = (Vector<mbObject>) XMLSerializer.deserialize(new FileReader(sourceFile),classLoaders);

        return retVector;
    }

    /** Return list of active workspaces from the metadata file */
    public static Vector<String> getActiveWorkspaces(File inputFile) throws FileNotFoundException {
        // Unlike thaw(), this does not check that the metadata file exists.
        String metadataFileName = getMetadataFileName(inputFile);
        Vector<String> retVector = new Vector<String>();
        // open file
        File metadataFile = new File(metadataFileName);
        retVector.addAll(mbActiveWorkspace.getWorkspaceNamesFromFile(metadataFile));
        return retVector;
    }


    /** Return the file name used to store the list of plugins defining the objects that should be an active in order to be stored */
    public static String getMetadataFileName(File inputFile) {
        // The name must contain ".cart", else indexOf gives -1 and substring throws. Everything
        // from the first ".cart" on is dropped: /data/brain.cart gives /data/brain_mtd.
        String temp = inputFile.getName().substring(0,inputFile.getName().indexOf(".cart"));
        return new File(inputFile.getParentFile(), temp + METADATA_SUFFIX).getPath();
    }

}
