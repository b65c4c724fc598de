/*
 * Right-click menu for an ontology file label in the status bar. It offers a Remove file submenu
 * with one entry per file the OBO model currently holds, and choosing an entry hands that name to
 * StatusBar.removeOBOFile.
 */
package net.belvetor.hierarchyEditor.gui.status;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import net.belvetor.hierarchyEditor.ontology.OBOModel;

public class FileInfoPopup extends JPopupMenu {

	private StatusBar statusBar;
	private JMenu removeMenu;
	public FileInfoPopup(StatusBar statusBar) {
		this.statusBar = statusBar;
		setLabel("Remove File");
		removeMenu = new JMenu("Remove file");
		add(removeMenu);
	}
	
	
	public void show(JLabel label, Point p, OBOModel oboModel) {
		// Entries are rebuilt on each show so the list matches the model's current files.
		removeMenu.removeAll();
		
		Collection<String> filenameList = oboModel.getFileNameList();
		JMenuItem menuItem;
		
		for(String filename:filenameList) {
			menuItem = new JMenuItem(filename);
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The file name is read back from the clicked item's text, so the item label
					// is what removeOBOFile receives.
					String fileName = ((JMenuItem)e.getSource()).getText();
					statusBar.removeOBOFile(fileName);
				}
			});
			removeMenu.add(menuItem);
		}
		
		super.show(label, p.x, p.y);
		
	}

}
