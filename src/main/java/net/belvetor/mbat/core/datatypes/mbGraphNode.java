package net.belvetor.mbat.core.datatypes;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

/**
 * A node of a hierarchy or ontology graph (e.g. a term of an OBO file), with its links to other
 * nodes by relation type ("is_a", "part_of", ...), kept as the ids of the nodes at the other end.
 */
public class mbGraphNode
{
    private String m_sId;
    private String m_sName;
    /**
     * Null until setColor() is called.
     */
    private Color m_color;
    /**
     * Ids per relation type, in the order added. Duplicates are kept.
     */
    private HashMap<String, Vector<String>> m_hmOutgoing = new HashMap<String, Vector<String>>();
    /**
     * Kept apart from the outgoing links. Adding a link here does not add the matching link on the
     * node at the other end, so callers must add both sides.
     */
    private HashMap<String, Vector<String>> m_hmIncoming = new HashMap<String, Vector<String>>();

    public mbGraphNode(String sId, String sName)
    {
        m_sId = sId;
        m_sName = sName;
    }

    public String getId()
    {
        return m_sId;
    }

    public String getName()
    {
        return m_sName;
    }

    public void setColor(Color color)
    {
        m_color = color;
    }

    /** The node's colour (the label colour of a label hierarchy), or null. */
    public Color getColor()
    {
        return m_color;
    }

    public void addOutgoingNode(String sRelationType, String sTargetId)
    {
        addLink(m_hmOutgoing, sRelationType, sTargetId);
    }

    public void addIncomingNode(String sRelationType, String sSourceId)
    {
        addLink(m_hmIncoming, sRelationType, sSourceId);
    }

    /**
     * The list for a relation type is created on its first link. A null relation type is a valid
     * HashMap key.
     */
    private static void addLink(HashMap<String, Vector<String>> hmLinks, String sRelationType, String sId)
    {
        Vector<String> vIds = hmLinks.get(sRelationType);
        if (vIds == null)
        {
            vIds = new Vector<String>();
            hmLinks.put(sRelationType, vIds);
        }
        vIds.add(sId);
    }
}
