package net.belvetor.hierarchyEditor.gui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.belvetor.hierarchyEditor.GraphNode;
import net.belvetor.hierarchyEditor.NodeModel;
import net.belvetor.hierarchyEditor.NodeModelException;
import net.belvetor.hierarchyEditor.util.FieldCopyInfo;
import net.belvetor.hierarchyEditor.util.IlfUtil;

/**
 *  A dialog used for copying field data between fields of nodes.  This
 *  dialog obtains the field data to be copied, together with information
 *  about the nodes to which this data is to be applied, and passes this
 *  information on to the node model for processing.
 */
public class CopyNodeFieldDialog extends JDialog {

    private JComboBox nodesComboBox;

    private JComboBox sourceComboBox;

    private JComboBox targetComboBox;

    private static final String SELECTED_NODES_LABEL = "Selected Nodes";

    private static final String ALL_NODES_LABEL = "All Nodes";

    /**
     *  The current list of selected nodes, for which data will be copied
     *  if the "Selected Nodes" option is selected.  When the dialog is
     *  shown, this field must be set.
     */
    private Vector<Integer> currentSelectedNodeList;

    /**
     *  The model containing the hierarchy nodes for which data will
     *  be copied.
     */
    private NodeModel nodeModel;

    /**
     *  Constructor.
     *
     *  @param owner  The owner frame.
     *
     *  @param nodeModel  The model containing the hierarchy nodes.
     */
    public CopyNodeFieldDialog(Frame owner, NodeModel nodeModel,
            int availableSourceFields, int availableTargetFields) {

        super(owner, "Copy Node Fields");

        this.nodeModel = nodeModel;
        this.currentSelectedNodeList = null;

        // The fixed size is chosen to fit the layout built below. Its three 15dlu rows and the
        // button row need about this much height.
        this.setSize(300, 180);
        JPanel contentPane = buildPanel(
                IlfUtil.getLabelArray(availableSourceFields),
                IlfUtil.getLabelArray(availableTargetFields));
        this.setContentPane(contentPane);

    }

    /**
     *  Builds the panel that is to be shown in this dialog.
     *
     *  @param  sourceFieldLabels  The labels of the source fields available
     *          to the user.
     *
     *  @param  targetFieldLabels  The labels of the target fields available
     *          to the user.
     */
    private JPanel buildPanel(String [] sourceFieldLabels,
            String [] targetFieldLabels) {

        String tooltip;

        // Create the components

        nodesComboBox = new JComboBox(new String [] {
                SELECTED_NODES_LABEL, ALL_NODES_LABEL });
        JLabel nodesLabel = new JLabel("Nodes");
        tooltip = IlfUtil.wrapHTML("Specify nodes for which field data will"
                + " be copied", 40);
        nodesLabel.setToolTipText(tooltip);

        sourceComboBox = new JComboBox(sourceFieldLabels);
        JLabel sourceLabel = new JLabel("Source Field");
        tooltip = IlfUtil.wrapHTML("Select field containing the data to"
                + " be copied", 40);
        sourceLabel.setToolTipText(tooltip);


        targetComboBox = new JComboBox(targetFieldLabels);
        JLabel targetLabel = new JLabel("Target Field");
        tooltip = IlfUtil.wrapHTML("Select field to which the data is"
                + " to be copied", 40);
        targetLabel.setToolTipText(tooltip);

        JButton copyButton = new JButton("Copy");
        copyButton.setToolTipText("Copy the data");
        copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copy();
            }
        });

        // Layout the panel

        FormLayout layout = new FormLayout(
                "5dlu, right:40dlu, 5dlu, left:5dlu, 40dlu, 50dlu, 5dlu",
                "10dlu, 15dlu, 3dlu, 15dlu, 3dlu, 15dlu, 10dlu, 15dlu, 10dlu");

        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.add(nodesLabel, cc.xy(2, 2));
        // Each combo box spans columns 4 to 6. The narrow left-aligned column 4 leaves a gap after
        // the right-aligned label.
        builder.add(nodesComboBox, cc.xyw(4, 2, 3));

        builder.add(sourceLabel, cc.xy(2, 4));
        builder.add(sourceComboBox, cc.xyw(4, 4, 3));

        builder.add(targetLabel, cc.xy(2, 6));
        builder.add(targetComboBox, cc.xyw(4, 6, 3));

        builder.add(copyButton, cc.xy(5, 8));

        return builder.getPanel();

    }

    /**
     *  Shows or hides this dialog.  When shown, the selected node list
     *  is reset to contain all nodes.
     *
     *  @param b  true to show the dialog, false to make it invisible.
     */
    public void setVisible(boolean b) {
        // The list is reset after the dialog is made visible. A selection set before this call is
        // therefore replaced by all node IDs.
        super.setVisible(b);
        if (b) {
            this.currentSelectedNodeList = getAllNodeIDs();
        }
    }

    /**
     *  Shows this dialog (if not already visible) and sets the
     *  selected node list to the given list.
     *
     *  @param selectedNodeList  The list of selected nodes to be used by
     *         this dialog.
     */
    public void setVisible(Vector<Integer> selectedNodeList) {

        super.setVisible(true);
        // The list is assigned after super.setVisible(true) and is not reset to all nodes, as the
        // boolean form would do. The caller's Vector is stored as is.
        this.currentSelectedNodeList = selectedNodeList;

    }

    /***********************************************************************
     *
     *  Private methods.
     *
     ***********************************************************************/

     /**
      *  Copies the field data from the selected source field of all
      *  nodes in the relevant node list to the selected target field.
      */
     private void copy() {

        // Field numbers are recovered from the combo box labels, so the labels must map back one
        // to one through IlfUtil.getLabelField. If they do not, the equality check below cannot
        // tell two distinct fields apart.
        int sourceField = IlfUtil.getLabelField(
                sourceComboBox.getSelectedItem().toString());
        int targetField = IlfUtil.getLabelField(
                targetComboBox.getSelectedItem().toString());

        // Make sure that the target field is not the same as
        // the source field.

        if (sourceField == targetField) {

            String msg = "The target field must not be the same as"
                    + " the source field";
            JOptionPane.showMessageDialog(this, msg,
                    "Field Copy Error", JOptionPane.ERROR_MESSAGE);
            return;

        }

        // Gather information about the data to be copied.

        Vector<FieldCopyInfo> copyInfoList = new Vector<FieldCopyInfo>();

        // This starts from the list passed to setVisible(Vector). When the dialog was opened with
        // the boolean form, the list holds every node ID gathered at show time, so "Selected
        // Nodes" then acts like "All Nodes".
        Vector<Integer> nodeIDList = currentSelectedNodeList;
        if (nodesComboBox.getSelectedItem().toString()
                .equals(ALL_NODES_LABEL)) {
            // The node list is read again here rather than reusing the one from show time, so
            // nodes added or removed while the dialog was open are covered.
            nodeIDList = getAllNodeIDs();
        }

        for (Integer nodeID : nodeIDList) {
            GraphNode node = nodeModel.getNode(nodeID);
            // The target's current value is recorded next to the source value, so the model
            // receives both the old and the new value of each target field in one list.
            FieldCopyInfo copyInfo = new FieldCopyInfo(nodeID, targetField,
                    node.getValue(sourceField), node.getValue(targetField));
            copyInfoList.add(copyInfo);
        }

        // Perform the copy operation.

        try {
            // The whole list is handed over in one call, so the model applies all the copies
            // together and reports any failure as a single exception.
            nodeModel.copyNodeFields(this, targetField, copyInfoList);
        } catch (NodeModelException ex) {
            String msg = "Error copying node fields: " + ex.getMessage();
            JOptionPane.showMessageDialog(this, msg,
                     "Node Model Error", JOptionPane.ERROR_MESSAGE);
        }

        // Close the dialog.

        setVisible(false);

     }

     /**
      *  Returns a list of the IDs of all nodes contained in the model.
      */
     private Vector<Integer> getAllNodeIDs() {

         Vector<Integer> idList = new Vector<Integer>();

         // The order of the IDs follows the order of nodeModel.getNodeList().
         for (GraphNode node : nodeModel.getNodeList()) {
             idList.add(node.getID());
         }

         return idList;

     }

}

/* vim: set ai et sw=4: */
