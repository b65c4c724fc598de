package net.belvetor.mbat.serializer;

import java.util.HashMap;
import java.util.Vector;

/**
 * What is saved beside a cart or a workspace snapshot: the workspaces and plugins that must be
 * active to read it back, and the download cache (URL -> local file) of the files it uses.
 */
public class mbMetadata
{
    /**
     * Starts as an empty vector, so it is not null unless setActiveObjects is given null.
     */
    private Vector<mbActiveObject> activeObjects = new Vector<mbActiveObject>();
    /**
     * Unlike activeObjects, this stays null until setCache is called.
     */
    private HashMap<String, String> cache;

    public mbMetadata()
    {
    }

    public Vector<mbActiveObject> getActiveObjects()
    {
        // Returns the live vector; changes made to it go into this object.
        return activeObjects;
    }

    public void setActiveObjects(Vector<mbActiveObject> activeObjects)
    {
        this.activeObjects = activeObjects;
    }

    public HashMap<String, String> getCache()
    {
        return cache;
    }

    public void setCache(HashMap<String, String> cache)
    {
        this.cache = cache;
    }
}
