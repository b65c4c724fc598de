/*
 * Bottom panel showing the hierarchy file name with its saved state, the loaded ontology files,
 * and a progress icon for each kind of loading. It listens to the OBO model and rebuilds its whole
 * layout on every data change, with one row per ontology file. Right-clicking an ontology file
 * label opens FileInfoPopup, whose choice comes back to removeOBOFile. That method removes the
 * file directly when no hierarchy node uses its terms; otherwise it shows the shared
 * OBORemoveDialog so the user decides what happens to those nodes.
 */
package net.belvetor.hierarchyEditor.gui.status;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import edu.ucla.loni.map.graph_io.Annotation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.belvetor.hierarchyEditor.GraphNode;
import net.belvetor.hierarchyEditor.NodeModel;
import net.belvetor.hierarchyEditor.ontology.OBOFileInfo;
import net.belvetor.hierarchyEditor.ontology.OBOID;
import net.belvetor.hierarchyEditor.ontology.OBOModel;
import net.belvetor.hierarchyEditor.ontology.OBOModelException;
import net.belvetor.hierarchyEditor.ontology.OBOModelListener;
import net.belvetor.hierarchyEditor.ontology.OBOStanza;
import net.belvetor.hierarchyEditor.ontology.OBOUtil;
import net.belvetor.hierarchyEditor.util.IlfUtil;

/**
 * Panel located at the bottom of the main window.
 * Contains information about the hierarchy file
 * and other data files.
 */
public class StatusBar extends JPanel implements OBOModelListener {

	/**
	 * Kept as fields so their text, colour and icons survive each rebuild of the layout.
	 */
	private JLabel
		hierarchyFileLabel,
		OBOFilesLabel;
	
	private OBOModel oboModel;
	private NodeModel nodeModel;
	private FileInfoPopup fileInfoPopup;
	
	private JLabel
		hierarchyProgressLabel,
		OBOProgressLabel;
	
	private ImageIcon progressIcon;
	
	private OBORemoveDialog removeDialog;
	
	private final static Color
		needSaveColor = new Color(0, 153, 102),
		savedColor = Color.black;
	
	
	public StatusBar(OBOModel oboModel, NodeModel nodeModel) {
		super(new BorderLayout());
		this.oboModel = oboModel;
		this.nodeModel = nodeModel;
		oboModel.addOBOModelListener(this);
		setBorder(BorderFactory.createEmptyBorder());
		fileInfoPopup = new FileInfoPopup(this);
		
		hierarchyFileLabel = new JLabel();
		OBOFilesLabel = new JLabel();
		// Loaded from the classpath; the same icon object is shown by both progress labels.
		URL url = getClass().getResource("/resources/data_progress_blue.gif");
		
		hierarchyProgressLabel = new JLabel();
		OBOProgressLabel = new JLabel();
		progressIcon = new ImageIcon(url);
		
		// The removal dialog is created on first need in removeOBOFile and reused after that.
		removeDialog = null;
		updatePanel();
	}
	
	private JPanel buildPanel() {
		Collection<OBOFileInfo> fileInfoList = oboModel.getFileInfo();

		// Rows are a margin, the hierarchy row, a gap, and the first ontology row.
		String vertLayoutStr = "5dlu, 12dlu, 3dlu, 12dlu";

		// Adds one 12dlu row per file beyond the first, then a bottom margin. For example, 3 files
		// give 5dlu, 12dlu, 3dlu, 12dlu, 12dlu, 12dlu, 3dlu, putting the files in rows 4 to 6.
		// With no files, size()-1 is -1, the loop is skipped and row 4 stays empty.
		for(int i=0; i<fileInfoList.size()-1; i++) {
			vertLayoutStr = new StringBuilder(vertLayoutStr).append(", 12dlu").toString();
		}
		vertLayoutStr = new StringBuilder(vertLayoutStr).append(", 3dlu").toString();
		
		FormLayout layout = new FormLayout(
				"5dlu, 10dlu, 5dlu, left:50dlu, 10dlu, left:pref",
				vertLayoutStr
			);
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		
		builder.add(hierarchyProgressLabel, cc.xy(2, 2));
		builder.add(new JLabel("Hierarchy File"), cc.xy(4, 2));
		builder.add(hierarchyFileLabel, cc.xy(6, 2));
		
		builder.add(OBOProgressLabel, cc.xy(2, 4));
		builder.add(OBOFilesLabel, cc.xy(4, 4));
		
		int i = 0;
	
		// The heading is singular or plural by file count, and null when none are loaded, which
		// showOBOFileInProgress checks.
		if(fileInfoList.size()>0) {
			if(fileInfoList.size()>1) {
				OBOFilesLabel.setText("Ontology Files");
			}
			else {
				OBOFilesLabel.setText("Ontology File");
			}
			for(OBOFileInfo fileInfo:fileInfoList) {
				JLabel label = new JLabel(fileInfo.getFilePath());
				
				// Add popup handler to fileNameLabel.
				label.addMouseListener(new MouseAdapter() {
					public void mousePressed(MouseEvent e) {
						// Only a press with the right button opens the popup; other clicks are
						// ignored.
						if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
							JLabel srcLabel = (JLabel)e.getSource();
							fileInfoPopup.show(srcLabel, e.getPoint(), oboModel);
						}
					}
				});
				label.setToolTipText(OBOUtil.getFileInfoHTML(fileInfo));
				// File i goes in row 4+i, matching the rows added above.
				builder.add(label, cc.xy(6, 4 + i));
				i++;
			}
		}
		else {
			OBOFilesLabel.setText(null);
		}
		
		return builder.getPanel();
	}
	
	private void updatePanel() {
		// The old panel is dropped and a new one built from the model's current file list;
		// updateUI then refreshes the display.
		removeAll();
		add(buildPanel(),BorderLayout.WEST);
		updateUI();
	}
	
	/**
	 * Used to set both the file name and the saved status.
	 * Set the file name color Black if unedited since last
	 * file save, or green if edits have occurred.
	 * 
	 * @param fileName
	 * @param annotList annotations shown as the file name tool tip
	 * @param needSave
	 */
	public void setHierarchyFileName(
			String fileName,
			Collection<Annotation> annotList,
			boolean needSave) {
		hierarchyFileLabel.setText(fileName);
		// With no annotations the tooltip is left as it was, not cleared.
		if (annotList!=null && annotList.size()>0)
			hierarchyFileLabel.setToolTipText(IlfUtil.wrapHTML(annotList));
		
		if (needSave)
			hierarchyFileLabel.setForeground(needSaveColor);
		else
			hierarchyFileLabel.setForeground(savedColor);
	}

	
	/**
	 * Any OBO model change, such as a file being added or removed, rebuilds the whole panel.
	 */
	public void OBODataChanged(Event e) {
		updatePanel();
	}

	
	public void showHierarchyFileInProgress(boolean inProgress) {
		if (inProgress)
			hierarchyProgressLabel.setIcon(progressIcon);
		else
			hierarchyProgressLabel.setIcon(null);
	}
	
	public void showOBOFileInProgress(boolean inProgress) {
		if (inProgress) {
			// With no files loaded the heading is null, so one is set to sit beside the icon. The
			// next rebuild resets it from the real file list.
			if (OBOFilesLabel.getText()==null)
				OBOFilesLabel.setText("Ontology File");
			OBOProgressLabel.setIcon(progressIcon);
		}
		else {
			OBOProgressLabel.setIcon(null);
		}
	}
	
	/**
	 * Executed when user selects Remove OBO File from 
	 * the pop-up window.
	 * 
	 * @param filename
	 */
	public void removeOBOFile(String filename) {
		// Check for hierarchy entries associated with OBO file.
		Vector<GraphNode> targetNodes = new Vector<GraphNode>();
		Collection<GraphNode> nodeList = nodeModel.getNodeList();
		OBOID oboID;
		OBOStanza stanza;
		
		// Collects every node whose ontology term comes from this file. Nodes with no OBOID, or
		// whose term the model can't find, are skipped.
		for(GraphNode node : nodeList) {
			oboID = node.getOBOID();
			if (oboID!=null) {
				stanza = oboModel.getTerm(oboID);
				if (stanza!=null && stanza.getFileName().equals(filename)) {
					targetNodes.add(node);
				}
			}
		}
		
		// If targetNodes size is <= 0, no hierarchy data
		// association exists and we can just purge the data.
		// If targetNodes array is non-empty, we have a more difficult
		// choice.
		int size = targetNodes.size();
		// The user is asked only when nodes use the file; otherwise it is removed at once.
		if (size > 0) {
			if (removeDialog==null) {
				removeDialog = new OBORemoveDialog(nodeModel);
			}
			
			// The dialog is modal, so this returns after the user has chosen and the dialog has
			// done any removal.
			removeDialog.setVisible(targetNodes, oboModel, filename);

		}
		else {
			try {
				// A failure is shown as an error dialog, and the panel keeps its current file
				// rows.
				oboModel.removeFile(filename);
			}
			catch(OBOModelException ex) {
				JOptionPane.showMessageDialog(
						this,
						ex.getMessage(),
						"Ontology File Error",
						JOptionPane.ERROR_MESSAGE
				);
			}
		}

	}

	

	
}
