/*
 * Pop-up menu of check boxes that lets the user choose which ontology table columns are selected.
 * Each show call rebuilds one check-box item per OntologyColumnName. Toggling any item copies
 * every item's state back into its column object, then sends one shared ChangeEvent to each
 * registered listener.
 */
package net.belvetor.hierarchyEditor.gui.ontology;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OntologyTableColumnPopup extends JPopupMenu implements ActionListener {

	private Vector<ChangeListener> listeners;
	/**
	 * Maps item label to column. Columns sharing a name collapse to one entry, so their items
	 * would write the same object.
	 */
	private HashMap<String, OntologyColumnName>
		columnNameMap = null;
	private JCheckBoxMenuItem[] itemArray = null;
	
	public OntologyTableColumnPopup() {
		listeners = new Vector<ChangeListener>();
	}
	
	public void show(Component invoker, Collection<OntologyColumnName> columnNameList, Point point) {
		removeAll();
		// Map and array are rebuilt on each show, so they always match the items currently in the
		// menu.
		columnNameMap = new HashMap<String, OntologyColumnName>();
		itemArray = new JCheckBoxMenuItem[columnNameList.size()];
		int i = 0;
		JCheckBoxMenuItem item;
		for(OntologyColumnName columnName : columnNameList) {
			columnNameMap.put(columnName.getName(), columnName);
			item = createItem(columnName);
			itemArray[i++] = item;
			add(item);
		}
		
		show(invoker, point.x, point.y);
	}
	
	
	// Implements ActionListener.actionPerformed(); called when a column item is toggled.
	public void actionPerformed(ActionEvent e) {
		OntologyColumnName columnName;
		// All items are synced, not just the toggled one, because the event source is not
		// examined.
		for(JCheckBoxMenuItem item : itemArray) {
			columnName = columnNameMap.get(item.getText());
			columnName.setSelected(item.isSelected());
		}
		
		ChangeEvent changeEvent = new ChangeEvent(this);
		for(ChangeListener listener : listeners) {
			listener.stateChanged(changeEvent);
		}
	}
	
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}
	
	
	private JCheckBoxMenuItem createItem(OntologyColumnName column) {
		JCheckBoxMenuItem item =  new JCheckBoxMenuItem(column.getName());
		item.setSelected(column.isSelected());
		item.addActionListener(this);
		return item;
	}
	
}
