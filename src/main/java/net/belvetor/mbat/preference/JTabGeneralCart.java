/*
 * Shows the general preferences tab with two folder paths, one for cart files and one for
 * workspace/snapshot files, plus buttons that empty those folders. Both path fields start from the
 * JManagerConfig defaults and cannot be typed into. A "..." button opens a directory chooser, and
 * an approved choice replaces that field's text. Each Clear button reads its field at click time
 * and deletes the plain files directly inside that folder. Callers fetch the final paths with
 * getCartFilePath and getWSFilePath; nothing here writes them back to the configuration.
 */
package net.belvetor.mbat.preference;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JTabGeneralCart extends JPanel
{
	private JTextField m_txtCartFilePath = null;
	private JTextField m_txtWSFilePath = null;
	/**
	 * Used only while building the tab, to read the two default paths; it stays null if
	 * getInstance throws.
	 */
	private JManagerConfig m_config = null;
	
	public JTabGeneralCart()
	{
		try {
			m_config = JManagerConfig.getInstance();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Stacks a 10-pixel spacer, the form and vertical glue from top to bottom, so the form
		// stays at the top and any extra height goes below it.
		this.setLayout( new BoxLayout(this, BoxLayout.PAGE_AXIS) );
		this.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createMatteBorder(5,5, 5,5,Color.gray), 
				" General  "));
		
		JPanel internalPanel = new JPanel();
		// Caps the form's size so the BoxLayout does not stretch it to fill the whole tab.
		internalPanel.setMaximumSize(new Dimension(550, 230));
		internalPanel.setBorder(BorderFactory.createEmptyBorder());
		internalPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		internalPanel.setAlignmentY(JComponent.CENTER_ALIGNMENT);

		// Content goes in the even rows 2 to 10 and in columns 2, 4 and 6 (label, field or button,
		// browse button). The odd rows and columns are fixed gaps, and the first 6dlu row is the
		// top margin.
		FormLayout layout = new FormLayout(
				"18dlu, left:pref, 8dlu, left:pref, 8dlu, left:pref, 10dlu", 								
				"6dlu, center:pref, 3dlu, center:pref, 3dlu, center:pref, 3dlu, center:pref, 3dlu, center:pref");
		internalPanel.setLayout(layout);

		CellConstraints cc = new CellConstraints();
		JideLabel cartLabel = new JideLabel("Save Cart file to: ");
		cartLabel.setPreferredSize(new Dimension(200, 16));		
		internalPanel.add(cartLabel, cc.xy(2, 2));
		
		m_txtCartFilePath = new JTextField();
		// Read-only, so the path can change only through the browse dialog.
		m_txtCartFilePath.setEditable(false);
		m_txtCartFilePath.setSize(240, 16);
		m_txtCartFilePath.setPreferredSize(new Dimension(240, 16));
		m_txtCartFilePath.setMaximumSize(new Dimension(240, 16));
		m_txtCartFilePath.setText(m_config.getDefaultCartFilePath());
		internalPanel.add(m_txtCartFilePath, cc.xy(4, 2));		
		
		JideButton btnBrowser = new JideButton ("...");		 
		btnBrowser.setBorder(BorderFactory.createLineBorder(Color.black));		
		btnBrowser.setSize(16, 16);		
		
		// The listener writes the chosen directory into this exact field, so it must be given a
		// JTextField.
		btnBrowser.addActionListener(new BrowserDialogListener(m_txtCartFilePath, "Select Cart File Destination"));
		btnBrowser.setPreferredSize(new Dimension(16, 16));
		btnBrowser.setMaximumSize(new Dimension(16, 16));
		
		internalPanel.add(btnBrowser, cc.xy(6, 2));
		
		JideLabel wsLabel = new JideLabel("Save Workspace/Snapshot file to: ");
		wsLabel.setPreferredSize(new Dimension(200, 16));		
		internalPanel.add(wsLabel, cc.xy(2, 4));
		
		m_txtWSFilePath = new JTextField();
		m_txtWSFilePath.setEditable(false);
		m_txtWSFilePath.setSize(240, 16);
		m_txtWSFilePath.setPreferredSize(new Dimension(240, 16));
		m_txtWSFilePath.setMaximumSize(new Dimension(240, 16));
		m_txtWSFilePath.setText(m_config.getDefaultWorkspaceSnapshotPath());
		internalPanel.add(m_txtWSFilePath, cc.xy(4, 4));		
		
		JideButton btnWSBrowser = new JideButton ("...");		 
		btnWSBrowser.setBorder(BorderFactory.createLineBorder(Color.black));		
		btnWSBrowser.setSize(16, 16);		
		
		btnWSBrowser.addActionListener(new BrowserDialogListener(m_txtWSFilePath, "Select Workspace/Snapshot File Destination"));
		btnWSBrowser.setPreferredSize(new Dimension(16, 16));
		btnWSBrowser.setMaximumSize(new Dimension(16, 16));
		
		internalPanel.add(btnWSBrowser, cc.xy(6, 4));
		
		
		JideLabel clrCartLabel = new JideLabel("Empty Cart files");
		clrCartLabel.setPreferredSize(new Dimension(200, 16));		
		internalPanel.add(clrCartLabel, cc.xy(2, 6));		
		
		JideButton btnClrCart = new JideButton ("Clear");		 
		btnClrCart.setBorder(BorderFactory.createLineBorder(Color.black));		
		btnClrCart.setSize(50, 16);		
		
		// The text is read at click time, so after a browse the newly chosen folder is the one
		// emptied.
		btnClrCart.addActionListener(new EmptyDirListener(m_txtCartFilePath));
		btnClrCart.setPreferredSize(new Dimension(50, 16));
		btnClrCart.setMaximumSize(new Dimension(50, 16));
		internalPanel.add(btnClrCart, cc.xy(4, 6));
		
		JideLabel clrWSLabel = new JideLabel("Empty work space files");
		clrWSLabel.setPreferredSize(new Dimension(200, 16));		
		internalPanel.add(clrWSLabel, cc.xy(2, 8));		
		
		JideButton btnClrWS = new JideButton ("Clear");		 
		btnClrWS.setBorder(BorderFactory.createLineBorder(Color.black));		
		btnClrWS.setSize(50, 16);		
		
		btnClrWS.addActionListener(new EmptyDirListener(m_txtWSFilePath));
		btnClrWS.setPreferredSize(new Dimension(50, 16));
		btnClrWS.setMaximumSize(new Dimension(50, 16));
		internalPanel.add(btnClrWS, cc.xy(4, 8));
		
		JideLabel clrWSSLabel = new JideLabel("Empty workspace snapshot files");
		clrWSSLabel.setPreferredSize(new Dimension(200, 16));		
		internalPanel.add(clrWSSLabel, cc.xy(2, 10));
		
		JideButton btnClrWSS = new JideButton ("Clear");		 
		btnClrWSS.setBorder(BorderFactory.createLineBorder(Color.black));		
		btnClrWSS.setSize(50, 16);		
		
		// Uses the same field as the workspace Clear button above, so both buttons empty the same
		// folder.
		btnClrWSS.addActionListener(new EmptyDirListener(m_txtWSFilePath));
		btnClrWSS.setPreferredSize(new Dimension(50, 16));
		btnClrWSS.setMaximumSize(new Dimension(50, 16));
		internalPanel.add(btnClrWSS, cc.xy(4, 10));
		
		add(Box.createRigidArea(new Dimension(0,10))); //a spacer
		add(internalPanel);
		add(Box.createVerticalGlue());
		
		setVisible(true);
	}
	
	/**
	 * Returns what the field shows now: either the configured default or the last approved chooser
	 * pick.
	 */
	public String getCartFilePath()
	{
		return m_txtCartFilePath.getText();
	}
	
	public String getWSFilePath()
	{
		return m_txtWSFilePath.getText();
	}

	class BrowserDialogListener implements ActionListener
	{
		String m_title = null;
		/**
		 * Declared as Component but cast to JTextField when a folder is approved, so passing
		 * anything else throws ClassCastException.
		 */
		Component m_componenet = null;
		/**
		 * Set once in the constructor from os.name; it decides which dialog call is used.
		 */
		private boolean m_bImAMacAndBuggy = false;

		@Override
		public void actionPerformed(ActionEvent e) {
			 // Opens in the process's current working directory every time and lets the user pick
			 // a single directory only.
			 JFileChooser fileChooser = new JFileChooser(".");		 
			 fileChooser.setMultiSelectionEnabled(false);
			 fileChooser.setFileHidingEnabled(true);
			 fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);        
			 
			 // On Mac OS X the plain save dialog is shown and m_title is not used; elsewhere
			 // showDialog uses m_title as the approve button text.
			 int retVal = (m_bImAMacAndBuggy ?
	                 fileChooser.showSaveDialog(JTabGeneralCart.this) :
	                 fileChooser.showDialog(JTabGeneralCart.this, m_title));
	         
			 // Cancel or an error return leaves the field unchanged.
			 if (  retVal == JFileChooser.APPROVE_OPTION )
			 {
				File file = fileChooser.getSelectedFile();
				((JTextField)m_componenet).setText(file.getAbsolutePath());
			 }
		}
		
		public BrowserDialogListener(Component componenet, String title)
		{
			m_title = title;
			m_componenet = componenet;
			// For example, "Mac OS X" lowercases to "mac os x" and matches; "Windows 10" does not.
			String sOSName = System.getProperty("os.name").toLowerCase();
	        m_bImAMacAndBuggy = sOSName.startsWith("mac os x");
		}
		
	}

	class EmptyDirListener implements ActionListener
	{
		Component m_componenet = null;
		@Override
		public void actionPerformed(ActionEvent e) {
			String dirName = ((JTextField)m_componenet).getText();
			 // If the path does not exist or names a plain file, the loop is skipped and nothing
			 // is deleted.
			 File file = new File(dirName); 		 
			 // Empties the folder: the files directly in it are deleted.
			 if (file.exists() && file.isDirectory()) {
				// Only regular files are removed. Subfolders and their contents stay in place, and
				// a false return from delete is ignored without notice.
				for (File child : file.listFiles()) {
					if (child.isFile())
						child.delete();
				}
			}
		}
		
		/**
		 * The component must be the JTextField holding the folder path, since actionPerformed
		 * casts it.
		 */
		public EmptyDirListener(Component componenet)
		{
			m_componenet = componenet;
		}
	}
}
