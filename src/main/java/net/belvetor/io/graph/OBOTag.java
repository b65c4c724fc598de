package net.belvetor.io.graph;

/**
 * One tag line of an OBO stanza: its name, its data and the comment after a '!'.
 */
public class OBOTag
{
    private String m_sName;
    private String m_sData;
    private String m_sComment;

    public OBOTag(String sName, String sData, String sComment)
    {
        m_sName = sName;
        m_sData = sData;
        m_sComment = sComment;
    }

    public String getName()
    {
        return m_sName;
    }

    public String getStrData()
    {
        return m_sData;
    }

    public String getComment()
    {
        return m_sComment;
    }

    /**
     * The number after the first colon, e.g. 264 for "HBP:0000264".
     */
    public int getIntData() throws NumberFormatException
    {
        // With no colon, indexOf gives -1 and the whole string is parsed, so "42" gives 42.
        // Non-digit data throws NumberFormatException.
        return Integer.parseInt(m_sData.substring(m_sData.indexOf(':') + 1).trim());
    }
}
