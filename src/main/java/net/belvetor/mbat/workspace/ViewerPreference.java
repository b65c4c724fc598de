/*
 * Edits the map from file extension to viewer plugin display name, shown in a table with Add,
 * Edit, Remove, Restore Defaults and Apply buttons. The constructor loads the map from a
 * serialized file under the plugins home. If that fails, it builds defaults from the plugins of
 * the "WorkspaceViewer" workspace that support loading from file. Edits change the live map, and
 * the first edit after a clean state snapshots it through setIsDirty, so Cancel can put the
 * snapshot back while OK and Apply write the map to disk. The table model reads the map directly,
 * so most changes end with updateTable.
 */
package net.belvetor.mbat.workspace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import net.belvetor.mbat.applicationNEW.mbConfiguration;
import net.belvetor.mbat.pluginmanager.mbManagerPlugin;
import net.belvetor.mbat.preference.JDialogMain;
import net.belvetor.mbat.preference.JManagerConfig;
import net.belvetor.mbat.preference.JPanelPluginWardrobe;
import net.belvetor.mbat.preference.Plugin;
import net.belvetor.mbat.preference.Workspace;
import net.belvetor.mbat.preference.mbPanelPlugin;

import org.java.plugin.registry.Extension;

public class ViewerPreference extends mbPanelPlugin {
	/**
	 * Live associations, keyed by extension; the table model reads this map on every call.
	 */
	private HashMap<String, String> m_hashmapFileAssociations;
	/**
	 * Copy of the live map taken when the panel goes from clean to dirty; Cancel restores it.
	 */
	private HashMap<String, String> m_hashmapFileAssociationsClone;
	private static final String FILEASSOCATIONS_FILENAME = "fa.db";
	private JTable m_table;
	private JPanel m_fileAssociation = new JPanel();
	private JButton m_buttonAdd = new JButton("Add");
	private JButton m_buttonEdit = new JButton("Edit");
	private JButton m_buttonRemove = new JButton("Remove");
	private JButton m_buttonRestore = new JButton("Restore Defaults");
	private JButton m_buttonApply = new JButton("Apply");
	/**
	 * True between the first edit and the next save or cancel.
	 */
	private boolean m_bIsDirty = false;
	private JPanel m_panelExtensions = new JPanel();
	/**
	 * Shared by the Add and Edit dialogs; showDialogExtension replaces the initial text before the
	 * panel is shown.
	 */
	private JTextField m_textfieldExtensions = new JTextField("hello world");
	private JLabel m_labelExtensions = new JLabel("Extension: ");
	private JLabel m_labelPlugins = new JLabel("Plugins: ");
	private JComboBox m_comboboxExtensions;
	/**
	 * Sorted display names of plugins that can load from file; the combo box is built from this
	 * vector.
	 */
	private Vector<String> m_vPluginDisplayNames = new Vector<String>();

	public ViewerPreference() {
		super("Viewer Workspace", "/net/belvetor/common/resources/icons/configuration_64x64.png");

		addOKListener(new OKListener());
		addCancelListener(new CancelListener());

		JPanelPluginWardrobe.addNewPanel(this);

		readFileAssocations();
		// A failed read leaves the map null; resetDefaults then creates it. If the workspace is
		// missing, the map stays empty rather than null.
		if (m_hashmapFileAssociations == null) {
			resetDefaults();
		}

		m_fileAssociation.setBorder(BorderFactory.createTitledBorder("File Associations"));
		m_table = new JTable(new FileAssociationTableModel());
		JScrollPane scrollPane = new JScrollPane(m_table);
		m_table.setFillsViewportHeight(true);

		JPanel panelAssocations = new JPanel();

		GroupLayout gLayout = new GroupLayout(panelAssocations);
		panelAssocations.setLayout(gLayout);
		gLayout.setAutoCreateContainerGaps(true);
		// Gives the three buttons the same width.
		gLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { m_buttonAdd, m_buttonEdit, m_buttonRemove });

		GroupLayout.SequentialGroup hGroup = gLayout.createSequentialGroup();
		hGroup.addComponent(scrollPane).addGroup(
			gLayout.createParallelGroup().addComponent(m_buttonAdd).addComponent(m_buttonEdit).addComponent(m_buttonRemove));
		gLayout.setHorizontalGroup(hGroup);

		GroupLayout.SequentialGroup vGroup = gLayout.createSequentialGroup();
		vGroup.addGroup(gLayout
				.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(scrollPane)
				.addGroup(
					gLayout.createSequentialGroup().addComponent(m_buttonAdd).addComponent(m_buttonEdit).addComponent(m_buttonRemove)));
		gLayout.setVerticalGroup(vGroup);

		JPanel panelRestore = new JPanel();
		panelRestore.setLayout(new FlowLayout(FlowLayout.TRAILING));
		panelRestore.add(m_buttonRestore);
		panelRestore.add(m_buttonApply);

		m_fileAssociation.setLayout(new BoxLayout(m_fileAssociation, BoxLayout.PAGE_AXIS));
		m_fileAssociation.add(panelAssocations);
		m_fileAssociation.add(panelRestore);

		setLayout(new BorderLayout());
		add(m_fileAssociation, BorderLayout.NORTH);

		// ActionListeners
		ActionListenerButton actionListenerButton = new ActionListenerButton();
		m_buttonAdd.addActionListener(actionListenerButton);
		m_buttonApply.addActionListener(actionListenerButton);
		m_buttonEdit.addActionListener(actionListenerButton);
		m_buttonRemove.addActionListener(actionListenerButton);
		m_buttonRestore.addActionListener(actionListenerButton);

		// setup Panel for extensions
		m_textfieldExtensions.setColumns(10);

		GroupLayout groupLayoutExtensions = new GroupLayout(m_panelExtensions);
		m_panelExtensions.setLayout(groupLayoutExtensions);

		// The combo box is built from the vector, so the vector is filled first.
		initPluginDisplayNames();
		m_comboboxExtensions = new JComboBox(m_vPluginDisplayNames);

		groupLayoutExtensions.setAutoCreateContainerGaps(true);

		groupLayoutExtensions
				.setHorizontalGroup(groupLayoutExtensions
						.createSequentialGroup()
						.addGroup(
							groupLayoutExtensions.createParallelGroup().addComponent(m_labelExtensions).addComponent(m_labelPlugins))
						.addGroup(
							groupLayoutExtensions.createParallelGroup().addComponent(m_textfieldExtensions)
									.addComponent(m_comboboxExtensions)));

		groupLayoutExtensions
				.setVerticalGroup(groupLayoutExtensions
						.createSequentialGroup()
						.addGroup(groupLayoutExtensions.createParallelGroup().addComponent(m_labelExtensions).addComponent(m_textfieldExtensions))
						.addGroup(groupLayoutExtensions.createParallelGroup().addComponent(m_labelPlugins).addComponent(m_comboboxExtensions)));
	}

	class OKListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			// The dirty flag is cleared after saving, so the next edit takes a fresh snapshot.
			saveFileAssocations();
			updateTable();
			setIsDirty(false);
			JDialogMain.close();
		}
	}

	class CancelListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			// The map is restored only when there are unsaved edits and a snapshot exists.
			if (m_bIsDirty && m_hashmapFileAssociationsClone != null) {
				m_hashmapFileAssociations = (HashMap<String, String>) m_hashmapFileAssociationsClone.clone();
			}
			updateTable();

			setIsDirty(false);
			JDialogMain.close();
		}
	}

	public String getPluginFileAssocation(String sExtension) {
		// Returns null both when no map exists and when the extension has no association.
		if (m_hashmapFileAssociations == null) {
			return null;
		}

		return m_hashmapFileAssociations.get(sExtension);
	}

	public void setPluginFileAssociation(String sExtension, String sPluginDisplayName) {
		// Does nothing while no map exists.
		if (m_hashmapFileAssociations == null) {
			return;
		}

		m_hashmapFileAssociations.put(sExtension, sPluginDisplayName);
	}

	/**
	 * This function will reset all file associations back to the default values.
	 * 
	 */
	protected void resetDefaults() {
		// The map is cleared in place, not replaced, so the table model keeps reading the same
		// object.
		if (m_hashmapFileAssociations == null) {
			m_hashmapFileAssociations = new HashMap<String, String>();
		}
		m_hashmapFileAssociations.clear();

		try {
			String sWorkspaceID = "WorkspaceViewer";

			Workspace workspace = JManagerConfig.getInstance().getWorkspaceByID(sWorkspaceID);
			if (workspace == null) {
				return;
			}

			// Add plugins
			for (Plugin plugin : workspace.getPlugins()) {
				// Plugins without a registered extension are skipped.
				Extension extension = mbManagerPlugin.getInstance().getExtension(plugin.uniqueID);
				if (extension == null)
					continue;

				if (extension.getParameter("supportsLoadFromFile").valueAsBoolean() == false)
					continue;

				// Each fileExtension parameter becomes its own row: a plugin declaring "a" and "b"
				// adds two rows with the same display name. A later plugin declaring the same
				// extension overwrites the earlier entry.
				Collection<Extension.Parameter> vFileExtensions = extension.getParameters("fileExtension");
				for (Extension.Parameter extensionParameter : vFileExtensions) {
					String sFileExtension = extensionParameter.valueAsString();
					m_hashmapFileAssociations.put(sFileExtension, plugin.displayname);
				}
			}
		} catch (Exception ex) {
			// Any exception ends the loop, and the associations added so far remain.
			ex.printStackTrace();
		}
	}

	/**
	 * Applies the same filter as resetDefaults but collects display names instead of extensions.
	 */
	protected void initPluginDisplayNames() {
		try {
			String sWorkspaceID = "WorkspaceViewer";

			Workspace workspace = JManagerConfig.getInstance().getWorkspaceByID(sWorkspaceID);
			if (workspace == null) {
				return;
			}

			// Add plugins
			for (Plugin plugin : workspace.getPlugins()) {
				Extension extension = mbManagerPlugin.getInstance().getExtension(plugin.uniqueID);
				if (extension == null)
					continue;

				if (extension.getParameter("supportsLoadFromFile").valueAsBoolean() == false)
					continue;

				m_vPluginDisplayNames.add(plugin.displayname);
			}

			// Sorting keeps the combo box order independent of the workspace plugin order.
			Collections.sort(m_vPluginDisplayNames);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads a serialized HashMap from the mbViewer folder under the plugins home.
	 */
	protected void readFileAssocations() {
		// Read fileAssociation file
		String sPath = mbConfiguration.getApplicationPath(mbConfiguration.PATH_TYPES.PLUGINS_HOME) + File.separator + "mbViewer";

		try {
			FileInputStream fis = new FileInputStream(sPath + File.separator + FILEASSOCATIONS_FILENAME);

			ObjectInputStream in = new ObjectInputStream(fis);

			m_hashmapFileAssociations = (HashMap<String, String>) in.readObject();
			in.close();
		} catch (IOException ex) {
			// A null map tells the constructor to build defaults.
			m_hashmapFileAssociations = null;
			ex.printStackTrace();
		} catch (ClassNotFoundException ex) {
			m_hashmapFileAssociations = null;
			ex.printStackTrace();
		}
	}

	/**
	 * Writes the whole map, replacing the file. On failure it shows an error dialog, and the map
	 * stays in memory.
	 */
	protected void saveFileAssocations() {
		// Save fileAssociation file
		String sPath =
				mbConfiguration.getApplicationPath(mbConfiguration.PATH_TYPES.PLUGINS_HOME) + File.separator + "mbViewer"
						+ File.separator + FILEASSOCATIONS_FILENAME;

		try {
			// the viewer client has no workspace that makes the folder
			new File(sPath).getParentFile().mkdirs();
			FileOutputStream fis = new FileOutputStream(sPath);

			ObjectOutputStream out = new ObjectOutputStream(fis);
			out.writeObject(m_hashmapFileAssociations);
			out.close();
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(), "Error writing preferences to file " + sPath,
					"Save Preferences", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}

	}

	/**
	 * Throws when no map exists. The snapshot is taken only on the clean-to-dirty transition, so
	 * it holds the state before the first edit: after adding "x" and then removing "y", Cancel
	 * restores both.
	 */
	public void setIsDirty(boolean bIsDirty) {
		if (m_hashmapFileAssociations == null) {
			throw new RuntimeException("ViewerPreference::setIsDirty(): hashmap is null");
		}
		if (m_bIsDirty == false && bIsDirty == true) {
			// HashMap.clone is a shallow copy.
			m_hashmapFileAssociationsClone = (HashMap<String, String>) m_hashmapFileAssociations.clone();
		}
		m_bIsDirty = bIsDirty;
	}

	/**
	 * Tells the table that all rows may have changed, since the model has no per-row events.
	 */
	public void updateTable() {
		((AbstractTableModel) m_table.getModel()).fireTableDataChanged();
	}

	/**
	 * Presents the map as rows sorted by extension, with the extension in column 0 and the plugin
	 * name in column 1.
	 */
	public class FileAssociationTableModel extends AbstractTableModel {
		public int COLUMN_EXTENSION = 0;
		public int COLUMN_PLUGIN = 1;

		public int getColumnCount() {
			return 2;
		}

		public int getRowCount() {
			if (m_hashmapFileAssociations == null)
				return 0;

			return m_hashmapFileAssociations.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// The keys are sorted on every cell request, so a row index is a position in sorted
			// order. For keys {"txt", "csv"}, row 0 is "csv" and row 1 is "txt".
			Vector<String> vKeys = new Vector<String>(m_hashmapFileAssociations.keySet());
			Collections.sort(vKeys);

			int nRow = 0;
			for (String sKey : vKeys) {
				if (rowIndex == nRow) {
					if (columnIndex == COLUMN_EXTENSION) {
						return sKey;
					}

					// COLUMN_PLUGIN
					return m_hashmapFileAssociations.get(sKey);
				}

				nRow++;
			}

			// A row index past the last key returns null.
			return null;
		}

		@Override
		public Class getColumnClass(int c) {
			// The column class is taken from row 0; with an empty map both columns are taken as
			// the strings they hold.
			return (getRowCount() > 0) ? getValueAt(0, c).getClass() : String.class;
		}
		
		public String getColumnName(int columnIndex) {
			if (columnIndex == COLUMN_EXTENSION) {
				return "File Extension";
			}

			if (columnIndex == COLUMN_PLUGIN) {
				return "Viewer plugin";
			}

			return "";
		}

	}

	/**
	 * One listener serves all five buttons and picks the action by comparing the source with each
	 * button field.
	 */
	public class ActionListenerButton implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source instanceof JButton) {
				JButton button = (JButton) source;

				if (button == m_buttonAdd) {
					boolean bIsValidated = false;
					// Add lets the user type an extension; the loop reopens the dialog until the
					// input is valid or the dialog is not confirmed.
					m_textfieldExtensions.setEditable(true);
					while (!bIsValidated) {
						int nResponse = ViewerPreference.this.showDialogExtension("Add Extension", null, null);
						if (nResponse != JOptionPane.OK_OPTION) {
							break;
						}

						String sText = m_textfieldExtensions.getText();
						// The text is trimmed before use, so " txt " is stored as "txt". Blank
						// input shows a message and reopens the dialog.
						if (sText == null || (sText = sText.trim()).length() == 0) {
							JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(), "Please enter a valid extension.");
							continue;
						}

						if (m_hashmapFileAssociations.get(sText) != null) {
							// Only the No answer keeps the existing association and ends the loop;
							// any other answer goes on to replace it.
							if (JOptionPane.showConfirmDialog(mbWorkspaceBase.getParentFrame(),
								"Replace existing plugin association for file extension '" + sText + "'?", "Replace extension",
								JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null) == JOptionPane.NO_OPTION) {
								bIsValidated = true;
								continue;
							}
						}

						// Marking dirty before put makes the snapshot hold the map as it was
						// before this edit.
						setIsDirty(true);
						m_hashmapFileAssociations.put(sText, (String) m_comboboxExtensions.getSelectedItem());
						bIsValidated = true;
					}
				} else if (button == m_buttonApply) {
					saveFileAssocations();
					setIsDirty(false);
				} else if (button == m_buttonEdit) {
					// No row sorter is set on the table, so the view row is passed to the model as
					// is.
					int nSelectedRow = m_table.getSelectedRow();
					if (nSelectedRow == -1) {
						// no table rows are selected, show msg
						JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(), "Please select an extension to edit.");
						return;
					}

					String sExtension = (String) m_table.getModel().getValueAt(nSelectedRow,
							((FileAssociationTableModel) m_table.getModel()).COLUMN_EXTENSION);
					String sPlugin = (String) m_table.getModel().getValueAt(nSelectedRow,
							((FileAssociationTableModel) m_table.getModel()).COLUMN_PLUGIN);

					boolean bIsValided = false;
					// The extension field is read-only here, so the key stays the same and put
					// only replaces the plugin name.
					m_textfieldExtensions.setEditable(false);
					while (!bIsValided) {
						int nResponse = showDialogExtension("Edit Extension", sExtension, sPlugin);
						if (nResponse != JOptionPane.OK_OPTION) {
							break;
						}

						String sText = m_textfieldExtensions.getText();
						if (sText == null || sText.trim().length() == 0) {
							JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(), "Please enter a valid extension.");
							continue;
						}

						setIsDirty(true);
						// Stores the trimmed extension, so it matches the key written by Add.
						m_hashmapFileAssociations.put(sText.trim(), (String) m_comboboxExtensions.getSelectedItem());
						bIsValided = true;
					}
				} else if (button == m_buttonRemove) {
					int nSelectedRow = m_table.getSelectedRow();
					if (nSelectedRow == -1) {
						// no table rows are selected, show msg
						JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(), "Please select an extension to remove.");
						return;
					}

					String sExtension = (String) m_table.getModel().getValueAt(nSelectedRow,
							((FileAssociationTableModel) m_table.getModel()).COLUMN_EXTENSION);

					int nResponse =
							JOptionPane.showConfirmDialog(mbWorkspaceBase.getParentFrame(), "Remove plugin association for extension "
									+ sExtension + "?", "Remove extension", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
								null);
					// YES_OPTION and OK_OPTION share the value 0, so the Yes answer removes the
					// row.
					if (nResponse == JOptionPane.OK_OPTION) {
						setIsDirty(true);
						m_hashmapFileAssociations.remove(sExtension);
					}
				} else if (button == m_buttonRestore) {
					// Marking dirty before the reset lets Cancel bring back the map from before
					// the restore.
					setIsDirty(true);
					resetDefaults();
				}

				// Runs after every branch that did not return early, including cancelled dialogs.
				updateTable();
			}
		}
	}

	/**
	 * Fills the shared extension panel, shows it in a confirm dialog and returns the chosen
	 * option. A null plugin selects the first name in the combo box.
	 */
	public int showDialogExtension(String sTitle, String sExtension, String sPlugin) {
		m_textfieldExtensions.setText(sExtension);
		if (sPlugin != null) {
			m_comboboxExtensions.setSelectedItem(sPlugin);
		} else {
			m_comboboxExtensions.setSelectedIndex(0);
		}

		return JOptionPane.showConfirmDialog(mbWorkspaceBase.getParentFrame(), m_panelExtensions, sTitle, JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.PLAIN_MESSAGE, null);
	}
}
