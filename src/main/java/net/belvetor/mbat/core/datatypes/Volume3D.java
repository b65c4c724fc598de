package net.belvetor.mbat.core.datatypes;

import java.util.HashMap;
import java.util.Vector;

/**
 * A 3D volume found by a search. Its files are listed by kind: the volume itself, its label
 * volume, the label hierarchy and a thumbnail image.
 */
public abstract class Volume3D extends mbAnnotatedObject
{
    public enum URL_TYPES
    {
        /**
         * Kind for a file whose role is not known.
         */
        UNKNOWN,
        VOL3D,		// the image volume
        LABEL3D,	// the label volume
        HIERARCHY,	// the hierarchy of the labels
        THUMBNAIL	// a small preview image
    }

    public String getTypeDescription()
    {
        return "Volume 3D";
    }

    /**
     * Each kind maps to a list, so one kind may name several files. Which kinds appear is up to
     * the subclass.
     */
    public abstract HashMap<URL_TYPES, Vector<String>> getHashmapURLs();
}
