/*
 * Modal dialog that asks how to remove an ontology file that hierarchy nodes still refer to:
 * cancel, remove only the file, or remove the file and clear those nodes' references.
 * setVisible(Vector, OBOModel, String) stores the target nodes, model and file name, fills in the
 * message and shows the dialog. The radio buttons share one listener that records the choice in
 * selectedValue and shows its description. The Ok button then acts on that choice using the stored
 * state. Closing the window or pressing Ok only hides the dialog, which can be shown again with
 * new targets.
 */
package net.belvetor.hierarchyEditor.gui.status;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import net.belvetor.hierarchyEditor.GraphNode;
import net.belvetor.hierarchyEditor.Main;
import net.belvetor.hierarchyEditor.NodeModel;
import net.belvetor.hierarchyEditor.NodeModelException;
import net.belvetor.hierarchyEditor.ontology.OBOModel;
import net.belvetor.hierarchyEditor.ontology.OBOModelException;

public class OBORemoveDialog extends JDialog {

	/**
	 * Values held in selectedValue.
	 */
	public static final int
		CANCEL = 0,
		LEAVE_REFERENCES = 1,				// Leave hierarchy label-term linking intact.
		REMOVE_REFERENCES = 2;				// Remove hierarchy label-term linking.
		
	/**
	 * Action commands linking each radio button to one of those values; they are only compared in
	 * the shared listener.
	 */
	private static final String
		CANCEL_CMD = "cancel",
		LEAVE_REFERENCES_CMD = "removeFile",
		REMOVE_REFERENCES_CMD = "removeBoth";

	/**
	 * Starts at 0, which is CANCEL, and keeps its last value across showings, as does the radio
	 * selection.
	 */
	int
		selectedValue;
	
	String
		currentFileName;
	
	/**
	 * Set on each showing by setVisible(Vector, OBOModel, String); the Ok handler reads them, so
	 * it works only after that call.
	 */
	private Vector<GraphNode> targetNodes;
	private OBOModel oboModel;
	private JTextArea msgTextArea;
	private JTextArea dscTextArea;
	private String cancelDesc, leaveRefDesc, removeRefDesc;
	private JButton okButton;
	
	public OBORemoveDialog(final NodeModel nodeModel) {
		// Modal, so the call that shows the dialog returns only once it is hidden.
		setModal(true);
		setSize(new Dimension(400, 400));
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// Closing by the window control just hides the dialog; nothing is removed and the choice
		// is left as it was.
		addWindowListener(
				new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						setVisible(false);
					}
				}
			);
		ButtonGroup group = new ButtonGroup();
		JRadioButton cancelButton = new JRadioButton("Cancel");
		cancelButton.setActionCommand(CANCEL_CMD);
		ActionListener selectionAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ok starts disabled and is enabled by the first radio choice; nothing disables it
				// again.
				okButton.setEnabled(true);
				String command = e.getActionCommand();
				if (command.equals(CANCEL_CMD)) {
					dscTextArea.setText(cancelDesc);
					selectedValue = CANCEL;
				}
				else if (command.equals(LEAVE_REFERENCES_CMD)) {
					dscTextArea.setText(leaveRefDesc);
					selectedValue = LEAVE_REFERENCES;
				}
				else if (command.equals(REMOVE_REFERENCES_CMD)) {
					dscTextArea.setText(removeRefDesc);
					selectedValue = REMOVE_REFERENCES;
				}
			}
		};
		cancelButton.addActionListener(selectionAction);
		group.add(cancelButton);
		
		cancelDesc = "Cancel this request and do not remove the file.";
		
		JRadioButton leaveRefButton = new JRadioButton("Remove OBO file, leave label references");
		leaveRefButton.setActionCommand(LEAVE_REFERENCES_CMD);
		leaveRefButton.addActionListener(selectionAction);
		group.add(leaveRefButton);
		
		StringBuffer sb = new StringBuffer();
		sb.append("Remove the file from the ontology search list, but maintain the existing ");
		sb.append("associations.  The file will remain associated with ");
		sb.append("the hierarchy and will again be available the next time the hierarchy ");
		sb.append("is loaded.");
		leaveRefDesc = sb.toString();
		
		JRadioButton removeRefButton = new JRadioButton("Remove OBO file, remove label references");
		removeRefButton.setActionCommand(REMOVE_REFERENCES_CMD);
		removeRefButton.addActionListener(selectionAction);
		group.add(removeRefButton);
		
		sb = new StringBuffer();
		sb.append("Remove the file from the ontology search list and remove the ");
		sb.append("label associations as well.  THIS OPERATION CANNOT BE UNDONE.");
		removeRefDesc = sb.toString();
		
		// Layout for descriptive labels
		FormLayout descLayout = new FormLayout(
			// Columns
			"10dlu, left:10dlu, left:pref, pref:grow, 10dlu",
			// Rows
			"60dlu, 5dlu, pref, 3dlu, pref, 3dlu, pref, 5dlu, 80dlu, 10dlu"
		);
		msgTextArea = new JTextArea();
		// The text areas take the dialog background so they blend in like labels, and wrap on word
		// boundaries.
		msgTextArea.setBackground(getBackground());
		msgTextArea.setLineWrap(true);
		msgTextArea.setWrapStyleWord(true);
		
		dscTextArea = new JTextArea();
		dscTextArea.setBackground(getBackground());
		dscTextArea.setLineWrap(true);
		dscTextArea.setWrapStyleWord(true);
		
		PanelBuilder descBuilder = new PanelBuilder(descLayout);
		CellConstraints cc = new CellConstraints();
		// The message spans columns 2 to 4 in the 60dlu top row, and the description fills the
		// 80dlu row 9 below the three radio rows.
		descBuilder.add(msgTextArea, cc.xyw(2, 1, 3));
		descBuilder.add(cancelButton, cc.xy(3, 3));
		descBuilder.add(leaveRefButton, cc.xy(3, 5));
		descBuilder.add(removeRefButton, cc.xy(3, 7));
		descBuilder.add(dscTextArea, cc.xyw(2, 9, 3));
		
		okButton = new JButton("Ok");
		okButton.setEnabled(false);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// CANCEL skips all work and only hides the dialog.
				if (selectedValue != OBORemoveDialog.CANCEL) {
					if (selectedValue == OBORemoveDialog.REMOVE_REFERENCES) {
						// References are cleared before the file is removed. A failure on one node
						// is reported and the loop goes on with the rest, and the file is still
						// removed afterwards. The source passed to editNode is this anonymous
						// listener.
						for(GraphNode node : targetNodes) {
							try {
								// 2: drop the node's ontology reference
								nodeModel.editNode(this, node.getID(), 2, null);
							}
							catch(NodeModelException ex) {
								JOptionPane.showMessageDialog(
										Main.getMainFrame(),
										ex.getMessage(),
										"Node Model Error",
										JOptionPane.ERROR_MESSAGE
								);
								
							}
						}
					}
					// Reached for both LEAVE_REFERENCES and REMOVE_REFERENCES.
					try {
						oboModel.removeFile(currentFileName);
					}
					catch(OBOModelException ex) {
						JOptionPane.showMessageDialog(
								Main.getMainFrame(),
								ex.getMessage(),
								"Ontology Error",
								JOptionPane.ERROR_MESSAGE
						);
					}
				}
				setVisible(false);
			}
		});
		
		
		
		JButton helpButton = new JButton("Help");
		// Binds the Help button to a topic ID in the application's help set.
		Main.getHelpBroker().enableHelpOnButton(
				helpButton,
				"tasks.ontology.removing",
				Main.getHelpBroker().getHelpSet()
		);
		
		FormLayout okLayout = new FormLayout(
				"fill:pref, center:40dlu, 5dlu, center:40dlu, fill:pref",
				"2dlu, center:15dlu, 3dlu"
		);
		PanelBuilder okBuilder = new PanelBuilder(okLayout);
		okBuilder.add(okButton, cc.xy(2, 2));
		okBuilder.add(helpButton, cc.xy(4, 2));
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(descBuilder.getPanel(), BorderLayout.NORTH);
		mainPanel.add(okBuilder.getPanel(), BorderLayout.SOUTH);
		getContentPane().add(mainPanel);
	}

	
	/**
	 * Show the dialog for removing an ontology file.
	 * 
	 * @param targetNodes hierarchy nodes associated with the file.
	 * @param oboModel model holding the ontology file.
	 * @param filename ontology file name which is about to be removed.
	 */
	public void setVisible(Vector<GraphNode> targetNodes, OBOModel oboModel, String filename) {
		this.targetNodes = targetNodes;
		this.oboModel = oboModel;
		currentFileName = filename;
		// Placed by Main.getCenterLocaton from the dialog's current size each time it is shown.
		setLocation(Main.getCenterLocaton(getSize()));
		msgTextArea.setText(getMsgText(targetNodes.size(), filename));
		super.setVisible(true);
	}



	/**
	 * For example, 1 gives "One label node in the hierarchy is associated with ...", and 3 gives
	 * "3 existing label nodes ...". StatusBar shows the dialog only for one or more nodes.
	 */
	private String getMsgText(int nodeCount, String filename) {
		StringBuffer pb = new StringBuffer();
		if (nodeCount == 1) {
			pb.append("One label node in the hierarchy is associated ");
		}
		else {
			pb.append(nodeCount);
			pb.append(" existing label nodes in the hierarchy are associated ");
		}
		pb.append("with the ontology file to be deleted (\"");
		pb.append(filename);
		pb.append("\").");
		pb.append("\n\nPlease select a removal option:");
		return pb.toString();
	}
}
