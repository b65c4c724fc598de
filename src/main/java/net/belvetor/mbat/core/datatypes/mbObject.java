package net.belvetor.mbat.core.datatypes;

import java.util.Vector;

/**
 * Any object the program can hold in the cart, show in a viewer layer or pass to a registration
 * method: a local file, an in-memory image or a search result.
 */
public interface mbObject
{
    public String getName();

    /**
     * Short label of the object's kind, e.g. "Gene" or "Image 2D".
     */
    public String getTypeDescription();

    /** Where the object comes from, e.g. "Local host" or the display name of a data source. */
    public String getSourceDescription();

    /** The locations of the files behind the object, or null when there is nothing to fetch. */
    public Vector<String> getSourceFiles();
}
