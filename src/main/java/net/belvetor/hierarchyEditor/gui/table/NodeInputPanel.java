/*
 * Edits one node through text fields for ID, name, abbreviation, description and OBO ID, plus a
 * color swatch that opens a color dialog, starting on the model's root node. User edits record
 * each field's code in changedFields. Update sends the recorded fields to the model through
 * editNode, with this panel as source and lastID as target. As an observer, the panel reloads the
 * form when another source selects a node and copies single field edits for the shown node. It
 * clears the form or updates its ID when that node is removed or merged. externalEdit keeps those
 * text changes from being recorded.
 */
package net.belvetor.hierarchyEditor.gui.table;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

import net.belvetor.hierarchyEditor.Constants;
import net.belvetor.hierarchyEditor.GraphNode;
import net.belvetor.hierarchyEditor.HierarchyChangeEvent;
import net.belvetor.hierarchyEditor.HierarchyObserver;
import net.belvetor.hierarchyEditor.Main;
import net.belvetor.hierarchyEditor.NodeEditEvent;
import net.belvetor.hierarchyEditor.NodeEditObserver;
import net.belvetor.hierarchyEditor.NodeModel;
import net.belvetor.hierarchyEditor.NodeModelException;
import net.belvetor.hierarchyEditor.ontology.OBOID;

/**
 * Displays input fields for editing node info.  The fields follow
 * edits made to the node model.
 */
public class NodeInputPanel extends JPanel
                            implements NodeEditObserver,
                                       HierarchyObserver {

    /**
     * Column count given to each JTextField, which sets its preferred width.
     */
    private final static int FIELD_WIDTH = 15;

    private JTextField idField;
    /**
     * ID of the node the form shows and the node every Update edits; kept in step by setEditInfo,
     * successful ID edits and merges.
     */
    private Integer lastID;
        
    private JTextField nameField;
    private String lastName;
    
    private JTextField abbrevField;

    private JTextField descField;
    private JTextField oboIDField;
    private String lastDesc;

    private Color lastColor;

    /**
     * Codes of fields edited since the last load or Update; DocListener keeps each text field's
     * code once and moves it to the front.
     */
    private Vector<Integer> changedFields;
    
    private JLabel colorLabel;
    private ColorChooserDialog colorDialog;
    
    private JButton updateButton;
    
    private NodeModel nodeModel;

    /* Flag to know when the AbstractDocument of a JTextField
     * has changed due to an edit of the node model from
     * a source other than this class.
     */
    private boolean externalEdit;
 
    
    /**
     * initActiveComponents must run before buildPanel, which places the components it creates.
     */
    public NodeInputPanel(NodeModel nm) {
        nodeModel = nm;
        initActiveComponents();
        this.add(buildPanel(), BorderLayout.CENTER);
        
        changedFields = new Vector<Integer>();
        externalEdit = false;
        
        // Observers are registered after changedFields exists, since the callbacks read and clear
        // it.
        nodeModel.addNodeEditObserver(this);
        nodeModel.addHierarchyListener(this);                
    }
    
    private void initActiveComponents() {
        // Each field gets its text at construction, before its DocListener is attached, so the
        // initial values are not recorded as edits.
        GraphNode n = nodeModel.getRootNode();

        // edit field codes: 1 ID, 2 OBO ID, 4 name, 8 abbrev, 16 desc, 32 color
        lastID = n.getID();
        idField = new JTextField(Integer.toString(lastID), FIELD_WIDTH);
        AbstractDocument idDoc = (AbstractDocument)idField.getDocument();
        idDoc.setDocumentFilter(new DigitsOnlyDocumentFilter());
        // Each DocListener tags its document with that field's code from the list above.
        idField.getDocument().addDocumentListener(
                new DocListener(1));
                
        lastName = n.getName();
        nameField = new JTextField(lastName, FIELD_WIDTH);
        nameField.getDocument().addDocumentListener(
                new DocListener(4));         
        
        String lastAbbrev = n.getAbbreviation();
        abbrevField = new JTextField(lastAbbrev, FIELD_WIDTH);
        abbrevField.getDocument().addDocumentListener(
                new DocListener(8));
    
        lastDesc = n.getDescription();
        descField = new JTextField(lastDesc, FIELD_WIDTH);
        descField.getDocument().addDocumentListener(
                new DocListener(16));    

        // The OBO ID field starts empty whatever the root node holds.
        oboIDField = new JTextField("", FIELD_WIDTH);
        oboIDField.getDocument().addDocumentListener(
     	       new DocListener(2));    

        lastColor = n.getColor();
        colorLabel = new JLabel();
        colorLabel.setOpaque(true);
        colorLabel.setBackground(lastColor);
        colorLabel.setToolTipText("Open color selection display");

        colorLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Each click toggles the dialog and sets the tooltip to the action the next click
                // will take.
                colorDialog.setVisible(!colorDialog.isVisible());
                if (colorDialog.isVisible()) {
            		colorLabel.setToolTipText("Close color selection display");
                } else {
            		colorLabel.setToolTipText("Open color selection display");
                }
            }
        });

        JFrame mainFrame = Main.getMainFrame();
        colorDialog = new ColorChooserDialog(mainFrame, 
                                             "Choose Color", 
                                             new Color(Constants.DEFAULT_NODE_COLOR));        
        // Centers the dialog over the main frame as placed now; e.g. frame y 50, frame height 800
        // and dialog height 350 give 50 + (800 - 350) / 2 = 275.
        int dx = colorDialog.getSize().width;
        int dy = colorDialog.getSize().height;
        int frameX = mainFrame.getX() + (mainFrame.getSize().width - dx) / 2;
        int frameY = mainFrame.getY() + 
                     (mainFrame.getSize().height - dy) / 2;
        colorDialog.setLocation(frameX, frameY);
        // Only user picks reach this listener, because setEditInfo loads colors with setColor,
        // which the dialog does not forward. The color code is appended to the end of
        // changedFields, not moved to the front like text field codes.
        colorDialog.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                colorLabel.setBackground(colorDialog.getColor());
                changedFields.add(32);
                updateButton.setEnabled(true); 
            }                      
        });
        updateButton = new JButton("Update");
        updateButton.setFont(new Font("Tahoma", Font.PLAIN, 10));
        updateButton.setEnabled(false); // button enabled when edits are made
        
        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateNodeModel();
            }            
        });        
    }
    
    private JPanel buildPanel() {
        // Eleven columns and thirteen rows: labels sit in column 3 with their fields spanning
        // columns 4 to 6. The description field stretches from column 4 to the right edge, and
        // color and abbreviation take the right side of rows 4 and 6.
        FormLayout layout = new FormLayout(
                "5dlu, 10dlu, left:30dlu, 15dlu, 40dlu, 10dlu, 15dlu," +
                "20dlu, 10dlu, 65dlu, 5dlu",
                "2dlu, 14dlu, 6dlu, fill:12dlu, 4dlu, 12dlu, 4dlu, 12dlu, " +
                "4dlu, 12dlu, 12dlu, 12dlu, 2dlu");

        PanelBuilder editPanel = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        
        JLabel label = new JLabel("EDIT LABEL");
        editPanel.add(label, cc.xyw(2,2,3));

        label = new JLabel("ID");
        editPanel.add(label, cc.xy(3,4));
        editPanel.add(idField, cc.xyw(4,4,3));

        label = new JLabel("Name");
        editPanel.add(label, cc.xy(3,6));
        editPanel.add(nameField, cc.xyw(4,6,3));
  
        label = new JLabel("Desc");
        editPanel.add(label, cc.xy(3,8));
        editPanel.add(descField, cc.xyw(4,8,8));

        label = new JLabel("OBO ID");
        editPanel.add(label, cc.xy(3,10));
        editPanel.add(oboIDField, cc.xyw(4,10,3));
        
        label = new JLabel("Color");
        editPanel.add(label, cc.xy(8,4));
        editPanel.add(colorLabel, cc.xyw(10,4,2));
        
        label = new JLabel("Abbrev");
        editPanel.add(label, cc.xyw(8,6,2));
        editPanel.add(abbrevField, cc.xyw(10,6,2));
       
        editPanel.add(updateButton, cc.xyw(2,12,3));
        return editPanel.getPanel();
    }
    
    public void clearTextFields() {
        // Leaves lastID unchanged and does not raise externalEdit, so each field that held text
        // records a removal in changedFields and enables Update.
        idField.setText("");
        nameField.setText("");
        abbrevField.setText("");
        descField.setText("");
        oboIDField.setText("");
        colorLabel.setBackground(new Color(Constants.DEFAULT_NODE_COLOR));                
    }
        
    /** Update node model from edits made to the fields of this form. */
    private void updateNodeModel() {                
        // The pending codes are copied and cleared before any edit is sent, so the loop works on a
        // fixed snapshot. Codes after an early return are dropped rather than kept for the next
        // Update.
        Integer[] emptyArray = new Integer[changedFields.size()];
        Integer[] changedFieldsArray = changedFields.toArray(emptyArray);
        changedFields.clear();
        
        updateButton.setEnabled(false);

        // Every edit targets the node last loaded, or its new ID once an ID edit has succeeded.
        Integer nodeID = lastID;
        Object newValue;
        for (Integer field : changedFieldsArray) {
            switch (field) {
            case GraphNode.FIELD_ID: // ID
                // An empty ID aborts the whole pass, and the Update button stays disabled.
                if (idField.getText().length() == 0) {
                    String msg = "Node ID must be specified";
                    JOptionPane.showMessageDialog(this, msg, 
                            "Input Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                newValue = Integer.parseInt(idField.getText());
                break;

            case GraphNode.FIELD_OBOID: // OBO ID
                newValue = null;
                String idText = oboIDField.getText();
                // Empty text sends null. An ID without a prefix is reported and skipped, while
                // later fields still go through.
                if (idText.length() > 0) {
                    OBOID id = new OBOID(oboIDField.getText());
                
                    if (id.getPrefix() == null) {
                        String msg = "No OBO prefix was entered for OBO ID: " +
                                     id + ".\n"  +
                                     "Without a prefix, the ID cannot be associated with"
                                     + " an ontology.";
                        JOptionPane.showMessageDialog(this, msg, "OBO ID Error",
                                       JOptionPane.ERROR_MESSAGE);
                        continue;
                    } else {
                        newValue = id;
                    }
                }
                break;

            case GraphNode.FIELD_NAME: // name
                newValue = nameField.getText();
                // An empty name aborts the rest of the pass but, unlike the ID case, re-enables
                // Update.
                if (((String)newValue).length() == 0) {
                    String msg = "A Node must have a name";
                    JOptionPane.showMessageDialog(this, msg, 
                            "Input Error", JOptionPane.ERROR_MESSAGE);
                    updateButton.setEnabled(true);
                    return;
                }
                break;

            case GraphNode.FIELD_DESC: // description
                newValue = descField.getText();
                break;

            case GraphNode.FIELD_ABBREV: // abbreviation
                newValue = abbrevField.getText();
                break;

            case GraphNode.FIELD_COLOR: // color
                newValue = colorLabel.getBackground();
                break;

            // Unknown codes are logged and skipped without an edit.
            default:
                System.err.println("Unrecognized edit field: " +
                        field);
                continue;
            }

            try {
                nodeModel.editNode(this, nodeID, 
                                   field,
                                   newValue);
                // A successful ID edit retargets the remaining fields of this pass. E.g. with
                // lastID 5 and ID text 12, pending [1, 4] changes the ID to 12 and then sends the
                // name to node 12, while [4, 1] sends the name to node 5 first.
                if (field == 1) {
                    nodeID = (Integer)newValue;
                    lastID = nodeID;
                }
            } catch (NodeModelException e) {
                // A failed edit is reported, and the loop moves on with the same target ID.
                String msg = "Edit error (node id " + nodeID + "): " +
                             e.getMessage();
                JOptionPane.showMessageDialog(this, msg,
                        "Node Model Edit Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /** Update the form with edit information. */
    private void setEditInfo(GraphNode n) {
        // Null strings show as empty. These setText calls run without externalEdit, so
        // DocListeners record them; the clear at the end discards those codes and disables Update,
        // leaving a freshly loaded node with nothing pending.
        idField.setText(Integer.toString(n.getID()));
        lastID = n.getID();
        
        String text = n.getName();
        if (text == null) {
            text = "";            
        }
        nameField.setText(text);
        lastName = text;

        text = n.getAbbreviation();
        if (text == null) {
            text = "";            
        }
        abbrevField.setText(text);
        lastName = text;
        
        text = n.getDescription();
        if (text == null) {
            text = "";            
        }
        descField.setText(text);
        lastDesc = text;
        
        OBOID oboID = n.getOBOID();
        if (oboID == null) {
            text = "";
        } else {
            text = oboID.toString();
        }
        oboIDField.setText(text);
        
        Color color = n.getColor();
        colorLabel.setBackground(color);
        // setColor keeps the dialog from forwarding this change, so the color listener does not
        // record code 32.
        colorDialog.setColor(color);
        lastColor = color;
        
        changedFields.clear();
        updateButton.setEnabled(false);
    }

    /**
     * Interface callback method from change made to the node model.
     */
    public void nodeEdited(NodeEditEvent e) {
        // Edits sent by this panel's own Update are already shown in the form.
        if (e.getSource() == this) {
            // do not update node's edit event propagated from this class.
            return;
        }
        
        switch (e.getEditType()) {
        case NodeEditEvent.EDIT_SELECT: // whole node
            // A select for the ID already in the ID text is skipped, so setEditInfo's clear does
            // not discard pending edits on the shown node.
            String idTxt = idField.getText();
            if (idTxt.length() != 0 &&
                    Integer.parseInt(idTxt) == e.getNodeID().intValue()) {
                // the form already shows this node
                break;
            }
            setEditInfo(nodeModel.getNode(e.getNodeID()));
            break;
        case NodeEditEvent.EDIT_FIELD: // single field
            // Field edits to any node other than the shown one are ignored.
            if (e.getNodeID().equals(lastID)) {
                updateField(e);
            }
            break;
        default:
            System.err.println("NodeInputPanel: unrecognized " +
                    "node edit type: " + e.getEditType());
        }
    }
    
    public void hierarchyChanged(HierarchyChangeEvent e) {
        /* If the hierarchy change affects the current edit node,
         * clear the edit fields or update its ID.
         */
        String idTxt = idField.getText();
        // The shown node is taken from the ID text rather than lastID; with an empty ID field
        // nothing is checked.
        if (idTxt.length() > 0) {
            Integer currentNodeID = Integer.parseInt(idField.getText());
            
            switch (e.getType()) {
            
            case HierarchyChangeEvent.REMOVE_NODES: // delete
                // Clears only when the model no longer has the shown node; other removals leave
                // the form alone.
                if (nodeModel.getNode(currentNodeID) == null) {
                    clearTextFields();
                }
                break;
                
            // When the shown node is merged away, the ID text and lastID are changed to the merged
            // node's ID; the other fields stay as they were.
            case HierarchyChangeEvent.NODE_ID_CHANGE: // merge
                for (Integer i : e.getNodeIDs()) {
                    if (i.equals(currentNodeID)) {
                        // externalEdit keeps the ID rewrite out of changedFields.
                        externalEdit = true;
                        idField.setText(
                           Integer.toString(e.getNewNodeID()));
                        externalEdit = false;
                        lastID = e.getNewNodeID();
                    }
                }
                break;
            default:
            }
        }
    }

    /** 
     * Panel form field doc update from a node model change. 
     */
    private void updateField(NodeEditEvent e) {
        // Raised for the whole update, so the text changes below are not recorded as user edits.
        externalEdit = true;
        JTextField field = null;
        switch (e.getField()) {
        case GraphNode.FIELD_ID:
            field = idField;
            break;

        case GraphNode.FIELD_NAME:
            field = nameField;
            break;

        case GraphNode.FIELD_ABBREV:
            field = abbrevField;
            break;

        case GraphNode.FIELD_DESC:
            field = descField;
            break;

        case GraphNode.FIELD_OBOID:
            // OBO ID and color take the event's object directly; text fields share the String
            // assignment after the switch.
            OBOID oboID = (OBOID)e.getObject();
            if (oboID == null) {
                oboIDField.setText("");
            } else {
                oboIDField.setText(oboID.toString());
            }
            break;

        case GraphNode.FIELD_COLOR:
        	colorLabel.setBackground((Color)e.getObject());
            break;

        default:
            System.err.println("NodeInputPanel unrecognized edit field: " +
                    e.getField());
        }

        if (field != null) {
            field.setText((String)e.getObject());
        }
        externalEdit = false;
        changedFields.remove(e.getField());
    }

    /**
     * Listener for an edit change in a field.
     */
    private class DocListener implements DocumentListener {

        /**
         * Code of the field whose document this listener watches, one of the codes listed in
         * initActiveComponents.
         */
        private Integer fieldListenedTo;
        public DocListener(Integer field) {
            fieldListenedTo = field;
        }

        /**
         * Only insertions and removals count as edits; attribute changes are ignored.
         */
        public void changedUpdate(DocumentEvent e) {
        }

        public void insertUpdate(DocumentEvent e) {
            if (externalEdit) {
                return;
            }
            
            /* Guarantee only one occurrence of this field
             * and bubble the field.
             */
            if (changedFields.contains(fieldListenedTo)) {
                changedFields.remove(fieldListenedTo);
            }
            // Moving the code to the front makes Update send the most recently edited field first;
            // e.g. pending [4, 16] and a keystroke in the description give [16, 4].
            changedFields.insertElementAt(fieldListenedTo, 0);
            updateButton.setEnabled(true);
        }

        public void removeUpdate(DocumentEvent e) {
            // Text set by model updates or merges is skipped.
            if (externalEdit) {
                return;
            }
            
            /* Guarantee only one occurrence of this doc
             * and bubble the field.
             */
            if (changedFields.contains(fieldListenedTo)) {
                changedFields.remove(fieldListenedTo);
            }
            changedFields.insertElementAt(fieldListenedTo, 0);
            updateButton.setEnabled(true);
        }
    }
}
