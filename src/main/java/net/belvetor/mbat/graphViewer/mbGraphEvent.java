package net.belvetor.mbat.graphViewer;

import java.awt.AWTEvent;
import java.util.Vector;

/**
 * An event of a graph (hierarchy) viewer. The id is a mask of what happens to the selection (0x1
 * add, 0x10 remove, 0x100 clear first) or 4096 for "send to search"; the event names the node it
 * is about by id, or carries node names.
 */
public class mbGraphEvent extends AWTEvent
{
    private static final long serialVersionUID = 1L;

    /**
     * Zero when the two-argument constructor is used, as for events that carry node names.
     */
    private int m_nNodeID;
    private Vector<String> m_vNodeNames = new Vector<String>();

    public mbGraphEvent(Object source, int id)
    {
        this(source, id, 0);
    }

    public mbGraphEvent(Object source, int id, int nodeID)
    {
        super(source, id);
        m_nNodeID = nodeID;
    }

    public int getNodeID()
    {
        return m_nNodeID;
    }

    public void addNodeName(String sName)
    {
        m_vNodeNames.add(sName);
    }

    public Vector<String> getNodeNames()
    {
        // This is the live list: names added by the caller go into the event itself.
        return m_vNodeNames;
    }
}
