package net.belvetor.mbat.core.datatypes;

import java.util.Vector;

import net.belvetor.mbat.search.dataengine.mbDataSourceBase;

/**
 * Base of the objects a search returns (genes, probes, images, volumes, ...): an mbObject that
 * carries a list of annotations.
 */
public abstract class mbAnnotatedObject implements mbObject
{
    /**
     * Never null: it starts empty, and setAnnotations(null) throws before the field changes.
     */
    private Vector<Annotation> m_vAnnotations = new Vector<Annotation>();

    /** Display name of the data source the object came from. */
    private String m_sSourceDescription;

    public String getSourceDescription()
    {
        return m_sSourceDescription;
    }

    /** The source the object came from; its display name becomes the source description. */
    public void setDataSource(mbDataSourceBase dataSource)
    {
        // A null source throws NullPointerException. Only the display name is kept, not the
        // source.
        m_sSourceDescription = dataSource.getDisplayName();
    }

    /** Search results name no files of their own; subclasses with downloadable data override this. */
    public Vector<String> getSourceFiles()
    {
        return null;
    }

    /** The object's own list: annotations added to it stay with the object. */
    public Vector<Annotation> getAnnotations()
    {
        return m_vAnnotations;
    }

    /** Takes a copy, so lists that callers keep reusing are not shared between objects. */
    public void setAnnotations(Vector<Annotation> vAnnotations)
    {
        m_vAnnotations = new Vector<Annotation>(vAnnotations);
    }

    public void addAnnotation(Annotation annotation)
    {
        // No duplicate check, so getAnnotation() finds only the first of several with one name.
        m_vAnnotations.add(annotation);
    }

    public void addAnnotation(Vector<Annotation> vAnnotations)
    {
        // A null vector throws NullPointerException.
        m_vAnnotations.addAll(vAnnotations);
    }

    /** The first annotation with this name, or null. */
    public Annotation getAnnotation(String sName)
    {
        for (Annotation annotation : m_vAnnotations)
        {
            // The match is case-sensitive. A null sName never matches, and annotations with a null
            // name are skipped.
            if (annotation.getName() != null && annotation.getName().equals(sName))
                return annotation;
        }
        return null;
    }
}
