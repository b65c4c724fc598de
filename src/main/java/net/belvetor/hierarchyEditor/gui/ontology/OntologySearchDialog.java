package net.belvetor.hierarchyEditor.gui.ontology;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.belvetor.hierarchyEditor.GraphNode;
import net.belvetor.hierarchyEditor.NodeEditEvent;
import net.belvetor.hierarchyEditor.NodeEditObserver;
import net.belvetor.hierarchyEditor.NodeModel;
import net.belvetor.hierarchyEditor.ontology.OBOID;
import net.belvetor.hierarchyEditor.ontology.OBOModel;
import net.belvetor.hierarchyEditor.ontology.SearchEvent;
import net.belvetor.hierarchyEditor.ontology.SearchListener;

/**
 * Provides a unique dialog for allowing a user to select terms or search phrases to retrieve
 * the corresponding IDs from the underlying ontology corpus.
 */
public class OntologySearchDialog extends JDialog implements SearchListener, NodeEditObserver {
    private NodeModel nodeModel;
    private OntologySearchPanel searchPanel;
    private OntologyResultPanel resultPanel;

    public OntologySearchDialog(Frame owner, NodeModel nodeModel, OBOModel oboModel) {
        // The dialog registers with the node model, so it receives edits for as long as the model
        // lives.
        super(owner, "Search Ontology");
        this.nodeModel = nodeModel;
        nodeModel.addNodeEditObserver(this);
        setSize(620, 420);

        searchPanel = new OntologySearchPanel(nodeModel, oboModel, new Dimension(600, 130));
        searchPanel.addSearchListener(this);

        resultPanel = new OntologyResultPanel(nodeModel, oboModel, new Dimension(600, 240));

        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(searchPanel, BorderLayout.NORTH);
        contentPane.add(resultPanel, BorderLayout.SOUTH);

        setContentPane(contentPane);
    }

    /**
     * Display the search dialog, and ensure the node ID is stored in the search panel for later
     * retrieval.  A search is submitted for the given node.
     */
    public void setVisible(Integer nodeID) {
        setSearchNodeID(nodeID);
        // The search is submitted before the dialog becomes visible.
        searchPanel.submitSearch(nodeID);
        searchPanel.updateUI();
        setVisible(true);
    }

    /**
     * Note that even the node model can request the search panel change its node ID.  This
     * is a way to manage the case where a new ID occurs.
     */
    private void setSearchNodeID(Integer nodeID) {
        searchPanel.setSearchNode(nodeID);
        resultPanel.setCurrentNodeID(nodeID);
        // Throws if the node model has no node for this ID.
        setTitle("Search Ontology   " + nodeModel.getNode(nodeID).getName() + " (node ID: " + nodeID + ")");
    }

    /**
     * Provides the means the ontology search panel can inform the ontology dialog of any
     * relevant status changes.  Most notably, the underlying search process informs the
     * dialog of the results.
     */
    @Override
    public void searchStatusChanged(SearchEvent event) {
        switch (event.getStatus()) {
            // Status codes come from SearchEvent: 2 brings results, 4 an error message; others are
            // ignored here.
            case SearchEvent.COMPLETED:     // search finished with results
                Vector<OBOID> resultList = event.getResults();
                // Results are tied to the node the search was made for, not to whichever node is
                // selected now.
                resultPanel.setCurrentNodeID(searchPanel.getSearchNodeID());
                resultPanel.setResultList(resultList);
                break;
            case SearchEvent.ERROR:     // search failed
                JOptionPane.showMessageDialog(this,
                        event.getMsg(),
                        "Search Error", JOptionPane.ERROR_MESSAGE);
                break;
            default:    // ignore the other statuses
                break;
        }
    }

    /**
     * Node edit observer method; an observer may request changes to the dialog when the
     * underlying node model is edited.
     */
    @Override
    public void nodeEdited(NodeEditEvent event) {
        // While hidden the dialog ignores edits; setVisible with a node ID brings it up to date
        // again.
        if (!isVisible())   // dialog is not showing, so previous values may be retained
            return;

        // a different node has been selected
        if (event.getEditType() == NodeEditEvent.EDIT_SELECT) {
            Integer nodeID = event.getNodeID();
            // Re-selecting the same node keeps the current results; a new node clears the old
            // results before its search is started.
            if (!nodeID.equals(searchPanel.getSearchNodeID())) {
                Vector<OBOID> emptyList = new Vector<OBOID>();
                resultPanel.setResultList(emptyList);
                setSearchNodeID(nodeID);
                searchPanel.submitSearch(nodeID);
            }
        }

        // a node was edited; field bit 1 means its ID was replaced
        if (event.getEditType() == NodeEditEvent.EDIT_FIELD) {
            int field = event.getField();
            if ((field & GraphNode.FIELD_ID) != 0) {
                Integer oldNodeID = (Integer) event.getReplacedObject();
                // Only the node ID the dialog is searching on is followed through an ID change; a
                // change to any other node is ignored.
                if (searchPanel.getSearchNodeID().equals(oldNodeID))
                    setSearchNodeID(event.getNodeID());
            }
        }
    }
}
