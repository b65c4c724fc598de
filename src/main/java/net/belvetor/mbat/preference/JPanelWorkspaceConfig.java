/*
 * Builds a scrollable grid that lists every configured workspace, each followed by its plugins,
 * with one label and one checkbox per entry. Each checkbox starts from that entry's enabled flag.
 * The constructor reads the workspaces from the JManagerConfig singleton, adds the rows, and
 * stores each workspace's checkboxes in a map keyed by workspace id. Ticking or unticking a
 * workspace checkbox copies that state to every plugin checkbox of the same workspace. Callers
 * read the final choices through the map.
 */
package net.belvetor.mbat.preference;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class JPanelWorkspaceConfig extends JPanel
{
	/**
	 * Filled from configuration in the constructor; it stays null if reading the configuration
	 * throws.
	 */
	private Vector<Workspace> m_workspaces = null;
	/**
	 * Scratch list, replaced for each workspace while the constructor runs; after construction it
	 * still refers to the last workspace's list.
	 */
	private Vector<JCheckBox> pluginList = null;

	//Key = WorkspaceID, Value=Vector of the workspace checkbox and its plugins checkboxes
	private HashMap<String, Vector<JCheckBox>> workspaceCheckboxLists= new HashMap<String, Vector<JCheckBox>> ();
	
	/**
	 * Returns the panel's own map, so the checkboxes in it are the live components and their
	 * isSelected values follow the user's clicks. In each vector, index 0 is the workspace
	 * checkbox and the rest are its plugins in listing order.
	 */
	public HashMap<String, Vector<JCheckBox>> getWorkspaceCheckboxLists() {
		return workspaceCheckboxLists;
	}

	public JPanelWorkspaceConfig()
	{
		try
		{
			JManagerConfig config = JManagerConfig.getInstance();
			m_workspaces = config.getWorkspaces();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		JPanel panelInternal = new JPanel();
		panelInternal.setAlignmentX(JComponent.LEFT_ALIGNMENT);	
		panelInternal.setAlignmentY(JComponent.CENTER_ALIGNMENT);

		// The form starts with the header in row 1 plus a few spare rows; the loop inserts a pair
		// of rows per entry, so this fixed row count does not limit how many entries fit.
		FormLayout layout = new FormLayout(
				"8dlu, left:pref, 8dlu, left:pref, 8dlu, left:pref, 10dlu", 
				"center:pref, 3dlu, center:pref, 3dlu, center:pref, 3dlu, center:pref, 3dlu, center:pref");
		panelInternal.setLayout(layout);

		CellConstraints cc = new CellConstraints();

		JLabel labelHeader = new JLabel("Workspace");
		labelHeader.setPreferredSize(new Dimension(300, 16));	
		panelInternal.add(labelHeader, cc.xy(2, 1));
		JLabel labelKeep = new JLabel("Keep?");
		labelKeep.setPreferredSize(new Dimension(200, 16));
		panelInternal.add(labelKeep, cc.xy(4, 1));
		
		// Each insert puts the gap row at index row and then pushes it down with the pref row, so
		// the pref row sits at row and the gap at row+1. Because row then advances by only one,
		// the next insert lands on that gap and pushes it further down. Entries therefore fill
		// consecutive rows 4, 5, 6 and so on, while the 3dlu gaps collect below them.
		int row = 4;
		for (Iterator<Workspace> itrWorkspace = m_workspaces.iterator(); itrWorkspace.hasNext();)
		{
			Workspace workspace = (Workspace)itrWorkspace.next();
			layout.insertRow(row, new RowSpec("3dlu"));
			layout.insertRow(row, new RowSpec("center:pref"));
			
			JLabel labelWorkspace = new JLabel();
			labelWorkspace.setPreferredSize(new Dimension(300, 16));
			String name = workspace.displayname+" (" +workspace.id+")";
			labelWorkspace.setText(name);
			panelInternal.add(labelWorkspace, cc.xy(2, row));
			
			JCheckBox checkbox = new JCheckBox();			
			// The listener strips this "chk" prefix to get the map key, so the name format and the
			// key used in the put below must stay in step.
			checkbox.setName("chk"+workspace.id);
			checkbox.setOpaque(false); // If True, repaint rectangle of displayed color behind checBox		 
			checkbox.setSelected(workspace.enabled); 
			checkbox.setToolTipText("select to load the workspace");
			// A new vector per workspace, so each map entry holds only its own workspace checkbox
			// and plugins.
			pluginList = new Vector<JCheckBox>();					
			// Only workspace checkboxes get this listener, so a plugin checkbox toggles on its own
			// without affecting the others.
			checkbox.addActionListener(new ActionListenerUncheckedPlugins());
			pluginList.add(checkbox);				
			panelInternal.add(checkbox, cc.xy(4, row));
			row++;
		
			Vector <Plugin> plugins = workspace.getPlugins();
			Iterator itrPlugins = plugins.iterator();
			while (itrPlugins.hasNext())
			{
				Plugin plugin = (Plugin)itrPlugins.next();
				layout.insertRow(row, new RowSpec("3dlu"));
				layout.insertRow(row, new RowSpec("center:pref"));
				
				labelWorkspace = new JLabel();
				labelWorkspace.setPreferredSize(new Dimension(300, 16));
				labelWorkspace.setText("   "+plugin.displayname +" ("+plugin.id+")");
				panelInternal.add(labelWorkspace, cc.xy(2, row));
				
				checkbox = new JCheckBox();			
				checkbox.setOpaque(false); // If True, repaint rectangle of displayed color behind checBox					
				checkbox.setName("chk"+plugin.id);
				checkbox.setToolTipText("select to load the plugin");
				
				pluginList.add(checkbox);
				checkbox.setSelected(plugin.enabled); 	
				panelInternal.add(checkbox, cc.xy(4, row));
				row++;
			}
			
			// A repeated workspace id replaces the earlier entry, leaving that earlier workspace's
			// checkboxes outside the map.
			workspaceCheckboxLists.put(workspace.id, pluginList);			
		}
		

		JScrollPane scrollPane = new JScrollPane(panelInternal);
		scrollPane.setPreferredSize(new Dimension(480, 230));
		scrollPane.setAutoscrolls(true);
		add(scrollPane);		
	}	

	/**
	 * Applies the clicked checkbox's new state to every checkbox in its workspace's list.
	 */
	public class ActionListenerUncheckedPlugins implements ActionListener
	{				
		@Override
		public void actionPerformed(ActionEvent e) {
			AbstractButton abstractButton = (AbstractButton)e.getSource();
			if (abstractButton.getName().startsWith("chk"))
			{
				// strip the "chk" prefix to get the workspace id
				String workspaceID = abstractButton.getName().substring(3);
				// The list includes the clicked checkbox itself at index 0; setting it to its own
				// state changes nothing, so only the plugin boxes really change.
				Vector<JCheckBox> checkboxList = workspaceCheckboxLists.get(workspaceID);
				for (Iterator<JCheckBox> itrCheckBox = checkboxList.iterator(); itrCheckBox.hasNext();)
				{				
					JCheckBox checkbox = (JCheckBox)itrCheckBox.next();						
					checkbox.setSelected(abstractButton.isSelected());					
				}				
			}				
		}				
	}   

}
