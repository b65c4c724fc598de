package net.belvetor.mbat.cart;

import java.awt.AWTEvent;

import net.belvetor.mbat.core.datatypes.mbObject;

/**
 * AWT event carrying a cart object and, optionally, the ID of the plugin it concerns. The event id
 * is one of the constants below.
 */
public class mbCartEvent extends AWTEvent
{
  /* Private members */

  private mbObject m_mbObject;
  private String m_sPluginID;

  /* Public members */

  //todo: think about overlapping with Event IDs

  public final static int ADD      = 0;
  public final static int REMOVE   = 1;
  public final static int OPEN     = 2;
  public final static int SAVE     = 3;
  public final static int RESTORE  = 4;

  // Event with cart object (reference)
  public mbCartEvent(Object source, int id, mbObject object)
  {
    super(source,id);
    m_mbObject = object;
  }

  // Event with cart object (reference) and plugin ID (string)
  public mbCartEvent(Object source, int id, mbObject object, String  sPluginID)
  {
    this(source, id, object);
    m_sPluginID = sPluginID;
  }

  public mbObject getObject()
  {
    return m_mbObject;
  }

  /**
   * Stays null when the three-argument constructor is used.
   */
  public String getPluginID()
  {
    return m_sPluginID;
  }

}
