package net.belvetor.mbat.search.gui.result;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

import net.belvetor.mbat.core.datatypes.mbQueryResult;

/**
 * Control menu for selecting optional annotation columns to display in
 * results table.
 */
public class AnnotColumnMenu extends JPopupMenu {

	//
	// Names and tooltips of annotation columns
	//

	static final String[] DEFAULT_COLUMN_NAMES =
	{"Project Name", "Area", "Sex", "Platform",
		"Normalization", "Strain", "Group", "Stage"
	};

	/**
	 * Each TIPS array pairs with its NAMES array by index, so the two must have the same length
	 * and order.
	 */
	static final String[] DEFAULT_COLUMN_TIPS =
	{"Project Name", "CNS Area", "Sex", "Probe Platform",
		"Normalization Method", "Strain", "Subject Group", "Stage"
	};
	
	static final String[] CELL_FILL_COLUMN_NAMES =
	{"Project Name", "Area", "Cell Type", "Structure", "Tissue"
	};
	static final String[] CELL_FILL_COLUMN_TIPS =
	{"Project Name", "CNS Area", "Cell Type", "Structure", "Tissue"
	};

	static final String[] IMAGE2D_COLUMN_NAMES =
	{"Gene", "Area", "Sex", "Stain Type",
		"Plane", "Strain", "Group", "Stage"
	};

	static final String[] IMAGE2DSERIES_COLUMN_NAMES =
	{"Gene", "Num Images", "Area", "Sex",
		"Stain Type", "Plane", "Strain", "Group", "Stage"
	};

	static final String[] IMAGE2D_COLUMN_TIPS =
	{"Gene Symbol", "CNS Area", "Sex", "Stain Type",
		"Plane", "Strain", "Subject Group", "Stage"
	};

	static final String[] IMAGE2DSERIES_COLUMN_TIPS =
	{"Gene Symbol", "Number of Images in Series", "CNS Area", "Sex",
		"Stain Type", "Plane", "Strain", "Subject Group", "Stage"
	};

	/**
	 * Keyed by column name. A duplicate name adds a second menu item but keeps only the last one
	 * in the map.
	 */
	private HashMap<String,JCheckBoxMenuItem> columnBoxMap;
	private Vector<ActionListener> actionListeners;

	//
	// Check box item listener
	//

	/**
	 * Forwards any check box state change to the registered action listeners.
	 */
	private ItemListener checkBoxListener =  new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent itemEvent) {
			ActionEvent actionEvent =
				new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
						"Menu Selection Changed");

			for (ActionListener listener : actionListeners) {
				listener.actionPerformed(actionEvent);
			}
		}
	};

	//
	// Constructors
	//

	/**
	 * Shared column select menu functionality.
	 */
	public AnnotColumnMenu(String[] columnNames) {

		// Alphabetical order
		//

		Arrays.sort(columnNames);
		
		actionListeners = new Vector<ActionListener>();
		
		columnBoxMap = new HashMap<String,JCheckBoxMenuItem>();
		for (String name : columnNames) {
			JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(name);
			menuItem.setSelected(false);
			menuItem.addItemListener(checkBoxListener);
			columnBoxMap.put(name, menuItem);
			add(menuItem);
		}
	}

	//
	// Public methods
	//
	
	/**
	 * Set selected columns by names.
	 */
	public void setSelectedColumns(String[] annotNames) {
		
		for (String name : annotNames) {
			JCheckBoxMenuItem menuItem = columnBoxMap.get(name);
			if (menuItem != null) {
				menuItem.setSelected(true);
			} else {
				String msg = "Warning: attempting to select unknown column: " + name;
				System.out.println(msg);
			}
		}
	}

	/**
	 * Set the selected column names from an array
	 * of AnnotColumnDesc.
	 */
	public void setSelectedColumns(AnnotColumnDesc[] annotDescs) {
		
		for (AnnotColumnDesc desc : annotDescs) {
			JCheckBoxMenuItem menuItem = columnBoxMap.get(desc.getName());
			if (menuItem != null) {
				menuItem.setSelected(true);
				// A null tooltip leaves the item's existing tooltip unchanged.
				if (desc.getToolTipText() != null) {
					menuItem.setToolTipText(desc.getToolTipText());
				}
			} else {
				String msg = "Warning: attempting to select unknown column: " + desc.getName();
				System.out.println(msg);
			}
		}
	}

	/**
	 * Return the selected column names and tooltips.
	 * 
	 * @return List of column names and tooltips of selected menu items,
	 *         or null if none are selected
	 */
	public AnnotColumnDesc[] getSelectedColumnDescs() {

		// Order follows HashMap iteration, not menu order.
		Vector<AnnotColumnDesc> annotDescs = new Vector<AnnotColumnDesc>();

		for (JCheckBoxMenuItem menuItem : columnBoxMap.values()) {
			if (menuItem.isSelected()) {
				AnnotColumnDesc desc =
					new AnnotColumnDesc(menuItem.getText(),
							menuItem.getToolTipText());
				annotDescs.add(desc);
			}
		}

		int size = annotDescs.size();
		if (size > 0) {
			return annotDescs.toArray(new AnnotColumnDesc[size]);
		}
		return null;
	}

	//
	// Static public methods
	//

	/**
	 * Return the default annotation column names for
	 * the specified data type.
	 */
	public static String[] getDefaultColumnNames(mbQueryResult.DATATYPE dataType) {

		// IMAGE2D maps to the cell-fill columns, and every type not listed gets the default set.
		switch (dataType) {
		case IMAGE2D:
			return CELL_FILL_COLUMN_NAMES;
			
		case IMAGE2D_SERIES:
			return IMAGE2DSERIES_COLUMN_NAMES;
			
		default:
			return DEFAULT_COLUMN_NAMES;
		}
	}

	/**
	 * Return the default annotation column tooltips for
	 * the specified data type.
	 */
	public static String[] getDefaultColumnTooltips(mbQueryResult.DATATYPE dataType) {
		
		switch (dataType) {
		case IMAGE2D:
			return CELL_FILL_COLUMN_TIPS;
			
		case IMAGE2D_SERIES:
			return IMAGE2DSERIES_COLUMN_TIPS;
			
		default:
			return DEFAULT_COLUMN_TIPS;
		}
	}

	/**
	 * Return the default annotation column name/tip for
	 * the specified data type as an array of AnnotColumnDesc.
	 */
	public static AnnotColumnDesc[] getDefaultColumnDescriptions(mbQueryResult.DATATYPE dataType) {

		String[] columnNames = AnnotColumnMenu.getDefaultColumnNames(dataType);
		String[] columnTips = AnnotColumnMenu.getDefaultColumnTooltips(dataType);
		
		// Tips are read by the name index. A tips array shorter than the names array throws
		// ArrayIndexOutOfBoundsException.
		AnnotColumnDesc[] descArray = new AnnotColumnDesc[columnNames.length];
		for (int i=0; i<columnNames.length; i++) {
			descArray[i] = new AnnotColumnDesc(
					columnNames[i], columnTips[i]);						
		}
		return descArray;
	}
	
	//
	// Event handlers
	//
	
	/**
	 * Register an action listener that is notified whenever a column
	 * check box changes state.
	 * 
	 * @param l A listener for column selection changes
	 */
	public void addActionListener(ActionListener l) {
		actionListeners.add(l);
	}
}
