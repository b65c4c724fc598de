package net.belvetor.hierarchyEditor.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import net.belvetor.hierarchyEditor.Constants;
import net.belvetor.hierarchyEditor.GraphNode;
import net.belvetor.hierarchyEditor.Main;
import net.belvetor.hierarchyEditor.NodeModel;
import net.belvetor.hierarchyEditor.NodeModelException;
import net.belvetor.hierarchyEditor.gui.ontology.OntologySearchDialog;
import net.belvetor.hierarchyEditor.ontology.OBOModel;

/**
 *  A pop-up menu appearing when a right mouse click occurs in a view
 *  canvas.  This pop-up menu is used to add or edit nodes within an
 *  underlying view canvas.
 *
 */
public class HierarchyPopup extends JPopupMenu {

    /**
     *  The menu operations to be performed upon the user's behalf.
     */
    private static final String ADD_CHILD = "Add Child";
    private static final String REMOVE_NODE = "Remove Node";
    private static final String COPY_NODE_FIELDS = "Copy Node Fields";
    private static final String REMOVE_SUBTREE = "Remove Subtree";
    private static final String ONTOLOGY_SEARCH = "Search Ontology";

    // Data fields -------------------------------------------------------

    /**
     *  The node model that is to be edited.
     */
    private final NodeModel nodeModel;

    /**
     *  The ontology model containing the terms for which we are searching.
     */
    private final OBOModel oboModel;

    /**
     *  The IDs of the nodes that are to be edited.
     */
    private Vector<Integer> currentEditNodeIDList;

    /**
     *  The menu item used to invoke an ontology search.  It is disabled
     *  when the ontology model contains no terms.
     */
    private JMenuItem ontologyMenuItem;

    /**
     *  The menu item that we use to invoke a removal of an entire subtree.
     */
    private JMenuItem removeSubtreeMenuItem;

    /**
     *  A dialog allowing the user to search an ontology.
     */
    private OntologySearchDialog ontologyDialog;

    /**
     *  A dialog allowing the user to copy field data between nodes.
     */
    private final CopyNodeFieldDialog copyNodeFieldDialog;

    /*
     *  State information used when processing the menu item (e.g., when
     *  the user hits the ontology search option).
     */
    int currentX;
    int currentY;
    Component currentInvoker;

    // Methods -----------------------------------------------------------

    /**
     *  Constructor.
     *
     *  @param nodeModel  The node model that is to be edited.
     *
     *  @param oboModel  The ontology model through which we can search on
     *          ontology information.
     */
    public HierarchyPopup(NodeModel nodeModel, OBOModel oboModel) {

        this.nodeModel = nodeModel;
        this.oboModel = oboModel;
        this.currentEditNodeIDList = null;
        // The dialog is created once, when the popup is built, so its field lists are fixed for
        // the popup's lifetime. Both masks must be ready before the dialog is built.
        copyNodeFieldDialog = new CopyNodeFieldDialog(
                Main.getMainFrame(), nodeModel, getSourceCopyNodeFields(),
                getTargetCopyNodeFields());

        init();

    }

    /**
     *  Initialises the popup menu.
     */
    private void init() {

        // Create and add the menu items.

        JMenuItem menuItem;

        menuItem = new JMenuItem(ADD_CHILD);
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNode();
            }
        });
        this.add(menuItem);

        menuItem = new JMenuItem(REMOVE_NODE);
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeNode();
            }
        });
        this.add(menuItem);

        removeSubtreeMenuItem = new JMenuItem(REMOVE_SUBTREE);
        removeSubtreeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeSubtree();
            }
        });
        this.add(removeSubtreeMenuItem);

        menuItem = new JMenuItem(COPY_NODE_FIELDS);
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog is positioned relative to the popup itself. thisComponent() is used
                // because "this" here would refer to the anonymous listener.
                copyNodeFieldDialog.setLocationRelativeTo(
                        thisComponent());
                // Passes the popup's current list, which the dialog stores directly, so the dialog
                // and the popup share the same Vector.
                copyNodeFieldDialog.setVisible(currentEditNodeIDList);
            }
        });
        this.add(menuItem);

        ontologyMenuItem = new JMenuItem(ONTOLOGY_SEARCH);
        ontologyMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The ontology dialog works on one node only. With an empty list, get(0) would
                // throw, so callers of show must pass at least one ID.
                if (currentEditNodeIDList.size() > 1) {
                    String msg = "Cannot edit multiple nodes at once.  Please"
                        + " select a single node";
                    opError(msg, "Node Selection Error");
                } else if (ontologyDialog != null) {

                    // This uses the coordinates saved by show(), which are relative to the invoker
                    // and not to the screen.
                    ontologyDialog.setLocation(currentX, currentY);
                    ontologyDialog.setVisible(
                            currentEditNodeIDList.get(0));

                } else {
                    // This is reached when Main.getOntologySearchDialog() returned null at the
                    // time the popup was shown.
                    System.out.println("Null ontologyDialog");
                }
            }
        });
        this.add(ontologyMenuItem);


    }

    /*
     *  Override methods.
     */

    /**
     *  Shows this popup menu at the given location around the given
     *  component.  If there are no ontology terms available, the option
     *  to search ontologies is disabled.
     *
     *  @param invoker  The component that invoked this popup menu.
     *
     *  @param x  The x location at which the menu is to be shown.
     *
     *  @param y  The y location at which the menu is to be shown.
     *
     *  @param currentEditNodeID  The ID of the node that is currently
     *          being edited.
     *
     *  @param canDeleteSubtree  True if the "Remove Subtree" option is
     *          to be shown as being available.
     */
    public void show(Component invoker, int x, int y,
            Integer currentEditNodeID, boolean canDeleteSubtree) {

        // A raw Vector is used here, so the generic overload is selected through the declared
        // types. The single ID is wrapped in a one-element list.
        Vector editNodeIDList = new Vector<Integer>();
        editNodeIDList.add(currentEditNodeID);
        show(invoker, x , y, editNodeIDList, canDeleteSubtree);

    }

    /**
     *  Shows this popup menu at the given location around the given
     *  component.  If there are no ontology terms available, the option
     *  to search ontologies is disabled.
     *
     *  @param invoker  The component that invoked this popup menu.
     *
     *  @param x  The x location at which the menu is to be shown.
     *
     *  @param y  The y location at which the menu is to be shown.
     *
     *  @param editNodeIDList  The IDs of the nodes that are currently
     *         being edited.
     *
     *  @param canDeleteSubtree  True if the "Remove Subtree" option is
     *          to be shown as being available.
     */
    public void show(Component invoker, int x, int y,
            Vector<Integer> editNodeIDList, boolean canDeleteSubtree) {

        // This list is kept until the next show call. Menu actions and the copy dialog read it
        // later, after the popup has closed.
        this.currentEditNodeIDList = editNodeIDList;

        currentInvoker = invoker;
        currentX = x;
        currentY = y;

        // The dialog is fetched again on every show, so a dialog created after this popup was
        // built is still picked up.
        ontologyDialog = Main.getOntologySearchDialog();
        // The menu item is enabled only when the ontology model holds at least one term, and this
        // is checked each time the popup is shown.
        ontologyMenuItem.setEnabled(oboModel.getTermCount() > 0);
        removeSubtreeMenuItem.setEnabled(canDeleteSubtree);
        super.show(invoker, x, y);

    }


    /*
     *  Edit methods.
     */

    /**
     *  Adds a child node to the current node being edited.
     */
    private void addNode() {

        // Multi-node selections are rejected here. A single-element or empty list reaches get(0),
        // and an empty list throws IndexOutOfBoundsException.
        if (currentEditNodeIDList.size() > 1) {

            String msg = "Cannot add multiple nodes at once.  Please"
                + " select a single node";
            opError(msg, "Node Selection Error");

        } else {

            // The parent is looked up before addNode is called, so an unknown ID fails here and
            // never reaches the model.
            GraphNode parentNode = nodeModel.getNode(
                    currentEditNodeIDList.get(0));
            try {
                nodeModel.addNode(this, parentNode.getID(), "new node",
                        new Color(Constants.DEFAULT_NODE_COLOR));
            } catch (NodeModelException ex) {
                opError("Unable to add node", ex, "Node Add Error");
            }

        }

    }

    /**
     *  Removes the subtree on the current node being edited.
     */
    private void removeSubtree() {

        // A subtree is removed by a single root ID, so a selection of more than one node is
        // refused.
        if (currentEditNodeIDList.size() > 1) {

            String msg = "Cannot remove multiple subtrees at once.  Please"
                + " select a single subtree rootnode";
            opError(msg, "Subtree Selection Error");

        } else {

            try {
                nodeModel.removeSubtree(this, currentEditNodeIDList.get(0));
            } catch (NodeModelException ex) {
                opError("Unable to remove subtree ", ex,
                        "Node Remove Error");
            }

        }

    }


    /**
     *  Removes the current node being edited.
     */
    private void removeNode() {

        // Only one node can be removed at a time, so a selection of more than one node is refused.
        if (currentEditNodeIDList.size() > 1) {

            String msg = "Cannot remove multiple nodes at once.  Please"
                + " select a single node";
            opError(msg, "Node Selection Error");

        } else {

            try {
                nodeModel.removeNode(this, currentEditNodeIDList.get(0));
            } catch (NodeModelException ex) {
                opError("Unable to remove node ", ex, "Node Remove Error");
            }

        }

    }

    private void opError(String msg, Exception ex, String title) {

        // The text of the exception is appended after a comma. For example, "Unable to add node"
        // combined with message "x" gives "Unable to add node, x".
        String fullMsg = msg + ", " + ex.getMessage();
        opError(fullMsg, title);

    }

    private void opError(String msg, String title) {

        JOptionPane.showMessageDialog(this, msg, title,
                JOptionPane.ERROR_MESSAGE);
    }


    /**
     *  Returns a bitwise-OR'ed list of all the node field values that
     *  can be used as sources in copying node data.
     */
    private int getSourceCopyNodeFields() {

        // The fields are built as a bit mask. Here the values 1, 2, 4, 8 and 0x10 combine to 0x1F,
        // and IlfUtil.getLabelArray turns the mask into combo box labels.
        int fields = 0;

        // Node field bit flags.

        fields |= 8;
        fields |= 0x10;
        fields |= 4;
        fields |= 2;
        fields |= 1;

        return fields;
    }

    /**
     *  Returns a bitwise-OR'ed list of all the node field values that
     *  can be used as targets in copying node data.
     */
    private int getTargetCopyNodeFields() {

        // This mask is 0x1E, the same as the source mask but without bit 1, so field 1 is offered
        // only as a source and never as a target.
        int fields = 0;

        // Node field bit flags; field 1 is a source only.

        fields |= 8;
        fields |= 0x10;
        fields |= 4;
        fields |= 2;

        return fields;
    }

    /**
     *  Returns the component used by this object.  This is used for
     *  resolving inner class access to this object.
     */
    private Component thisComponent() {
        return this;
    }

}

/* vim: set ai et sw=4: */
