package net.belvetor.hierarchyEditor.gui;

import edu.ucla.loni.map.graph_io.Annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.belvetor.hierarchyEditor.GraphNode;
import net.belvetor.hierarchyEditor.HierarchyChangeEvent;
import net.belvetor.hierarchyEditor.HierarchyObserver;
import net.belvetor.hierarchyEditor.Main;
import net.belvetor.hierarchyEditor.NodeEditEvent;
import net.belvetor.hierarchyEditor.NodeEditObserver;
import net.belvetor.hierarchyEditor.NodeModel;
import net.belvetor.hierarchyEditor.NodeModelException;
import net.belvetor.hierarchyEditor.bioportal.BpFileSearchDialog;
import net.belvetor.hierarchyEditor.bioportal.BpUtil;
import net.belvetor.hierarchyEditor.gui.graph.NodeSettingsDialog;
import net.belvetor.hierarchyEditor.gui.graph.ViewPanel;
import net.belvetor.hierarchyEditor.gui.status.StatusBar;
import net.belvetor.hierarchyEditor.io.AtlasFileNameExtensionFilter;
import net.belvetor.hierarchyEditor.io.FileNameGenerator;
import net.belvetor.hierarchyEditor.io.GraphIOEvent;
import net.belvetor.hierarchyEditor.io.GraphIOListener;
import net.belvetor.hierarchyEditor.io.ThreadedGraphReader;
import net.belvetor.hierarchyEditor.io.ThreadedGraphWriter;
import net.belvetor.hierarchyEditor.metadata.MetadataEvent;
import net.belvetor.hierarchyEditor.metadata.MetadataListener;
import net.belvetor.hierarchyEditor.metadata.MetadataModel;
import net.belvetor.hierarchyEditor.metadata.MetadataModelException;
import net.belvetor.hierarchyEditor.ontology.OBOID;
import net.belvetor.hierarchyEditor.ontology.OBOModel;
import net.belvetor.hierarchyEditor.ontology.OBOStanza;
import net.belvetor.hierarchyEditor.ontology.OntologyIOEvent;
import net.belvetor.hierarchyEditor.ontology.OntologyIOListener;
import net.belvetor.hierarchyEditor.ontology.ThreadedOntologyReader;
import net.belvetor.hierarchyEditor.util.IlfUtil;
import net.belvetor.hierarchyEditor.util.Settings;

/**
 * The main menu bar for the Hierarchy Editor.
 */
public class AppMenuBar extends JMenuBar implements NodeEditObserver, HierarchyObserver, MetadataListener {

	private JFileChooser openFileChooser;
	private JFileChooser saveFileChooser;
	private BpFileSearchDialog bpSearchDialog;

	private File currentHierarchyFile;
	private Long lastSaveTime; // millisec.
	private NodeModel nodeModel;
	private MetadataModel metadataModel;
	private OBOModel oboModel;
	private JMenuItem saveMenuItem;
	private JMenuItem saveAsMenuItem;
	private JMenuItem undoMenuItem;
	private JMenuItem bpAutoCreateItem;
	private StatusBar statusBar;
	private JRadioButtonMenuItem stack10MenuItem;
	private JRadioButtonMenuItem stack100MenuItem;
	private JRadioButtonMenuItem stackUnlimitedMenuItem;

	private JMenu m_menuFile;
	private JMenu m_menuEdit;
	private JMenu m_menuSettings;
	private JMenu m_menuHelp;
	private JMenuItem m_menuItemHelp;

	/**
	 * Keep a list of OBO file names that are referenced but not found.
	 */
	private Vector<String> oboFileNotFoundList;

	/**
	 * Constructor.
	 *
	 * @param nodeModel
	 *          The node graph model.
	 * @param metadataModel
	 *          The metadata model.
	 * @param oboModel
	 *          The ontology model.
	 * @param viewPanel
	 *          The view panel.
	 * @param nodeSettingsDialog
	 *          The node display settings dialog.
	 * @param statusBar
	 *          The status bar showing the hierarchy file state.
	 */
	public AppMenuBar(NodeModel nodeModel, MetadataModel metadataModel, OBOModel oboModel, ViewPanel viewPanel, NodeSettingsDialog nodeSettingsDialog,
			StatusBar statusBar) {
		super();
		this.nodeModel = nodeModel;
		nodeModel.addNodeEditObserver(this);
		nodeModel.addHierarchyListener(this);
		this.metadataModel = metadataModel;
		metadataModel.addMetadataListener(this);
		this.oboModel = oboModel;

		openFileChooser = createOpenFileChooser();
		saveFileChooser = createFileChooser();
		saveFileChooser.setAcceptAllFileFilterUsed(false);

		bpSearchDialog = null; // not created until user selects from menu.
		this.statusBar = statusBar;
		oboFileNotFoundList = new Vector<String>();

		JMenu menu;
		JMenuItem item;
		ActionListener listener;

		// ------------------------- File Menu -------------------------

		menu = m_menuFile = new JMenu("File");

		item = new JMenuItem("Open");
		listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {

				openFileChooser.setDialogTitle("Open File");
				int returnVal = openFileChooser.showOpenDialog(Main.getMainFrame());
				if (returnVal != JFileChooser.APPROVE_OPTION)
					return;

				File newFile = openFileChooser.getSelectedFile();

				if (newFile != null) {
					// If the file is OBO type, read the file and return.
					// No need to set current hierarchy file name.
					String ext = IlfUtil.getFilenameExtension(newFile);
					// An OBO file is loaded into the ontology model, and the current hierarchy
					// file, the unsaved-changes check and the chooser's previous selection are
					// left in place.
					if (ext != null && ext.equalsIgnoreCase("obo")) {
						readOntology(newFile);
						openFileChooser.setSelectedFile(currentHierarchyFile);
						return;
					}

					if (nodeModel.isModified() || metadataModel.isModified()) {
						String msg = "Unsaved changes have been made.  Discard changes?";
						int doSave = JOptionPane.showConfirmDialog(Main.getMainFrame(), msg, null, JOptionPane.YES_NO_OPTION);
						if (doSave != JOptionPane.YES_OPTION)
							return;
					}
					// The read is asynchronous; the current file and status bar are switched
					// when the read succeeds.
					readGraph(newFile);
				}
			}
		};
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
		item.addActionListener(listener);
		menu.add(item);

		item = new JMenuItem("New");
		listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (nodeModel.isModified() || metadataModel.isModified()) {
					if (!queryNewWithoutSave()) {
						return;
					}
				}
				// The node model is reset before the undo stack is cleared, so no undo entry from
				// the old model survives the reset.
				nodeModel.setNewModel();
				Main.getUndoHandler().clearEventStack();
				metadataModel.setNewModel();
				setCurrentHierarchyFile(new File(System.getProperty("user.home"), FileNameGenerator.getFileName()), metadataModel.getAnnotList(), false);
				saveMenuItem.setEnabled(false);
				saveAsMenuItem.setEnabled(false);
			}
		};
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
		item.addActionListener(listener);
		menu.add(item);

		saveMenuItem = new JMenuItem("Save", KeyEvent.VK_S);
		listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Until Open or Save As sets a chosen file, currentHierarchyFile is the default
				// file in the home directory, which the New action also restores. lastModified()
				// returns 0 for a missing file, so a default file that was never written never
				// raises the overwrite query.
				if (currentHierarchyFile.lastModified() > lastSaveTime && !queryOverwriteModifiedFile(currentHierarchyFile)) {
					return;
				}
				writeGraph(currentHierarchyFile);
			}
		};
		saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
		saveMenuItem.addActionListener(listener);
		saveMenuItem.setEnabled(false); // enabled only when changes are made.
		menu.add(saveMenuItem);

		saveAsMenuItem = new JMenuItem("Save As");
		listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveFileChooser.setSelectedFile(currentHierarchyFile);
				if (saveFileChooser.showSaveDialog(Main.getMainFrame()) == JFileChooser.APPROVE_OPTION) {

					// saveFileChooser offers only FileNameExtensionFilters.
					FileNameExtensionFilter filter = (FileNameExtensionFilter) saveFileChooser.getFileFilter();
					String[] ext = filter.getExtensions();
					File file = saveFileChooser.getSelectedFile();
					String thisExt = IlfUtil.getFilenameExtension(file);

					// The extension of the selected filter is appended when the typed name lacks
					// it. For example, "brain" with the ilf filter becomes "brain.ilf". The
					// comparison is case-sensitive, so "brain.ILF" becomes "brain.ILF.ilf".
					if (thisExt == null || !thisExt.equals(ext[0])) {
						String pathName = file.getAbsolutePath();
						pathName = pathName + "." + ext[0];
						file = new File(pathName);
					}

					// Query if current hierarchy file was modified
					// since it was last saved or read, but not if the
					// "new" filename is different from the current file.
					if (file.getAbsolutePath().equals(currentHierarchyFile.getAbsolutePath())) {
						// The external-change query applies only when Save As targets the current
						// file. A different target is handled by the plain exists() query below
						// instead.
						if (currentHierarchyFile.lastModified() > lastSaveTime && !queryOverwriteModifiedFile(file)) {
							return;
						}
					}

					if (file.exists() && !queryOverwriteFile(file)) {
						return;
					}
					writeGraph(file);
				}
			}
		};
		saveAsMenuItem.addActionListener(listener);
		menu.add(saveAsMenuItem);

		item = new JMenuItem("Exit");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Main.exit();
			}
		});
		menu.add(item);

		add(menu);

		// ------------------------- Edit Menu -------------------------

		menu = m_menuEdit = new JMenu("Edit");

		undoMenuItem = new JMenuItem("Undo");
		undoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
		undoMenuItem.setEnabled(false);
		undoMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Main.getUndoHandler().undo();
			}
		});
		menu.add(undoMenuItem);

		bpAutoCreateItem = new JMenuItem("Auto Create Hierarchy");
		bpAutoCreateItem.setEnabled(false); // enabled only when a read node references an ontology term
		bpAutoCreateItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// The dialog is created lazily, on first use, and then reused. If fetching the
				// file list fails, the dialog stays null, so the next selection retries.
				if (bpSearchDialog == null) {
					try {
						bpSearchDialog =
								new BpFileSearchDialog("Select Ontology to Load", BpUtil.getBPFileInfoList(null), oboModel);
					} catch (Exception ex) {
						String msg = ex.getClass().getName() + ":  " + ex.getMessage();
						JOptionPane.showMessageDialog(Main.getMainFrame(), msg, "Bioportal Connection Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				bpSearchDialog.setVisible(true);
			}

		});
		menu.add(bpAutoCreateItem);

		add(menu);

		// ------------------------- Settings Menu -------------------------

		menu = m_menuSettings = new JMenu("Settings");

		item = new JMenuItem("Node Display Settings");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				nodeSettingsDialog.setVisible(true);
			}
		});
		menu.add(item);

		// --- sub menu ---

		ActionListener stackSizeListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The stored size is the fallback when the source's text matches none of the three
				// items. Unlimited is stored as -1.
				int selectedSize = Settings.getUndoStackSize();
				String text = ((JMenuItem) e.getSource()).getText();
				if (text.equals(stack10MenuItem.getText())) {
					selectedSize = 10;
				} else if (text.equals(stack100MenuItem.getText())) {
					selectedSize = 100;
				} else if (text.equals(stackUnlimitedMenuItem.getText())) {
					selectedSize = -1;
				}
				Settings.setUndoStackSize(selectedSize);
				Main.getUndoHandler().setMaxSize(selectedSize);
			}
		};

		JMenu stackSizeMenu = new JMenu("Undo Stack Size");
		ButtonGroup stackSizeGroup = new ButtonGroup();
		int currentStackSize = Settings.getUndoStackSize();

		stack10MenuItem = new JRadioButtonMenuItem("10");
		stack10MenuItem.addActionListener(stackSizeListener);
		// A stored size other than 10, 100 or a negative value leaves no radio button selected.
		stack10MenuItem.setSelected(currentStackSize == 10);
		stackSizeGroup.add(stack10MenuItem);
		stackSizeMenu.add(stack10MenuItem);

		stack100MenuItem = new JRadioButtonMenuItem("100");
		stack100MenuItem.addActionListener(stackSizeListener);
		stack100MenuItem.setSelected(currentStackSize == 100);
		stackSizeGroup.add(stack100MenuItem);
		stackSizeMenu.add(stack100MenuItem);

		stackUnlimitedMenuItem = new JRadioButtonMenuItem("Unlimited");
		stackUnlimitedMenuItem.addActionListener(stackSizeListener);
		stackUnlimitedMenuItem.setSelected(currentStackSize < 0);
		stackSizeGroup.add(stackUnlimitedMenuItem);
		stackSizeMenu.add(stackUnlimitedMenuItem);

		menu.add(stackSizeMenu);

		// --- end sub menu ---

		item = new JMenuItem("Restore Default Settings");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// After the preferences are cleared, the radio buttons are re-synced from the
				// default undo stack size. The undo handler's own maximum is not reset here.
				Settings.clearPrefs();
				nodeSettingsDialog.settingsChanged();
				int stackSize = Settings.getUndoStackSize();
				stack10MenuItem.setSelected(stackSize == 10);
				stack100MenuItem.setSelected(stackSize == 100);
				stackUnlimitedMenuItem.setSelected(stackSize < 0);
			}
		});
		menu.add(item);

		add(menu);

		// ------------------------- Help Menu -------------------------
		// Only add if help files were found.

		if (Main.getHelpBroker() != null) {
			menu = m_menuHelp = new JMenu("Help");
			item = m_menuItemHelp = new JMenuItem("Hierarchy Editor");
			item.addActionListener(new CSH.DisplayHelpFromSource(Main.getHelpBroker()));
			item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK));
			menu.add(m_menuItemHelp);
			add(menu);
		}

		// --------------------------------------------------------------

		File defaultFile = new File(System.getProperty("user.home"), FileNameGenerator.getFileName());
		setCurrentHierarchyFile(defaultFile, metadataModel.getAnnotList(), true);
		lastSaveTime = System.currentTimeMillis();
	}

	public JMenu getMenuFile() {
		return m_menuFile;
	}

	public JMenu getMenuEdit() {
		return m_menuEdit;
	}

	public JMenu getMenuSettings() {
		return m_menuSettings;
	}

	public JMenu getMenuHelp() {
		return m_menuHelp;
	}

	public JMenuItem getMenuItemHelp() {
		return m_menuItemHelp;
	}

	private void setCurrentHierarchyFile(File file, Collection<Annotation> annotList, boolean needSave) {
		currentHierarchyFile = file;
		statusBar.setHierarchyFileName(file.getAbsolutePath(), annotList, needSave);
	}

	/**
	 * Set the "save needed" indicator for the hierarchy file name.
	 * Also set the enabled state for the save menu item.
	 *
	 * @param needSave
	 *          if true, the indicator is set to show the save
	 *          is needed; else it's set to show the save is not needed.
	 */
	private void setNeedSave(boolean needSave) {
		setCurrentHierarchyFile(currentHierarchyFile, metadataModel.getAnnotList(), needSave);
		saveMenuItem.setEnabled(needSave);
		// Save As is only ever enabled here. Once enabled, it stays enabled until the New action
		// disables it.
		if (needSave) {
			saveAsMenuItem.setEnabled(true);
		}
	}

	// -------- NodeEditObserver ---------
	@Override
	public void nodeEdited(NodeEditEvent event) {
		// Only edit type 1 marks the hierarchy as needing a save; a selection leaves it.
		if (event.getEditType() == NodeEditEvent.EDIT_FIELD) {
			setNeedSave(true);
		}
		undoMenuItem.setEnabled(Main.getUndoHandler().canUndo());
	}

	// -------- HierarchyObserver ---------
	@Override
	public void hierarchyChanged(HierarchyChangeEvent event) {
		// Hierarchy change types 1 to 4 (add, remove, move, ID change) mark a save as needed, a
		// new model (5) clears the indicator and a display change (6) leaves it.
		if (event.getType() == HierarchyChangeEvent.NEW_MODEL) {
			setNeedSave(false);
		} else if (event.getType() != HierarchyChangeEvent.NODE_DISPLAY_CHANGE) {
			setNeedSave(true);
		}
		undoMenuItem.setEnabled(Main.getUndoHandler().canUndo());
	}

	// -------- MetadataListener ---------
	@Override
	public void metadataChanged(MetadataEvent event) {
		// Metadata event types 5 and 6 leave the save indicator unchanged. Every other metadata
		// event marks a save as needed.
		if (event.getEventType() != MetadataEvent.EVENT_TYPE_SELECT && event.getEventType() != MetadataEvent.EVENT_TYPE_LOAD) {
			setNeedSave(true);
		}
		undoMenuItem.setEnabled(Main.getUndoHandler().canUndo());
	}

	/**
	 * Warn that unsaved changes have been made, and ask if it's okay to proceed
	 * with operation.
	 *
	 * @return If true, proceed with operation; else cancel it.
	 */
	private boolean queryNewWithoutSave() {
		boolean proceed = true;
		String msg = "Changes have been made to " + currentHierarchyFile.getName() + ".  Discard the changes?";
		if (JOptionPane.showConfirmDialog(Main.getMainFrame(), msg, null, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			proceed = false;
		}
		return proceed;
	}

	/**
	 * Inform that the user is attempting to save to a file that was modified
	 * outside this program since the current file was saved or opened, and ask if
	 * it's okay to proceed with operation.
	 *
	 * @param file
	 *          A file in the file system.
	 * @return If true, proceed with operation; else cancel it.
	 */
	private boolean queryOverwriteModifiedFile(File file) {
		boolean proceed = true;
		String msg = "\"" + file.getName() + "\" has changed since it was last read.  Overwrite the modified file?";
		if (JOptionPane.showConfirmDialog(Main.getMainFrame(), msg, null, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			proceed = false;
		}
		return proceed;
	}

	/**
	 * Inform that the save-as file name entered by the user already exists in the
	 * file system, and ask if it's okay to proceed with operation.
	 *
	 * @param file
	 *          A file in the file system.
	 * @return If true, proceed with operation; else cancel it.
	 */
	private boolean queryOverwriteFile(File file) {
		boolean proceed = true;
		String msg = "\"" + file.getName() + "\" exists.  Overwrite?";
		if (JOptionPane.showConfirmDialog(Main.getMainFrame(), msg, null, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			proceed = false;
		}
		return proceed;
	}

	// ----------------------------------------------------------
	// ------------- Ontology File Reading Utilities -------------
	// ----------------------------------------------------------

	/**
	 * Read OBO files whose names may be known without user selection.
	 *
	 * @param fileList
	 *          A list of ontology files to read.
	 */
	private void readOntology(Collection<File> fileList) {
		// This list is cleared on every call, so only names from the most recent read remain.
		oboFileNotFoundList.clear(); // clear from previous search, if any
		ThreadedOntologyReader reader = new ThreadedOntologyReader(fileList, oboModel);
		reader.addOntologyIOListener(ontologyListener);
		new Thread(reader).start();
	}

	/**
	 * Read one OBO file whose name is known without user selection.
	 *
	 * @param file
	 *          An ontology file to read.
	 */
	private void readOntology(File file) {
		Vector<File> fileList = new Vector<File>();
		fileList.add(file);
		readOntology(fileList);
	}

	/**
	 * IO event listener for the OBO file reader.
	 */
	private OntologyIOListener ontologyListener = new OntologyIOListener() {

		@Override
		public void IOStarted(OntologyIOEvent event) {
			statusBar.showOBOFileInProgress(true);
		}

		@Override
		public void IOFileNotFound(OntologyIOEvent event) {
			oboFileNotFoundList.add(event.getFile().getName());
		}

		@Override
		public void IOError(OntologyIOEvent event) {
			String msg = "I/O error reading file \"" + event.getFile() + "\".  " + event.getMessage();
			// A read error hides the progress indicator itself, so IOComplete may not follow.
			JOptionPane.showMessageDialog(Main.getMainFrame(), msg, "Ontology Error", JOptionPane.ERROR_MESSAGE);
			statusBar.showOBOFileInProgress(false);
		}

		@Override
		public void IOComplete(OntologyIOEvent event) {
			statusBar.showOBOFileInProgress(false);
			oboFileNotFoundList.size();
		}
	};

	// ----------------------------------------------------------
	// ------------- Hierarchy File Reading Utilities -------------
	// ----------------------------------------------------------

	/**
	 * Read a graph from a selected file.
	 */
	private void readGraph(File file) {
		ThreadedGraphReader reader = new ThreadedGraphReader(file);
		reader.addGraphIOListener(readerListener);
		new Thread(reader).start();
	}

	/**
	 * Hierarchy file read IO event listener.
	 */
	private GraphIOListener readerListener = new GraphIOListener() {
		@Override
		public void IOStarted(GraphIOEvent event) {
			statusBar.showHierarchyFileInProgress(true);
		}

		@Override
		public void IOComplete(GraphIOEvent event) {
			if (!event.isSuccess()) {
				String msg = "Unable to read file \"" + event.getFile().getName() + "\": " + event.getMsg();
				JOptionPane.showMessageDialog(Main.getMainFrame(), msg, "File Read Error", JOptionPane.ERROR_MESSAGE);
				statusBar.showHierarchyFileInProgress(false);
				return;
			}

			setCurrentHierarchyFile(event.getFile(), metadataModel.getAnnotList(), false);

			// Load any ontology files before setting the node list
			// because the nodes may reference the term stanzas.
			Collection<String> ontFileNames = event.getOntologyFileNames();
			if (ontFileNames != null && ontFileNames.size() > 0) {
				String hierarchyFileName = event.getFile().getName();
				// The query to keep or clear the current ontology data runs before any new
				// ontology reads begin, so clearing cannot discard terms from this file's
				// references.
				checkClearOntology(hierarchyFileName);
				for (String ontFileName : ontFileNames) {
					// Each referenced ontology name is resolved against the hierarchy file's
					// directory. Each read also clears oboFileNotFoundList, so only the names from
					// the last read that finishes are kept.
					readOntology(new File(event.getFile().getParent(), ontFileName));
				}
			}

			Collection<Annotation> annotList = event.getAnnotationList();
			if (annotList != null) {
				try {
					metadataModel.setMetadata(annotList);
				} catch (MetadataModelException ex) {
					// A metadata failure is reported but does not stop the load. The nodes are
					// still set below.
					statusBar.showHierarchyFileInProgress(false);
					JOptionPane.showMessageDialog(Main.getMainFrame(), ex.getMessage(), "Metadata Error", JOptionPane.ERROR_MESSAGE);
				}
			}

			Collection<GraphNode> nodeList = event.getNodeList();
			try {
				nodeModel.setNewModel(nodeList);
				Main.getUndoHandler().clearEventStack();
			} catch (NodeModelException ex) {
				JOptionPane.showMessageDialog(Main.getMainFrame(), ex.getMessage(), "Hierarchy Error", JOptionPane.ERROR_MESSAGE);
			}

			// Enable/disable auto create hierarchy menu item, depending
			// on whether at least one node references an ontology term.
			bpAutoCreateItem.setEnabled(false);
			// If setNewModel threw, this loop still runs over the new nodeList even though the
			// model rejected it. The item is enabled when any node carries an OBO ID.
			for (GraphNode node : nodeList) {
				if (node.getOBOID() != null) {
					bpAutoCreateItem.setEnabled(true);
					break;
				}
			}
			statusBar.showHierarchyFileInProgress(false);

		}
	};

	// ----------------------------------------------------------
	// ------------- Hierarchy File Writing Utilities -------------
	// ----------------------------------------------------------

	/**
	 * Write the graph to a file.
	 *
	 * @param file
	 *          The file in which to write the graph.
	 */
	private void writeGraph(File file) {

		// Build the list of any ontology file names
		HashSet<String> oboFilenameList = new HashSet<String>();
		Collection<GraphNode> nodeList = nodeModel.getNodeList();
		for (GraphNode node : nodeList) {
			OBOID oboID = node.getOBOID();
			if (oboID != null) {
				OBOStanza stanza = oboModel.getTerm(oboID);
				if (stanza != null) {
					oboFilenameList.add(stanza.getFileName());
				}
			}
		}
		// The writer receives null rather than an empty set when no node's term resolves to a
		// loaded stanza.
		if (oboFilenameList.size() == 0) {
			oboFilenameList = null; // indicate that no ontology files are referenced
		}

		try {
			if (checkFileType(file)) {
				ThreadedGraphWriter writer =
						new ThreadedGraphWriter(nodeModel.getNodeList(), metadataModel.getAnnotList(), oboFilenameList, file);
				writer.addGraphIOListener(writerListener);
				new Thread(writer).start();
				// The save indicator is cleared and lastSaveTime is stamped when the writer thread
				// starts, not when it finishes. The writerListener confirms success or reports
				// failure later.
				setNeedSave(false);
				// This stamp is taken after the writer thread starts, so the file's own
				// lastModified can end up later than it. The next Save may then ask about an
				// external change that this program itself made.
				lastSaveTime = System.currentTimeMillis();
			}
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "File Write Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Hierarchy file write IO event listener. Handle writes that are complete or
	 * produced an error.
	 */
	private GraphIOListener writerListener = new GraphIOListener() {
		@Override
		public void IOStarted(GraphIOEvent event) {
			statusBar.showHierarchyFileInProgress(true);
		}

		@Override
		public void IOComplete(GraphIOEvent event) {
			statusBar.showHierarchyFileInProgress(false);
			if (event.isSuccess()) {
				setCurrentHierarchyFile(event.getFile(), metadataModel.getAnnotList(), false);
				nodeModel.setModified(false);
				setNeedSave(false);
			} else {
				String msg = "Error writing to " + event.getFile().getName() + ":  " + event.getMsg();
				JOptionPane.showMessageDialog(Main.getMainFrame(), msg, "File error", JOptionPane.ERROR_MESSAGE);
				setNeedSave(true);
			}
		}
	};

	// ---------------------------------------
	// ---------------------------------------

	private JFileChooser createOpenFileChooser() {
		JFileChooser fileChooser = new JFileChooser();

		// Ontology file type
		String label = "Ontology File (obo)";
		FileNameExtensionFilter filter = new FileNameExtensionFilter(label, "obo");
		fileChooser.addChoosableFileFilter(filter);

		// Amira Flat file type
		label = "Amira Flat File (atlas.xml)";
		AtlasFileNameExtensionFilter amiraXMLFilter = new AtlasFileNameExtensionFilter(label, "atlas.xml");
		fileChooser.addChoosableFileFilter(amiraXMLFilter);

		// Amira Mesh file type
		label = "Amira Mesh File (am)";
		AtlasFileNameExtensionFilter amiraMeshFilter = new AtlasFileNameExtensionFilter(label, "am");
		fileChooser.addChoosableFileFilter(amiraMeshFilter);

		// The open chooser adds the obo, atlas.xml and am filters to the shared lbl, bgx and ilf
		// filters. The save chooser offers only the shared three.
		return createFileChooser(fileChooser);
	}

	private JFileChooser createFileChooser() {
		return createFileChooser(new JFileChooser());
	}

	private JFileChooser createFileChooser(JFileChooser fileChooser) {
		// Flat file type
		String label = "Flat File (lbl)";
		FileNameExtensionFilter filter = new FileNameExtensionFilter(label, "lbl");
		fileChooser.addChoosableFileFilter(filter);

		// BrainGraph file type
		label = "BrainGraph File (bgx)";
		filter = new FileNameExtensionFilter(label, "bgx");
		fileChooser.addChoosableFileFilter(filter);

		// Hierarchy file type
		label = "Hierarchy File (ilf)";
		filter = new FileNameExtensionFilter(label, "ilf");
		fileChooser.addChoosableFileFilter(filter);

		return fileChooser;
	}

	// ----------------------------------------------------------
	// -------------------- Utility Methods ---------------------
	// ----------------------------------------------------------

	/**
	 * The recently read hierarchy file has references to ontology term files. If
	 * there are already ontology terms in the current ontology model, ask whether
	 * to keep them or discard them.
	 *
	 * @param hierarchyFileName
	 *          The name of the hierarchy file just read.
	 */
	private void checkClearOntology(String hierarchyFileName) {
		Collection<String> fileList = oboModel.getFileNameList();
		if (fileList != null && fileList.size() > 0) {
			String msg = "The hierarchy file \"" + hierarchyFileName + "\" contains " + "new ontology file references.\n"
					+ "Keep the previous ontology data?";
			int response = JOptionPane.showConfirmDialog(Main.getMainFrame(), msg, "Ontology Data", JOptionPane.YES_NO_OPTION);
			// Only a YES answer keeps the earlier ontology data. OK_OPTION has the same value as
			// YES_OPTION. NO, or closing the dialog, clears the model.
			if (response != JOptionPane.OK_OPTION) {
				oboModel.clearModel();
			}
		}
	}

	/**
	 * Determine if file format does not provide data available in the current
	 * model, and if so, query user to decide whether to proceed with save.
	 *
	 * @param file
	 *          The file to save.
	 * @return true if format supports current data or the user wants to write the
	 *         file even though the data in the current model will not be saved;
	 *         else false.
	 */
	private boolean checkFileType(File file) {
		boolean containsDesc = false;
		boolean containsOBOID = false;

		Collection<GraphNode> nodeList = nodeModel.getNodeList();
		for (GraphNode node : nodeList) {
			if (node.getDescription() != null)
				containsDesc = true;
			if (node.getOBOID() != null)
				containsOBOID = true;
		}

		String ext = IlfUtil.getFilenameExtension(file);
		boolean showMessage = false; // indicate if any message should be displayed
		// The bgx and lbl formats lose descriptions and OBO IDs, and lbl also loses hierarchy. The
		// match is case-insensitive. All other extensions, and names with no extension, save
		// without a prompt.
		if (ext != null && (ext.equalsIgnoreCase("bgx") || ext.equalsIgnoreCase("lbl"))) {
			String msg = "The " + ext + " format does not provide ";
			// The message is built in parts. With both fields present it reads "The bgx format
			// does not provide a "description" or an ontology ID field."
			if (containsDesc || containsOBOID) {
				if (containsDesc) {
					msg += "a \"description\" ";
					if (containsOBOID) {
						// both description & OBO ID
						msg += "or ";
					}
					showMessage = true;
				}
				if (containsOBOID) {
					msg += "an ontology ID ";
					showMessage = true;
				}
				msg += "field.\n";
			}

			if (ext.equalsIgnoreCase("lbl") && !nodeModel.isFlat()) {
				// .lbl format also does not support hierarchies.
				if (showMessage) {
					msg += "In addition, the ";
				} else {
					// The text built earlier is discarded when no field warning was added, so the
					// message starts fresh.
					msg = "The ";
				}
				showMessage = true;
				msg += ext + " format does not support hierarchies.\n";

			}
			// This line is appended even when there is nothing to warn about, but it is shown only
			// when showMessage is true.
			msg += "This information will not be saved.";
			if (showMessage) {
				// A message was created by the above sequence of tests.
				int response = JOptionPane.showConfirmDialog(Main.getMainFrame(), msg, "Warnging", JOptionPane.OK_CANCEL_OPTION);
				if (response == JOptionPane.OK_OPTION) {
					return true;
				}
				return false;
			}
		}
		// Other formats save all the data.
		return true;
	}

}
