package net.belvetor.mbat.core.datatypes;

/**
 * One named value describing an object, e.g. "Sex" = "male" or "Entrez Gene" = a URL.
 * Result tables store the Annotation itself in their cells, so toString() gives the value.
 */
public class Annotation
{
    /**
     * Both fields are set only by the constructor, and null is accepted.
     */
    private String m_sName;
    private String m_sData;

    public Annotation(String sName, String sData)
    {
        m_sName = sName;
        m_sData = sData;
    }

    public String getName()
    {
        return m_sName;
    }

    public String getData()
    {
        return m_sData;
    }

    /** Tooltip of a result column made from this annotation: its name. */
    public String getToolTipText()
    {
        return m_sName;
    }

    public String toString()
    {
        // Null when the annotation was built with null data.
        return m_sData;
    }
}
