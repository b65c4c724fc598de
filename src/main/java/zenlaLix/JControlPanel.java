/*
 * Builds the side panel with a "Layers" tab and a scrollable "Info" tab, and keeps both sub-panels
 * in static fields so other code can reach them through the static getters and setViewport. Each
 * new instance replaces those static references, so the static methods see null until the
 * constructor has run once.
 */
package zenlaLix;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class JControlPanel
{
	private JPanel							m_panelMain	= new JPanel();
	private static JControlPanelLayers		m_controlPanelLayers;
	private static JControlPanelInfo		m_controlPanelInfo;
	
	
	public JControlPanel()
	{
		JTabbedPane tabbedPane = new JTabbedPane();	
		
		m_controlPanelLayers = new JControlPanelLayers();
		tabbedPane.addTab("Layers", m_controlPanelLayers.getComponentMain());
		
		m_controlPanelInfo = new JControlPanelInfo();
		JScrollPane scrollPaneInfo = new JScrollPane(m_controlPanelInfo.getComponentMain());
		scrollPaneInfo.setBorder(BorderFactory.createEmptyBorder());
		tabbedPane.addTab("Info", scrollPaneInfo);
		
		m_panelMain.setLayout(new BorderLayout());		
		m_panelMain.add(tabbedPane, BorderLayout.CENTER);		
	}
	
	public JPanel getComponentMain()
	{
		return m_panelMain;
	}
	
	public static JControlPanelLayers getControlPanelLayers()
	{
		return m_controlPanelLayers;
	}
	
	public static JControlPanelInfo getControlPanelInfo()
	{
		return m_controlPanelInfo;
	}	
	
	/**
	 * Points the layers table at the viewport and shows its active layer in the Info tab. The
	 * active layer must implement JLayer or the cast fails.
	 */
	public static void setViewport(JViewport viewport)
	{
		m_controlPanelLayers.getLayersTable().setViewport(viewport);
		m_controlPanelInfo.setActiveLayer((JLayer) viewport.getActiveLayer());
	}
}
