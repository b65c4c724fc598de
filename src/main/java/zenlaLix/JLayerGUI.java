/*
 * Builds the rounded panel that represents one dlLayer in the layers table. Its header row holds
 * an expand toggle, the name label, a visibility check box and a remove button, with a properties
 * panel below it that is visible only while expanded. updateValues copies the layer's name and
 * visibility into the widgets. Toggling expansion or visibility on the active layer applies the
 * same state to each linked layer's GUI and refreshes that layer's table row. The table and
 * viewport manager come from static fields shared by every instance, set through setTableLayers
 * and setViewportManager.
 */
package zenlaLix;

import talraRix.core.dlCLinkedObject;
import talraRix.core.dlLayer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.belvetor.swing.CheckBoxGradient;
import net.belvetor.swing.JPanelExpandCollapse;
import net.belvetor.swing.JSliderSpinner;
import net.belvetor.swing.PanelRounded;

public class JLayerGUI extends PanelRounded
{
	dlLayer	m_layer;
	
	/**
	 * Static and shared by all instances. The mouse-release and remove-button handlers use it with
	 * no null check, so it must be set before they can fire.
	 */
	private static JControlPanelLayers.LayersTable	m_tableLayers;
	/**
	 * The expansion state is kept apart from the toggle; updateValues pushes it into the toggle
	 * and into the properties panel's visibility.
	 */
	private boolean							m_bIsExpanded	= false;
	
	private JToggleButton					m_buttontoggleExpanded = new JToggleButton("");
	private JButton							m_buttonRemoveLayer = new JButton("");
	private JLabel							m_labelName = new JLabel("Layer");
	private CheckBoxGradient				m_checkboxVisible = new CheckBoxGradient();
	private JPanel							m_panelProperties = new JPanel();

	private static JViewportManager			m_JViewportManager;
	

	/**
	 * Fires when the mouse is released over a slider from createJSliderSpinnerFactory. It
	 * refreshes the table row of each layer linked to the selected row's layer, and returns early
	 * if no row is selected or the row has no GUI or layer.
	 */
	private MouseAdapter m_mouselistenerUpdateRowsAfterMouseReleased = new MouseAdapter()
	{
			@Override
		public void mouseReleased(MouseEvent e)
		{
			JControlPanelLayers.LayersTable tableLayers = m_tableLayers;
			int nRow = tableLayers.getSelectedRow();
			if(nRow == -1)
				return;

			JLayerGUI layerGUI = tableLayers.getRowLayerGUI(nRow);
			if(layerGUI == null)
				return;
			
			dlLayer layer = layerGUI.getLayer();
			if(layer == null)
				return;
			

			// check if there are other layers linked to this one				
			for(dlCLinkedObject linkObject : layer.getLinkedObjectList())
			{
				// Identity comparison skips the layer itself if it appears in its own link list.
				if(layer == linkObject)
					continue;
				
				layerGUI = JLayerGUI.getViewportManager().getJLayerGUI((dlLayer) linkObject);
				// Linked layers for which the table reports row -1 are not refreshed.
				nRow = tableLayers.getLayerRowIndex((dlLayer) linkObject);
				if(nRow != -1)
					tableLayers.updateRows(nRow, nRow);
			}
		}
	};
	
	public JSliderSpinner createJSliderSpinnerFactory(String sLabel, int nMin, int nMax, int nInit, int nStep)
	{
		JSliderSpinner sliderspinner = new JSliderSpinner(sLabel, nMin, nMax, nInit, nStep);
		sliderspinner.addMouseListener(m_mouselistenerUpdateRowsAfterMouseReleased);
		return sliderspinner;
	}
	
	/**
	 * Climbs the parent chain from the toggle button until it meets a LayersTable, then refreshes
	 * that table's selected rows. Setting c to null ends the loop, and so does running out of
	 * parents.
	 */
	private ItemListener m_itemlistenerUpdateRowsAfterExpandCollapse = new ItemListener()
	{
		public void itemStateChanged(ItemEvent e)
		{
			Container c = (Container) e.getSource();
			
			while (c != null)
			{
				c = c.getParent();
				if (c instanceof JControlPanelLayers.LayersTable)
				{
					(((JControlPanelLayers.LayersTable)c)).updateSelectedRows();
					c = null;
				}
			}
		}
	};
	
	public JPanelExpandCollapse createJPanelExpandCollapseFactory()
	{
		// Swing buttons notify item listeners in reverse order of registration. Registering the
		// refresh listener before the panel's own listeners therefore makes it run after they have
		// applied the new expanded state.
		JPanelExpandCollapse panelExpandCollapse = new JPanelExpandCollapse();
		
		// remove all item listeners and add them later 
		ItemListener[] pItemListeners = (panelExpandCollapse).getButtonToggleExpanded().getItemListeners();
		for(ItemListener itemListener : pItemListeners)
			(panelExpandCollapse).getButtonToggleExpanded().removeItemListener(itemListener);
		
		(panelExpandCollapse).getButtonToggleExpanded().addItemListener(m_itemlistenerUpdateRowsAfterExpandCollapse);
		
		for(ItemListener itemListener : pItemListeners)
			(panelExpandCollapse).getButtonToggleExpanded().addItemListener(itemListener);
		
		return panelExpandCollapse;
	}


	public JLayerGUI(dlLayer layer)
	{
		super(Color.DARK_GRAY, Color.WHITE, 3, 15);
		super.setInsets(new Insets(8,8,8,8));
		super.setUseGradient(false);
		
        m_layer = layer;
        m_labelName.setAlignmentX(0);
        m_checkboxVisible.setAlignmentX(1);
        m_checkboxVisible.setBackground(new Color(0x0000AA00));
        m_checkboxVisible.setMaximumSize(new Dimension(18,18));
        m_checkboxVisible.setMinimumSize(new Dimension(18,18));
        m_checkboxVisible.setPreferredSize(new Dimension(18,18));
        m_checkboxVisible.addItemListener(new ItemListenerVisible());
        m_checkboxVisible.setToolTipText("Show/hide layer");
        m_buttontoggleExpanded.setFocusable(false);
        m_buttontoggleExpanded.addItemListener(new ItemListenerExpanded());
        m_buttontoggleExpanded.setIcon(new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/collapsed.png")));
        m_buttontoggleExpanded.setSelectedIcon(new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/expanded.png")));
        Dimension dim = new Dimension(16,16);
        m_buttontoggleExpanded.setMinimumSize(dim);
        m_buttontoggleExpanded.setPreferredSize(dim);
        m_buttontoggleExpanded.setMaximumSize(dim);
        m_buttontoggleExpanded.setToolTipText("Expand/Collapse Layer Properties");
        m_buttontoggleExpanded.setAlignmentX((float) 0.5);
        m_buttontoggleExpanded.setAlignmentY((float) 0.5);
        dim = new Dimension(24,24);
        m_buttonRemoveLayer.setMinimumSize(dim);
        m_buttonRemoveLayer.setMaximumSize(dim);
        m_buttonRemoveLayer.setPreferredSize(dim);
        m_buttonRemoveLayer.setFocusable(false);
        m_buttonRemoveLayer.addActionListener(new ActionListenerRemoveLayer());
        m_buttonRemoveLayer.setBorderPainted(false); 
        m_buttonRemoveLayer.setContentAreaFilled(false); 
        m_buttonRemoveLayer.setIcon(new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/edit_remove_24x24.png")));
        m_buttonRemoveLayer.setPressedIcon(new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/edit_remove_24x24_pressed.png")));
        m_buttonRemoveLayer.setRolloverIcon(new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/edit_remove_24x24_rollover.png")));
        m_buttonRemoveLayer.setToolTipText("Remove layer");
        
		// Row 0 holds the toggle, label, check box and remove button in columns 0 to 3, and only
		// the label has weightx 1, so it takes the spare width. Row 1 places the properties panel
		// across columns 1 to 3, under the label rather than the toggle.
		setLayout(new GridBagLayout());
		// One constraints object is reused because GridBagLayout copies constraints on add. Fields
		// such as insets carry over to the next add unless reset, which is why the check box sets
		// them back to zero after the label's 10-pixel sides.
		GridBagConstraints cc;
		
		int nRow = 0;
		cc = new GridBagConstraints();
		cc.fill = GridBagConstraints.NONE;
		cc.anchor = GridBagConstraints.LINE_START;
		cc.gridx = 0;
		cc.gridy = nRow;
		cc.weightx = 0;
		add(m_buttontoggleExpanded, cc);

		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.anchor = GridBagConstraints.LINE_START;
		cc.insets = new Insets(0, 10, 0, 10);
		cc.gridx = 1;
		cc.gridy = nRow;
		cc.weightx = 1;
		add(m_labelName, cc);

		cc.fill = GridBagConstraints.NONE;
		cc.anchor = GridBagConstraints.LINE_END;
		cc.gridx = 2;
		cc.gridy = nRow;
		cc.insets = new Insets(0, 0, 0, 0);
		cc.weightx = 0;
		add(m_checkboxVisible, cc);
		
		cc.fill = GridBagConstraints.NONE;
		cc.anchor = GridBagConstraints.LINE_END;
		cc.gridx = 3;
		cc.gridy = nRow;
		cc.insets = new Insets(0, 0, 0, 0);
		cc.weightx = 0;
		add(m_buttonRemoveLayer, cc);
		
		nRow++;

		cc.fill = GridBagConstraints.BOTH;
		cc.anchor = GridBagConstraints.CENTER;
		cc.gridx = 1;
		cc.gridy = nRow;
		cc.gridwidth = 3;
		cc.weightx = 1;
		add(m_panelProperties, cc);
}

	public static void setViewportManager(JViewportManager viewportManager)
	{
		m_JViewportManager = viewportManager;
	}
	
	public static JViewportManager getViewportManager()
	{
		return m_JViewportManager;
	}
	
	public dlLayer getLayer()
	{
		return m_layer;
	}
	
	public static void setTableLayers(JControlPanelLayers.LayersTable tableLayers)
	{
		m_tableLayers = tableLayers;
	}
	
	public static JControlPanelLayers.LayersTable getTableLayers()
	{
		return m_tableLayers;
	}
	
	public boolean getIsExpanded()
	{
		return m_bIsExpanded;
	}
	
	public void setIsExpanded(boolean bIsExpanded)
	{
		m_bIsExpanded = bIsExpanded;
	}
	
	public JToggleButton getToggleButtonExpanded()
	{
		return m_buttontoggleExpanded;
	}
	
	public CheckBoxGradient getCheckBoxVisible()
	{
		return m_checkboxVisible;
	}
	
	public JButton getButtonRemoveLayer()
	{
		return m_buttonRemoveLayer;
	}
	
	public JPanel getPanelProperties()
	{
		return m_panelProperties;
	}
	
	public void onResize()
	{
		
	}
	
	/**
	 * Does nothing without a layer. setSelected fires the check box and toggle listeners only when
	 * the state actually changes, so calling this from those listeners does not loop.
	 */
	public void updateValues(boolean bUpdateFromDataModel)
	{
		if(m_layer != null)
		{
            m_labelName.setText(m_layer.getName());
            m_checkboxVisible.setSelected(m_layer.getIsVisible());
            m_buttontoggleExpanded.setSelected(m_bIsExpanded);
            m_panelProperties.setVisible(m_bIsExpanded);
		}
	}
	
	/**
	 * The properties panel gets the same colour so it blends into the rounded background.
	 */
	public void setBackgroundColor(Color bgColor)
	{
		setBackground(bgColor);
		m_panelProperties.setBackground(bgColor);
	}

	/**
	 * Stores and applies the new expanded state. Only for the active layer with a table set, it
	 * then refreshes the selected rows and sets each linked layer's toggle to the same state. That
	 * set runs the linked GUI's own listener, and propagation stops at toggles already in that
	 * state, because they fire no event.
	 */
	public class ItemListenerExpanded implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			m_bIsExpanded = (e.getStateChange() == ItemEvent.SELECTED);
			updateValues(true);
			if(m_layer.getIsActive() && getTableLayers() != null)
				((JControlPanelLayers.LayersTable) getTableLayers()).updateSelectedRows();
			
			// check if there are other layers linked to this one				
			if(m_layer.getIsActive() && getTableLayers() != null)
				for(dlCLinkedObject linkObject : m_layer.getLinkedObjectList())
				{
					if(m_layer == linkObject)
						continue;
					
					JLayerGUI layerGUI = JLayerGUI.getViewportManager().getJLayerGUI((dlLayer) linkObject);
					int nRow = getTableLayers().getLayerRowIndex((dlLayer) linkObject);
					// The instanceof test also rejects null, so linked layers without a GUI are
					// skipped.
					if(layerGUI instanceof JLayerGUI)
					{
						(layerGUI).getToggleButtonExpanded().setSelected((e.getStateChange() == ItemEvent.SELECTED));
						if(nRow != -1)
							m_tableLayers.updateRows(nRow, nRow);
					}
				}
		}
	}

	public class ItemListenerVisible implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			// The layer's flag is written before updateValues reads it back, so the check box and
			// the layer agree before the viewports repaint.
			m_layer.setIsVisible((e.getStateChange() == ItemEvent.SELECTED));
			updateValues(false);
			JViewportManager.repaint();
			
			// check if there are other layers linked to this one				
			if(m_layer.getIsActive() && getTableLayers() != null)
				for(dlCLinkedObject linkObject : m_layer.getLinkedObjectList())
				{
					if(m_layer == linkObject)
						continue;
					
					JLayerGUI layerGUI = JLayerGUI.getViewportManager().getJLayerGUI((dlLayer) linkObject);
					int nRow = getTableLayers().getLayerRowIndex((dlLayer) linkObject);
					if(layerGUI instanceof JLayerGUI)
					{
						(layerGUI).getCheckBoxVisible().setSelected((e.getStateChange() == ItemEvent.SELECTED));
						if(nRow != -1)
							m_tableLayers.updateRows(nRow, nRow);
					}
				}
		}
	}

	public class ActionListenerRemoveLayer implements ActionListener
	{		
		public void actionPerformed(ActionEvent e)
		{
			// A layer with no row in the table leaves everything unchanged, with no delete and no
			// repaint.
			int nRowIndex = m_tableLayers.getLayerRowIndex(m_layer);
			if(nRowIndex != -1)
			{
				m_tableLayers.deleteRow(nRowIndex);
				JViewportManager.repaint();
			}
		}
	};
	
	/**
	 * GridBagLayout skips invisible components, so this preferred height includes the properties
	 * panel only while it is expanded.
	 */
	public int getRowHeightMax()
	{
		return this.getPreferredSize().height;
	}
}
