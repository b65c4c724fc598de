/*
 * Provides a context menu for the metadata table with two items. One switches the table panel into
 * adding a new row; the other removes the entry whose name was supplied when the menu was last
 * shown. Both items share one listener that tells them apart by their menu text, so show must be
 * given the entry name before the remove item is used.
 */
package net.belvetor.hierarchyEditor.gui.metadata;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import net.belvetor.hierarchyEditor.metadata.MetadataModel;
import net.belvetor.hierarchyEditor.metadata.MetadataModelException;

public class MetadataPopup extends JPopupMenu {

	private static final String ADD = "Add new metadata entry";
	private static final String REMOVE = "Remove this Entry";
	
	private final MetadataModel metadataModel;
	private String currentName;
	private MetadataTablePanel tablePanel;
	private JPopupMenu thisMenu;
	
	public MetadataPopup(MetadataModel metadataModel, MetadataTablePanel tablePanel) {
		this.metadataModel = metadataModel;
		this.tablePanel = tablePanel;
        
		JMenuItem menuItem = new JMenuItem(ADD);
		menuItem.addActionListener(actionListener);
		add(menuItem);
		menuItem = new JMenuItem(REMOVE);
		menuItem.addActionListener(actionListener);
		add(menuItem);
		
		thisMenu = this;
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * items are created. Inside it, this refers to the listener, so the removal's source is the
	 * listener rather than the popup, and thisMenu supplies the popup as the dialog parent.
	 */
	ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (((JMenuItem)e.getSource()).getText().equals(ADD)) {
				tablePanel.setAddRow(true);
			} else {
				try {
					metadataModel.removeMetadata(this, currentName);
				} catch (MetadataModelException ex) {
					JOptionPane.showMessageDialog(thisMenu, ex.getMessage(), "Metadata Edit Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	};
	
	public void show(Component invoker, int x, int y, String name) {
		currentName = name;
		super.show(invoker, x, y);
	}

}
