/*
 * Provides a form for editing one metadata entry by name and value, kept in step with a shared
 * metadata model. The constructor registers the panel as a model listener, wires both text fields
 * to toggle the Update button, and lays the controls out in a form grid. Pressing Update turns the
 * field contents into an add, replace or remove call on the model, passing the panel as the event
 * source. Model events from other sources then refill or clear the fields, so changes made
 * elsewhere appear here without the panel reacting to its own edits.
 */
package net.belvetor.hierarchyEditor.gui.metadata;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.belvetor.hierarchyEditor.metadata.MetadataEvent;
import net.belvetor.hierarchyEditor.metadata.MetadataListener;
import net.belvetor.hierarchyEditor.metadata.MetadataModel;
import net.belvetor.hierarchyEditor.metadata.MetadataModelException;

public class MetadataInputPanel extends JPanel implements MetadataListener {

	private JTextField nameField;
	private JTextArea valueField;
	private JButton updateButton;
	private MetadataModel metadataModel;
	
    public MetadataInputPanel(MetadataModel metadataModel) {
        this.metadataModel = metadataModel;
        metadataModel.addMetadataListener(this);
        
        // Both fields share this listener, so typing in either one re-evaluates the button, but
        // only a non-empty name enables it; for example, a value typed while the name is empty
        // leaves Update disabled. Attribute changes are ignored.
        DocumentListener fieldListener = new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {}
			public void removeUpdate(DocumentEvent e) {
				updateButton.setEnabled(nameField.getText().length() > 0);
			}
			public void insertUpdate(DocumentEvent e) {
				updateButton.setEnabled(nameField.getText().length() > 0);
			}
        };

        nameField = new JTextField();
        nameField.getDocument().addDocumentListener(fieldListener);
        valueField = new JTextArea();
        valueField.setLineWrap(true);
        valueField.setWrapStyleWord(true);
        valueField.getDocument().addDocumentListener(fieldListener);

        updateButton = new JButton("Update");
        updateButton.setFont(new Font("Tahoma", Font.PLAIN, 10));
        // The button starts disabled so nothing can be submitted before the user edits a field.
        updateButton.setEnabled(false);
        updateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateMetadataModel();
			}
        });
        
        add(buildPanel(), BorderLayout.CENTER);
    }
    
    private JPanel buildPanel() {
    	// The grid is eleven columns by eight rows, with spacer columns and rows giving padding;
    	// the cell indices below are 1-based positions in these lists, so column 3 is the 20dlu
    	// left-aligned label column.
    	FormLayout layout = new FormLayout(
    			"5dlu, 10dlu, left: 20dlu, 15dlu, 40dlu, 10dlu, 5dlu, 20dlu, 10dlu, 80dlu, 5dlu",
    			"2dlu, top:14dlu, 6dlu, top:12dlu, fill:20dlu, 12dlu, 12dlu, 2dlu");
    	PanelBuilder builder = new PanelBuilder(layout);
    	CellConstraints cc = new CellConstraints();

    	JLabel label = new JLabel("EDIT METADATA");
    	builder.add(label, cc.xyw(2, 2, 4));

    	label = new JLabel("Name");
    	builder.add(label, cc.xy(3, 4));
    	builder.add(nameField, cc.xyw(4, 4, 3));
    	label = new JLabel("Value");
    	builder.add(label, cc.xy(8, 4));
    	JScrollPane pane = new JScrollPane(valueField);
    	// The value area spans columns 10 to 11 and rows 4 to 6, so the 20dlu fill row gives it
    	// height below the Name and Value labels.
    	builder.add(pane, cc.xywh(10, 4, 2, 3));
    	builder.add(updateButton, cc.xyw(2, 7, 3));
    	
    	return builder.getPanel();
    }
	
    /**
     * An empty value means delete: with a value, the entry is replaced if its name exists and
     * added otherwise; without one, an existing entry is removed and a missing one is reported in
     * an error dialog.
     */
    private void updateMetadataModel() {
    	String name = nameField.getText();
    	String value = valueField.getText();
    	try {
	    	if (value.length() != 0) {
		    	if (metadataModel.containsEntry(name)) {
		    		metadataModel.replaceMetadataValue(this, name, value);
		    	} else {
		    		metadataModel.addMetadata(this, name, value);
		    	}
	    	} else {
	    		if (metadataModel.containsEntry(name)) {
	    			metadataModel.removeMetadata(this, name);
	    		} else {
			        String msg = "Cannot delete non-existent entry: " + name;
			        JOptionPane.showMessageDialog(this, msg, "Metadata Edit Error", JOptionPane.ERROR_MESSAGE);
			        // Returning early leaves the button enabled so the user can correct the fields
			        // and try again.
			        return;
	    		}
	    	}
    	} catch (MetadataModelException ex) {
	        JOptionPane.showMessageDialog(this, ex.getMessage(), "Metadata Edit Error", JOptionPane.ERROR_MESSAGE);
	        return;
    	}
    	// This is reached only after a successful model call, so the button stays off until the
    	// next edit.
    	updateButton.setEnabled(false);
    }
    
	public void metadataChanged(MetadataEvent e) {
		// Events this panel caused are skipped, because its fields already hold the new state.
		if (e.getSource() != this) {
			switch (e.getEventType()) {
				// The remove and both replace cases act only when the event names the entry
				// currently shown in the Name field.
				case MetadataEvent.EVENT_TYPE_REMOVE: // entry deleted
					if (e.getName().equals(nameField.getText())) {
						clearFields();
					}
					break;
				case MetadataEvent.EVENT_TYPE_REPLACE_VALUE: // value changed
					if (e.getName().equals(nameField.getText())) {
						valueField.setText(e.getNewStr());
						valueField.setCaretPosition(0);
						// Setting the text fires the document listener, which can re-enable the
						// button, so the button is disabled afterwards.
						updateButton.setEnabled(false);
					}
					break;
				case MetadataEvent.EVENT_TYPE_REPLACE_NAME: // name changed
					if (e.getName().equals(nameField.getText())) {
						nameField.setText(e.getNewStr());
						nameField.setCaretPosition(0);
						updateButton.setEnabled(false);
					}
					break;
				// A selection loads the chosen entry whatever is currently shown, replacing any
				// unsaved edits in the fields.
				case MetadataEvent.EVENT_TYPE_SELECT: // entry selected
					nameField.setText(e.getName());
					nameField.setCaretPosition(0);
					valueField.setText(e.getNewStr());
					valueField.setCaretPosition(0);
					updateButton.setEnabled(false);
					break;
				case MetadataEvent.EVENT_TYPE_LOAD: // selection cleared
					clearFields();
					break;
			}
		}
	}
	
	private void clearFields() {
		nameField.setText("");
		valueField.setText("");
		updateButton.setEnabled(false);
	}

}
