package net.belvetor.mbat.core.datatypes;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

/** What one query to a data source returns: the objects found, grouped by their kind. */
public class mbQueryResult
{
    public enum DATATYPE
    {
        GENE,
        GENE_EXPRESSION,
        IMAGE2D,
        IMAGE2D_SERIES,
        PHENOTYPE,
        PROBE,
        VOLUME3D
    }

    /**
     * A kind gets a key on its first addAnnotatedObjects() call, even when the vector added is
     * empty.
     */
    private HashMap<DATATYPE, Vector<mbAnnotatedObject>> m_hmObjects = new HashMap<DATATYPE, Vector<mbAnnotatedObject>>();

    public mbQueryResult()
    {
    }

    /** Adds the objects to those of that kind; the list is copied, not kept. */
    public void addAnnotatedObjects(DATATYPE dataType, Vector<? extends mbAnnotatedObject> vObjects)
    {
        Vector<mbAnnotatedObject> vKept = m_hmObjects.get(dataType);
        if (vKept == null)
        {
            vKept = new Vector<mbAnnotatedObject>();
            m_hmObjects.put(dataType, vKept);
        }
        // Duplicates are kept. A null vector throws NullPointerException after the key is created,
        // so the kind then maps to an empty list.
        vKept.addAll(vObjects);
    }

    /** The objects of that kind, or null if the result holds none. */
    public Vector<mbAnnotatedObject> getAnnotatedObjects(DATATYPE dataType)
    {
        // The live list, not a copy. An empty list is possible (see above).
        return m_hmObjects.get(dataType);
    }

    public Set<DATATYPE> getDataTypes()
    {
        // A view of the map's keys, in no defined order. Removing a key here also removes its
        // objects from the result.
        return m_hmObjects.keySet();
    }

    public Collection<Vector<mbAnnotatedObject>> getValues()
    {
        // A live view in no defined order, matching no particular kind order.
        return m_hmObjects.values();
    }
}
