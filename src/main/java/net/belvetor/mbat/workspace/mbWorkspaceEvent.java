/*
 * An AWT event that workspaces receive through mbWorkspaceListener.onEvent, optionally wrapping
 * the AWT event that triggered it and naming a target workspace by unique id and display name. The
 * shorter constructors leave the wrapped event and both target fields null, and the setters fill
 * them after construction.
 */
package net.belvetor.mbat.workspace;

import java.awt.AWTEvent;

public class mbWorkspaceEvent extends AWTEvent
{
  public static final int TARGET_WORKSPACE_ALL           = 0x00000001;
  public static final int TARGET_WORKSPACE_SINGLE        = 0x00000010;

  /**
   * Null unless supplied through the three- or five-argument constructor or setAWTEvent.
   */
  private AWTEvent        m_awtEvent;
  private String          m_sTargetWorkspaceDisplayName;
  private String          m_sTargetWorkspaceUniqueID;

  public mbWorkspaceEvent(Object source, int id )
  {
    this( source, id, null );
  }

  public mbWorkspaceEvent(Object source, int id, AWTEvent event )
  {
    super(source, id);

    setAWTEvent( event );
  }

  public mbWorkspaceEvent( Object source, int id, AWTEvent event,
    String sTargetWorkspaceUniqueID, String sTargetWorkspaceDisplayName )
  {
    super( source, id );

    setAWTEvent( event );
    setTargetWorkspaceUniqueID( sTargetWorkspaceUniqueID );
    setTargetWorkspaceDisplayName( sTargetWorkspaceDisplayName );
  }

  public void setAWTEvent( AWTEvent event )
  {
    m_awtEvent = event;
  }

  public AWTEvent getAWTEvent()
  {
    return m_awtEvent;
  }

  public void setTargetWorkspaceDisplayName( String sDisplayName )
  {
    m_sTargetWorkspaceDisplayName = sDisplayName;
  }

  public String getTargetWorkspaceDisplayName()
  {
    return m_sTargetWorkspaceDisplayName;
  }

  public void setTargetWorkspaceUniqueID( String sUniqueID )
  {
    m_sTargetWorkspaceUniqueID = sUniqueID;
  }

  public String getTargetWorkspaceUniqueID( )
  {
    return m_sTargetWorkspaceUniqueID;
  }
}
