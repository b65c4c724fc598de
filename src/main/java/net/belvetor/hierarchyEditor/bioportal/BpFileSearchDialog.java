package net.belvetor.hierarchyEditor.bioportal;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.belvetor.hierarchyEditor.ontology.OBOFileInfo;
import net.belvetor.hierarchyEditor.ontology.OBOModel;
import net.belvetor.hierarchyEditor.util.IlfUtil;

/**
 * A dialog listing OBO files, with each file's annotations
 * shown as a tooltip.
 */
public class BpFileSearchDialog extends JDialog {
	private String msgText;
	private JTextArea msgTextArea;
	private OBOModel oboModel;
	
	/**
	 * Constructor.
	 * @param msg - the message text
	 * @param oboFileList - the OBO files to list
	 * @param oboModel - the OBO model
	 */
	public BpFileSearchDialog (String msg,
							   Collection<OBOFileInfo> oboFileList,
							   OBOModel oboModel) {		
		msgText = msg;
		msgTextArea = new JTextArea ();
		msgTextArea.setText (msgText);
		msgTextArea.setBackground (this.getBackground());
		msgTextArea.setLineWrap(true);
		msgTextArea.setWrapStyleWord(true);
		
		JPanel filePanel = buildFilePanel (oboFileList);
		JPanel mainPanel = new JPanel (new BorderLayout ());
		mainPanel.add (msgTextArea, BorderLayout.CENTER);
		mainPanel.add (filePanel, BorderLayout.SOUTH);
	    getContentPane ().add (mainPanel);	
	    pack ();
	}

	private JPanel buildFilePanel (Collection<OBOFileInfo> fileInfoList) {
		// one row (plus spacing) per file
		StringBuffer vertLayoutStr = new StringBuffer ();
		// Row 1 is a 5dlu top margin. Each file then adds a 15dlu label row and a 2dlu gap, and a
		// 3dlu margin closes the layout. For example, two files give 6 rows.
		vertLayoutStr.append ("5dlu");
		for (int i=0; i<fileInfoList.size(); i++) {
			vertLayoutStr.append (", center:15dlu, 2dlu");
		}
		vertLayoutStr.append (", 3dlu");
		FormLayout layout = new FormLayout ("5dlu, left:50dlu, 5dlu",
				                            vertLayoutStr.toString());
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		
		// Labels start at row 2 and skip the 2dlu gap rows.
		int vertPos = 2;
		for (OBOFileInfo fileInfo : fileInfoList) {
			JLabel label = new JLabel (fileInfo.getBpID());
			label.setToolTipText (
					IlfUtil.wrapHTML (
							fileInfo.getAnnotationList()));		
			builder.add (label, cc.xy(2, vertPos));
			vertPos += 2;
		}
		return builder.getPanel ();
	}
	
	/**
	 * Change the message text.
	 * @param text - the new message text
	 */
	public void setMsgText (String text) {
		// Only the field is changed; msgTextArea is not updated here.
		msgText = text;
	}
}
