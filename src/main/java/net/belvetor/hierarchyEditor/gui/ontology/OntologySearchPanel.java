/*
 * Lets the user run ontology searches, either from typed query text or from a hierarchy node, and
 * shows each search's progress in a status label. Each submission builds a new OntologySearch and
 * cancels the one held before. It registers this panel and every listener added through
 * addSearchListener, then runs the search on a new thread. Status events come back through
 * searchStatusChanged, which rewrites the label. The Search button is enabled by edits to the text
 * field and disabled on submit and on every status event, so after a search it stays off until the
 * text changes again.
 */
package net.belvetor.hierarchyEditor.gui.ontology;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.belvetor.hierarchyEditor.GraphNode;
import net.belvetor.hierarchyEditor.NodeModel;
import net.belvetor.hierarchyEditor.ontology.OBOID;
import net.belvetor.hierarchyEditor.ontology.OBOModel;
import net.belvetor.hierarchyEditor.ontology.OBOModelException;
import net.belvetor.hierarchyEditor.ontology.OntologySearch;
import net.belvetor.hierarchyEditor.ontology.SearchEvent;
import net.belvetor.hierarchyEditor.ontology.SearchListener;

/**
 * Panel for submitting ontology searches.
 * 
 * The panel contains three components:
 * <ol>
 * <li>Text field for the search text
 * <li>Button which starts the search
 * <li>Label reporting the status of the current search
 * </ol>
 */

public class OntologySearchPanel extends JPanel implements SearchListener {

	private NodeModel nodeModel;
	private OBOModel oboModel;
	
	/**
	 * Node used by node-based searches and reported by getSearchNodeID; starts as the model's root
	 * node and is replaced by submitSearch(Integer) and setSearchNode.
	 */
	GraphNode currentNode;
	
	private JTextField searchTextField;
	
	private JLabel statusLabel;				// "Search in progress", "No results" etc.
	private JButton searchButton;
	
	/**
	 * Extra listeners copied onto each new search at submit time, so one added later joins only
	 * the searches submitted after it.
	 */
	private Vector<SearchListener>
		listeners;
	// the latest search; an earlier one is canceled when another starts, so its results never arrive
	private OntologySearch search;
	
	public OntologySearchPanel(NodeModel nodeModel, OBOModel oboModel, Dimension prefSize) {
		setPreferredSize(prefSize);
		this.nodeModel = nodeModel;
		this.oboModel = oboModel;
		currentNode = nodeModel.getRootNode();
		
		searchTextField=new JTextField();
		searchTextField.setToolTipText("Add additional search text");
		searchTextField.getDocument().addDocumentListener(new DocumentListener() {
			
			public void changedUpdate(DocumentEvent e) {}
			// Any insertion leaves text behind, so the button can be enabled without checking the
			// length.
			public void insertUpdate(DocumentEvent e) {
				searchButton.setEnabled(true);
			}
			// A removal may empty the field; deleting the last character gives length 0 and
			// disables the button.
			public void removeUpdate(DocumentEvent e) {
				searchButton.setEnabled(searchTextField.getText().length() > 0);
				
			}
		});
		searchButton=new JButton("Search");
		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				submitSearch(searchTextField.getText());
			}
		});
		searchButton.setEnabled(false);
		searchButton.setToolTipText("Search the loaded ontology data");
		statusLabel = new JLabel();
				
		FormLayout layout = new FormLayout(
			// Columns
			"5dlu, left:50dlu, 80dlu, 5dlu",
			// Rows
			"5dlu, 15dlu, 5dlu, 15dlu, 5dlu, 15dlu, 5dlu"
			);
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.add(searchTextField, cc.xyw(2, 2, 2));
		builder.add(searchButton, cc.xy(2, 4));
		builder.add(statusLabel, cc.xyw(2, 6, 2));
		add(builder.getPanel());	
		listeners = new Vector<SearchListener>();
	}


	/**
	 * Searches from the node with this ID instead of from text, and cancels the old search before
	 * building the new one.
	 */
	public void submitSearch(Integer nodeID) {
		currentNode = nodeModel.getNode(nodeID);
		searchButton.setEnabled(false);
		if (search != null)
			search.cancel();
		search = new OntologySearch(currentNode, oboModel);
		search.addSearchListener(this);
		for(SearchListener listener : listeners) {
			search.addSearchListener(listener);
		}
		// The search runs on its own thread so the panel stays responsive while it works.
		new Thread(search).start();
	}
	
	
	public void submitSearch(String queryText){
		searchButton.setEnabled(false);
		try {
			// The new search is built before the old one is cancelled. If the constructor throws
			// OBOModelException, the previous search keeps running, the field still points at it,
			// and the button stays disabled behind the error dialog.
			OntologySearch previous = search;
			search = new OntologySearch(queryText, oboModel);
			if (previous != null)
				previous.cancel();
			search.addSearchListener(this);
			for(SearchListener listener : listeners) {
				search.addSearchListener(listener);
			}
			new Thread(search).start();

		} catch (OBOModelException ex) {
			JOptionPane.showMessageDialog(
					this,
					ex.getMessage(),
					"Query Error",
					JOptionPane.ERROR_MESSAGE
			);
		}
	}
	
	/**
	 * Changes the node without starting a search and clears any old status message.
	 */
	public void setSearchNode(Integer nodeID) {
		currentNode = nodeModel.getNode(nodeID);
		statusLabel.setText("");
	}
	
	
	public Integer getSearchNodeID() {
		return currentNode.getID();
	}
	
	
	public void addSearchListener(SearchListener listener) {
		listeners.add(listener);
	}
	
	// Interface method.
	public void searchStatusChanged(SearchEvent event) {
		// Runs for every status, including completion, so the button comes back only through the
		// text field listener.
		searchButton.setEnabled(false);
		switch (event.getStatus()) {
			case SearchEvent.STARTED:		// search in progress
				statusLabel.setText("Searching Ontology");
				statusLabel.setToolTipText(null);
				break;
				
			case SearchEvent.COMPLETED:		// search complete
				Vector<OBOID> resultList = event.getResults();
				// Zero results breaks out early and skips the setVisible call below.
				if (resultList.size()==0) {
					statusLabel.setText("Search Complete.  No matches found");
					break;
				}
				else {
					if(resultList.size()==1) {
					statusLabel.setText("Search Complete. One result");
					}
					else {
						// For example, 12 results gives "Search Complete. 12 results.".
						statusLabel.setText(
								new StringBuilder(
										"Search Complete. "
									).append(
										Integer.toString(resultList.size())).append(" results."
								).toString()
							);
					}
				}
				statusLabel.setVisible(true);
				break;
				
			case SearchEvent.CANCELLED:		// search cancelled
				statusLabel.setText("Search cancelled");
				statusLabel.setToolTipText(null);
				break;
			case SearchEvent.ERROR:		// search error
				statusLabel.setText("Search Error");
				// The error detail is shown only as the tooltip; STARTED and CANCELLED clear it
				// again.
				statusLabel.setToolTipText(event.getMsg());
				break;
		}
	}

	
}
