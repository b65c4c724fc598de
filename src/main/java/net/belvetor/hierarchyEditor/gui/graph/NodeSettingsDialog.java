/*
 * Edits node display settings in a modal dialog. Each control is seeded from Settings, and each
 * user change becomes a SettingsEvent sent to every listener added through addSettingsListener, in
 * the order they were added. The label combo box and the tooltip check boxes share the label
 * strings from IlfUtil, which maps each string to a bit field; the ticked tooltip boxes are OR-ed
 * into one mask. settingsChanged re-reads Settings, refreshes all four controls and fires one
 * event per setting. setCanCollapse turns the collapse control off while no listeners are
 * registered.
 */
package net.belvetor.hierarchyEditor.gui.graph;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

import net.belvetor.hierarchyEditor.gui.table.DigitsOnlyDocumentFilter;
import net.belvetor.hierarchyEditor.util.IlfUtil;
import net.belvetor.hierarchyEditor.util.Settings;
import net.belvetor.hierarchyEditor.util.SettingsEvent;
import net.belvetor.hierarchyEditor.util.SettingsListener;

public class NodeSettingsDialog extends JDialog {

	private JTextField nodeSizeField;

	private JComboBox labelComboBox;

	private JCheckBox[] ttCheckBoxes;

	private JCheckBox collapseCheckBox;

	private Vector<SettingsListener> listeners = new Vector<SettingsListener>();

	/**
	 * The anonymous listeners pass this as the event source, because inside them the keyword this
	 * would be the listener object, not the dialog.
	 */
	private JDialog thisDialog;

	private JLabel collapseLabel;

	public NodeSettingsDialog(Frame parent, String dialogLabel) {
		super(parent, dialogLabel);
		setModal(true);
		thisDialog = this;

		// create text field
		nodeSizeField = new JTextField();
		int maxNodeLength = Settings.getMaxNodeLength();
		// A negative stored length leaves the field empty, and getNodeSize turns an empty field
		// back into -1.
		if (maxNodeLength >= 0) {
			nodeSizeField.setText(Integer.toString(maxNodeLength));
		}

		// force field to accept only digits 0-9
		((AbstractDocument) nodeSizeField.getDocument())
				.setDocumentFilter(new DigitsOnlyDocumentFilter());

		// update settings when text changes
		nodeSizeField.getDocument().addDocumentListener(
				new DocumentListener() {
					public void changedUpdate(DocumentEvent e) {
					}

					// Typing and deleting each fire a length event; setText fires a remove
					// followed by an insert, so it can send two events.
					public void insertUpdate(DocumentEvent e) {
						updateNodeLength();
					}

					public void removeUpdate(DocumentEvent e) {
						updateNodeLength();
					}
				});

		// create combo box of possible node labels
		String[] labelArray = IlfUtil.getLabelArray();
		labelComboBox = new JComboBox(labelArray);

		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int setting = 1;
				Object selectedItem = labelComboBox.getSelectedItem();
				// The combo box reports null when no item is selected, for example after
				// setSelectedIndex(-1).
				if (selectedItem == null) {
					return;
				}
				String label = selectedItem.toString();
				fireEvent(new SettingsEvent(thisDialog,
						setting, IlfUtil
								.getLabelField(label)));
			}
		};

		String initialLabel = IlfUtil.getLabelString(Settings
				.getNodeLabelField());
		// The listener is attached only after the initial selection, so seeding the combo box
		// fires no event; an unknown label gives index -1, which clears the selection.
		labelComboBox.setSelectedIndex(getComboBoxIndex(labelComboBox,
				initialLabel));
		labelComboBox.addActionListener(actionListener);

		// build set of checkboxes for choosing available ttFields
		ActionListener toolTipListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int displayedFields = getToolTipSetting();
				fireEvent(new SettingsEvent(thisDialog,
						SettingsEvent.NODE_TOOLTIP_FIELD, displayedFields));
			}
		};

		// CBUG not sure if this should be labelArray.length or
		// labelComboBox.getItemCount()...what happens if # items != getItemCount()?
		ttCheckBoxes = new JCheckBox[labelArray.length];
		// Each box's text is a label string, and setTTCheckBoxes and getToolTipSetting turn it
		// back into its bit field with getLabelField.
		for (int i = 0; i < labelArray.length; i++) {
			ttCheckBoxes[i] = new JCheckBox(labelArray[i]);
			ttCheckBoxes[i].addActionListener(toolTipListener);
		}
		setTTCheckBoxes(Settings.getNodeTooltipFields());

		// build collapse check box
		collapseCheckBox = new JCheckBox("Collapse Unselected Nodes");
		collapseCheckBox.setSelected(Settings.getNodeCollapse());
		collapseCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SettingsEvent event = new SettingsEvent(thisDialog,
						SettingsEvent.NODE_COLLAPSE, collapseCheckBox
								.isSelected());
				fireEvent(event);

			}
		});

		collapseLabel=new JLabel("Collapse");
		
		setSize(500, 280);
		add(buildPanel());
	}

	/**
	 * A box is ticked when its field shares a bit with the mask: with ttFields 5, a box whose
	 * field is 4 is ticked and one whose field is 2 is not.
	 */
	private void setTTCheckBoxes(Integer ttFields) {
		for (JCheckBox checkBox : ttCheckBoxes) {
			int field = IlfUtil.getLabelField(checkBox.getText());
			checkBox.setSelected((field & ttFields) != 0);
		}
	}

	public Integer getNodeSize() {
    	String text = nodeSizeField.getText();
		if (text.length() > 0) {
			return Integer.parseInt(text);
		} else
			return -1;
	}

	public void addSettingsListener(SettingsListener listener) {
		listeners.add(listener);
	}

	public void settingsChanged() {
		// update node label
		Integer settingsInt = Settings.getNodeLabelField();
		// Changing the selection can also fire the combo box's own action listener, so listeners
		// may get a label event from it besides the explicit one below.
		labelComboBox.setSelectedIndex(getComboBoxIndex(labelComboBox, IlfUtil.getLabelString(settingsInt)));
		fireEvent(new SettingsEvent(this, SettingsEvent.NODE_LABEL_FIELD, settingsInt));

		// update tool tip fields
		settingsInt = Settings.getNodeTooltipFields();
		setTTCheckBoxes(settingsInt);
		fireEvent(new SettingsEvent(this, SettingsEvent.NODE_TOOLTIP_FIELD, settingsInt));

		// update max # of characters
		settingsInt = Settings.getMaxNodeLength();
		if (settingsInt >= 0) {
			// Like the empty text below, setText fires the document listener, so updateNodeLength
			// sends length events before the explicit one.
			nodeSizeField.setText(Integer.toString(settingsInt));
		} else {
			nodeSizeField.setText("");
		}
		fireEvent(new SettingsEvent(this, SettingsEvent.NODE_LABEL_LENGTH_VALUE, settingsInt));

		// update collapse
		Boolean settingsBoolean = Settings.getNodeCollapse();
		collapseCheckBox.setSelected(settingsBoolean);
		fireEvent(new SettingsEvent(this, SettingsEvent.NODE_COLLAPSE, settingsBoolean));
	}

	private JComponent buildPanel() {
		// Rows are 1-based: five fixed rows, a 12dlu/1dlu pair for each check box, then three
		// trailing rows. With 3 boxes the boxes land on rows 6, 8 and 10, and the collapse row is
		// 12, the 20dlu row.
		String vertLayoutStr = "5dlu, 15dlu, 7dlu, 20dlu, 3dlu";
		for (int i = 0; i < ttCheckBoxes.length; i++) {
			vertLayoutStr += ", 12dlu, 1dlu";
		}
		vertLayoutStr += ", 20dlu, 12dlu, 4dlu";

		FormLayout layout = new FormLayout(
				"5dlu, 10dlu, 40dlu, 5dlu, 20dlu, 80dlu, 15dlu, 40dlu, 5dlu, 20dlu, 5dlu",
				vertLayoutStr);
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		int vertLayoutIndex = 2;
		builder.add(new JLabel("Node Label Options"), cc.xyw(2, vertLayoutIndex, 4));
		vertLayoutIndex +=2;
		builder.add(new JLabel("Node Label"), cc.xy(3, vertLayoutIndex));
		builder.add(labelComboBox, cc.xyw(5, vertLayoutIndex, 2));
		builder.add(new JLabel("Max. Length"), cc.xy(8, vertLayoutIndex));
		builder.add(nodeSizeField, cc.xy(10, vertLayoutIndex));
		vertLayoutIndex +=2;
		builder.add(new JLabel("Tooltip"), cc.xy(3, vertLayoutIndex));
		// The Tooltip label sits on row 6, the same row as the first check box.
		vertLayoutIndex = 6;
		for (JCheckBox checkBox : ttCheckBoxes) {
			builder.add(checkBox, cc.xyw(5, vertLayoutIndex, 2));
			vertLayoutIndex += 2;
		}
		
		builder.add(collapseLabel, cc.xy(3, vertLayoutIndex));
		builder.add(collapseCheckBox, cc.xyw(5, vertLayoutIndex, 3));

		return builder.getPanel();
	}

	/**
	 * Items are matched by their toString text; -1 means no match.
	 */
	private int getComboBoxIndex(JComboBox comboBox, String targetStr) {
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			String labelStr = comboBox.getItemAt(i).toString();
			if (labelStr.equals(targetStr)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * With boxes for fields 1 and 4 ticked, the result is 1 | 4 = 5.
	 */
	private int getToolTipSetting() {
		int fields = 0;
		for (JCheckBox checkbox : ttCheckBoxes) {
			if (checkbox.isSelected()) {
				int checkBoxField = IlfUtil.getLabelField(checkbox.getText());
				fields |= checkBoxField;
			}
		}
		return fields;
	}

	private void fireEvent(SettingsEvent event) {
		for (SettingsListener listener : listeners) {
			listener.settingsChanged(event);
		}
	}

	private void updateNodeLength() {
		int value = getNodeSize();
		fireEvent(new SettingsEvent(thisDialog, SettingsEvent.NODE_LABEL_LENGTH_VALUE,
				value));
	}

	/**
	 * Set whether the the collapse button should be enabled/disabled.
	 */
	public void setCanCollapse(boolean b) {
		collapseCheckBox.setEnabled(b);
		collapseLabel.setEnabled(b);
		// Re-enabling the box does not restore its earlier selection; it stays unticked.
		if (!b){
	    	// Deselect the box and prevent a collapse event from being fired.
			Vector<SettingsListener> tmpListeners = new Vector<SettingsListener>();
			tmpListeners.addAll(listeners);
			listeners.clear();
			collapseCheckBox.setSelected(false);
			// The saved listeners are put back in their original order, so later events reach them
			// as before.
			listeners.addAll(tmpListeners);
		}
	}
	

}
