/*
 * Collects the lines of one OBO stanza as they are read. addTag stores each tag by name and also
 * keeps id and name for direct access. addRelation groups relation targets by relation type, in
 * arrival order.
 */
package net.belvetor.io.graph;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

/**
 * One stanza of an OBO file ([Term], [Typedef], ...): its tags by name and its relations by type.
 */
public class OBOStanza
{
    private String m_sType;
    private String m_sId;
    private String m_sName;
    private HashMap<String, OBOTag> m_hmTags = new HashMap<String, OBOTag>();
    private HashMap<String, Vector<OBOTag>> m_hmRelations = new HashMap<String, Vector<OBOTag>>();

    public OBOStanza(String sType)
    {
        m_sType = sType;
    }

    public void addTag(String sName, String sData, String sComment, int iLine)
    {
        // id and name are matched ignoring case, but the tag map keys on the name as given, so
        // getTag looks up case-sensitively.
        if (sName.equalsIgnoreCase("id"))
            m_sId = sData;
        else if (sName.equalsIgnoreCase("name"))
            m_sName = sData;
        // A repeated tag name replaces the earlier tag, so only the last one survives.
        m_hmTags.put(sName, new OBOTag(sName, sData, sComment));
    }

    public void addRelation(String sType, String sTargetId, String sComment)
    {
        Vector<OBOTag> vRelations = m_hmRelations.get(sType);
        if (vRelations == null)
        {
            // The list for a type is made on its first relation, so every stored type has at least
            // one entry.
            vRelations = new Vector<OBOTag>();
            m_hmRelations.put(sType, vRelations);
        }
        vRelations.add(new OBOTag(sType, sTargetId, sComment));
    }

    public OBOTag getTag(String sName)
    {
        return m_hmTags.get(sName);
    }

    /**
     * The relations of a type, empty when the stanza has none.
     */
    public Vector<OBOTag> getRelationList(String sType)
    {
        Vector<OBOTag> vRelations = m_hmRelations.get(sType);
        // On a miss this is a fresh empty vector, so adding to it changes nothing stored; on a hit
        // it is the stored vector itself.
        return vRelations == null ? new Vector<OBOTag>() : vRelations;
    }

    public Collection<String> getRelationTypes()
    {
        return m_hmRelations.keySet();
    }

    public String getID()
    {
        return m_sId;
    }

    public String getName()
    {
        return m_sName;
    }

    public String getType()
    {
        return m_sType;
    }
}
