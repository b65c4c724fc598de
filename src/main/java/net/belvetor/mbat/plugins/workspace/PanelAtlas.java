/*
 * Swing editor panel for one mbAtlas: a vertical split pane stacks a metadata form (creator, date,
 * credit), a volume list, a label-hierarchy list and a single coordinate transformation, each list
 * with Add, Edit and Remove buttons. Add and Edit show a dialog panel that is built lazily and
 * reused across calls, and read its text fields back after it closes; the volume and label
 * handlers reopen it until the input validates or the user cancels. Each finished action changes
 * the shared m_mbAtlas, sets the dirty flag, refreshes that list's table model and calls
 * reconcileGUI. The three table models hold no data and read m_mbAtlas on every call. reconcileGUI
 * enables buttons from the atlas contents and fires an mbAtlasEvent carrying the dirty flag, while
 * metadata typed into the form reaches the atlas only through updateAtlasMetaData.
 */
package net.belvetor.mbat.plugins.workspace;

import com.jidesoft.swing.JideSplitPane;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import net.belvetor.mbat.graphViewer.mbAtlas;
import net.belvetor.mbat.graphViewer.mbAtlasEvent;
import net.belvetor.mbat.workspace.mbWorkspaceBase;

/**
 * Atlas editor panel. Contains atlas metadata and volume/label/transform lists.
 */
public class PanelAtlas extends JPanel
{
	/**
	 * Column count for the three metadata text fields; the dialog fields use their own widths of
	 * 35 or 5 columns.
	 */
	public static final int TEXTFIELDCOLUMNS = 40;
	/**
	 * Fixed pixel width, used as minimum, preferred and maximum, of the left label column in every
	 * pane, so the labels of the four stacked panes line up in one column.
	 */
	public static final int INDENTWIDTH = 100;

	// panes
	private JPanel m_panelAtlas;
	private JPanel m_panelVolume;
	private JPanel m_panelLabels;
	private JPanel m_panelCoordinateTransformation;
	// atlas meta-data
	private JLabel m_panelAtlasLabelCreator;
	/**
	 * The metadata fields are filled from the atlas only in the constructor and copied back only
	 * by updateAtlasMetaData.
	 */
	private JTextField m_panelAtlasTextFieldCreator;
	private JLabel m_panelAtlasLabelDate;
	private JTextField m_panelAtlasTextFieldDate;
	private JLabel m_panelAtlasLabelCredit;
	private JTextField m_panelAtlasTextFieldCredit;
	// volume stuff
	private JLabel m_panelVolumeLabel;
	private JButton m_panelVolumeButtonAdd;
	private JButton m_panelVolumeButtonEdit;
	private JButton m_panelVolumeButtonRemove;
	private JScrollPane m_panelVolumeScrollPane;
	/**
	 * Rows map one-to-one, by index, to m_mbAtlas.getVolumeSrc(); no row sorter is installed, so
	 * the selected row index is used directly as a list index by Edit and Remove.
	 */
	private JTable m_panelVolumeTable;
	// dialog
	private JPanel m_panelVolumeEdit;
	private JLabel m_panelVolumeEditLabelSource;
	/**
	 * Also the return channel of the volume dialog: the listener reads this field's text after
	 * showDialogVolume returns.
	 */
	private JTextField m_panelVolumeEditTextFieldSource;
	private JButton m_panelVolumeEditButtonBrowse;
	// label stuff
	private JLabel m_panelLabelsLabel;
	private JButton m_panelLabelButtonAdd;
	private JButton m_panelLabelButtonEdit;
	private JButton m_panelLabelButtonRemove;
	private JScrollPane m_panelLabelScrollPane;
	/**
	 * Rows map by index to m_mbAtlas.getLabelHierarchies(), the same index Edit and Remove pass to
	 * the atlas.
	 */
	private JTable m_panelLabelTable;
	// dialog
	private JPanel m_panelLabelEdit;
	private JLabel m_panelLabelEditLabelName;
	private JTextField m_panelLabelEditTextFieldName;
	private JLabel m_panelLabelEditLabelAlpha;
	private JTextField m_panelLabelEditTextFieldAlpha;
	private JLabel m_panelLabelEditLabelSource;
	/**
	 * Holds the hierarchy file path (labelled "Hierarchy:"), which the handlers pass to
	 * setHierarchySrc; the label-volume field below feeds setLabelSrc.
	 */
	private JTextField m_panelLabelEditTextFieldSource;
	private JButton m_panelLabelEditButtonSource;
	private JLabel m_panelLabelEditLabelVolumeSource;
	private JTextField m_panelLabelEditTextFieldVolumeSource;
	private JButton m_panelLabelEditButtonVolumeSource;
	// transform stuff
	private JLabel m_panelXformLabel;
	private JButton m_panelXformButtonAdd;
	private JButton m_panelXformButtonEdit;
	private JButton m_panelXformButtonRemove;
	private JScrollPane m_panelXformScrollPane;
	private JTable m_panelXformTable;
	// dialog
	private JPanel m_panelXformEdit;
	private JLabel m_panelXformEditLabelName;
	private JTextField m_panelXformEditTextFieldName;
	private JLabel m_panelXformEditLabelX;
	private JLabel m_panelXformEditLabelY;
	private JLabel m_panelXformEditLabelZ;
	/**
	 * Four fields per array, indices 0 to 3, created in showDialogXform; entry i of the X, Y and Z
	 * arrays matches column x(i+1) of the transform table.
	 */
	private JTextField[] m_panelXformEditTextFieldX;
	private JTextField[] m_panelXformEditTextFieldY;
	private JTextField[] m_panelXformEditTextFieldZ;
	// misc
	private JFileChooser m_fileChooser; // file browser
	/**
	 * Used by the browse buttons built inside the dialog methods, so the icons must be loaded
	 * before any dialog is first shown; the constructor loads them before any button listener can
	 * fire.
	 */
	private ImageIcon m_iconFile;
	private ImageIcon m_iconFileRollover;
	
	// actual mbAtlas we're editing
	private mbAtlas m_mbAtlas;
	
	/** used to determine if mbAtlas needs saving or not */
	private boolean m_bIsDirty = false;

    /**
     * Delegates with null, so the panel edits a freshly created mbAtlas.
     */
    public PanelAtlas()
    {
    	this(null);
    }
    
    /**
     * if atlas is null, create a new one.
     */
    public PanelAtlas(mbAtlas atlas)
    {
    	// set panel
    	this.setLayout(new FlowLayout(FlowLayout.LEADING));
        // draw area holds all panels
    	JideSplitPane splitPane = new JideSplitPane(JideSplitPane.VERTICAL_SPLIT);
        // The split pane is wrapped in a scroll pane so the four stacked panes stay reachable when
        // the panel is shorter than their combined height.
        JScrollPane scrollPane = new JScrollPane(splitPane);
        //
        // Atlas details
        //
    	m_panelAtlas = new JPanel();
    	// createPanelAtlas lays out into the m_panelAtlas field rather than its argument, so the
    	// field must be assigned before this call.
    	this.createPanelAtlas(m_panelAtlas);      
        //
        // Volume Details
        //
    	m_panelVolume = new JPanel();
        this.createPanelVolumes(m_panelVolume);
        //
        // Labels Details
        //
        m_panelLabels = new JPanel();
        this.createPanelLabels(m_panelLabels);
        //
        // Coordinate Transformation Details
        //
        m_panelCoordinateTransformation = new JPanel();
        this.createPanelCoordinateTransformation(m_panelCoordinateTransformation);
        //
        // Build GUI
        //        
        splitPane.addPane(m_panelAtlas);
        splitPane.addPane(m_panelVolume);
        splitPane.addPane(m_panelLabels);
        splitPane.addPane(m_panelCoordinateTransformation);
        // Replaces the FlowLayout set at the top; a page-axis BoxLayout holding the single scroll
        // pane lets it grow with the panel.
        this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        this.add(scrollPane);
        // meta-data
        if(atlas != null)
        {
         	// Only an existing atlas pre-fills the metadata fields; a new atlas leaves them empty.
         	m_panelAtlasTextFieldCreator.setText(atlas.getCreator());
        	m_panelAtlasTextFieldDate.setText(atlas.getDate());
        	m_panelAtlasTextFieldCredit.setText(atlas.getCredit());
        }
        else // new
        {
        	// A new atlas replaces the null argument so m_mbAtlas is set after construction, which
        	// reconcileGUI and the table models' getValueAt rely on, as neither checks it for
        	// null.
        	atlas = new mbAtlas();
        }
        // Assigned after the tables exist; until now their getRowCount returned 0 because
        // m_mbAtlas was still null. The reconcileGUI call that follows needs this atlas and all
        // buttons in place, and fires the first atlas event.
        this.setMBAtlas(atlas);
        // load icons
        m_iconFile = new ImageIcon(this.getClass().getResource("/net/belvetor/common/resources/icons/folder_blue_open_20x20.png"));
        m_iconFileRollover = new ImageIcon(this.getClass().getResource("/net/belvetor/common/resources/icons/folder_blue_open_rollover_20x20.png"));
        // done; finally configure add/edit/remove gui
        this.reconcileGUI();
    }
    
	/**
	 * Releases the atlas and drops the pane references; afterwards m_mbAtlas is null, so
	 * reconcileGUI, updateAtlasMetaData and the table models must not run on this panel again.
	 */
	public void dispose()
	{
		m_mbAtlas.dispose();
		m_mbAtlas = null;
		
		m_panelAtlas = null;
		m_panelLabels = null;
		m_panelVolume = null;
		m_panelCoordinateTransformation = null;
	}
    
    /**
     * Set true by the add, edit and remove paths; nothing in this class sets it back to false.
     */
    public void setIsDirty(boolean bIsDirty) { m_bIsDirty = bIsDirty; }
    /**
     * Read by reconcileGUI, which passes the value on in every mbAtlasEvent it fires.
     */
    public boolean getIsDirty() { return m_bIsDirty; }
    
    /**
     * Only swaps the reference: tables are not refreshed, buttons not reconciled and metadata
     * fields not reloaded, so those steps are needed separately for a replaced atlas to show.
     */
    public void setMBAtlas(mbAtlas atlas) { m_mbAtlas = atlas; }
    public mbAtlas getMBAtlas(){ return m_mbAtlas; }
    
    /**
     * Copies the three metadata fields into the atlas as typed, untrimmed; this does not touch the
     * dirty flag, so metadata edits alone never mark the atlas modified.
     */
    public void updateAtlasMetaData()
    {
     	m_mbAtlas.setCreator(m_panelAtlasTextFieldCreator.getText());
    	m_mbAtlas.setDate(m_panelAtlasTextFieldDate.getText());
    	m_mbAtlas.setCredit(m_panelAtlasTextFieldCredit.getText());
    }
    
    /////////////////////////////////////////////////////////////////////////////
    //
    // atlas details
    //
    /////////////////////////////////////////////////////////////////////////////
    
    protected void createPanelAtlas(JPanel panelAtlas)
    {
   		// widget creation
    	m_panelAtlasLabelCreator = new JLabel("Creator: ");
    	// Each label gets a fixed INDENTWIDTH in the horizontal group below, and the text fields
    	// take the remaining width.
    	m_panelAtlasTextFieldCreator = new JTextField(PanelAtlas.TEXTFIELDCOLUMNS);
        m_panelAtlasLabelDate = new JLabel("Date: ");
    	m_panelAtlasTextFieldDate = new JTextField(PanelAtlas.TEXTFIELDCOLUMNS);
        m_panelAtlasLabelCredit = new JLabel("Credit: ");
    	m_panelAtlasTextFieldCredit = new JTextField(PanelAtlas.TEXTFIELDCOLUMNS);
    	// locate everything
        GroupLayout groupLayout = new GroupLayout(m_panelAtlas);
    	// The layout is built on m_panelAtlas, not on the panelAtlas argument; when called from
    	// the constructor both refer to the same panel.
    	m_panelAtlas.setLayout(groupLayout);
        groupLayout.setAutoCreateContainerGaps(true);
        // Two columns: labels pinned to INDENTWIDTH for minimum, preferred and maximum, then the
        // text fields, which may stretch horizontally.
        groupLayout.setHorizontalGroup(
        		groupLayout.createSequentialGroup()
        		.addGroup(
        				groupLayout.createParallelGroup()
        				.addComponent(m_panelAtlasLabelCreator, PanelAtlas.INDENTWIDTH, PanelAtlas.INDENTWIDTH, PanelAtlas.INDENTWIDTH)
        				.addComponent(m_panelAtlasLabelDate, PanelAtlas.INDENTWIDTH, PanelAtlas.INDENTWIDTH, PanelAtlas.INDENTWIDTH)
        				.addComponent(m_panelAtlasLabelCredit, PanelAtlas.INDENTWIDTH, PanelAtlas.INDENTWIDTH, PanelAtlas.INDENTWIDTH)
        				)
        		.addGroup(
        				groupLayout.createParallelGroup()
        				.addComponent(m_panelAtlasTextFieldCreator)
        				.addComponent(m_panelAtlasTextFieldDate)
        				.addComponent(m_panelAtlasTextFieldCredit)
        				)
        		);
        // Each row pairs a label with its field; the fields are held at preferred height so they
        // do not grow vertically when the pane does.
        groupLayout.setVerticalGroup(
                groupLayout.createSequentialGroup()
                .addGroup(
                		groupLayout.createParallelGroup()
                		.addComponent(m_panelAtlasLabelCreator)
                		.addComponent(m_panelAtlasTextFieldCreator, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                		)
                .addGroup(
                		groupLayout.createParallelGroup() 
                		.addComponent(m_panelAtlasLabelDate)
                		.addComponent(m_panelAtlasTextFieldDate, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                		)
                .addGroup(
                		groupLayout.createParallelGroup() 
                		.addComponent(m_panelAtlasLabelCredit)
                		.addComponent(m_panelAtlasTextFieldCredit, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                		)
                );
    }
    
    /////////////////////////////////////////////////////////////////////////////
    //
    // volume details
    //
    /////////////////////////////////////////////////////////////////////////////
    
    protected void createPanelVolumes(JPanel panelVolumes)
    {
   		// widget creation
    	m_panelVolumeLabel = new JLabel("Volume(s): ");
        // One listener serves all three buttons and tells them apart by comparing the event source
        // with the button fields.
        ActionListenerVolumesButton actionListenerVolumeButton = new ActionListenerVolumesButton();
        m_panelVolumeButtonAdd = new JButton("Add");
        m_panelVolumeButtonAdd.addActionListener(actionListenerVolumeButton);
        m_panelVolumeButtonEdit = new JButton("Edit");
        m_panelVolumeButtonEdit.addActionListener(actionListenerVolumeButton);
        m_panelVolumeButtonRemove = new JButton("Remove");
        m_panelVolumeButtonRemove.addActionListener(actionListenerVolumeButton);
    	// The model keeps no rows of its own; every call reads m_mbAtlas.
    	m_panelVolumeTable = new JTable(new VolumeTableModel());
        m_panelVolumeScrollPane = new JScrollPane(m_panelVolumeTable);
        m_panelVolumeTable.setFillsViewportHeight(true);
        // locate everything
        GroupLayout groupLayout = new GroupLayout(panelVolumes);
    	panelVolumes.setLayout(groupLayout);
        groupLayout.setAutoCreateContainerGaps(true);
        groupLayout.setAutoCreateGaps(true);
        // linkSize gives Add, Edit and Remove one common width, that of the widest button.
        groupLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{m_panelVolumeButtonAdd, m_panelVolumeButtonEdit, m_panelVolumeButtonRemove});
		GroupLayout.SequentialGroup hGroup = groupLayout.createSequentialGroup();
        hGroup
        .addComponent(m_panelVolumeLabel, PanelAtlas.INDENTWIDTH, PanelAtlas.INDENTWIDTH, PanelAtlas.INDENTWIDTH)
        .addComponent(m_panelVolumeScrollPane)
        .addGroup(
        		groupLayout.createParallelGroup()
        		.addComponent(m_panelVolumeButtonAdd)
        		.addComponent(m_panelVolumeButtonEdit)
        		.addComponent(m_panelVolumeButtonRemove)
        		);
        groupLayout.setHorizontalGroup(hGroup);
        // Vertically the label, the table and the button column sit side by side in one baseline
        // group; the scroll pane has minimum 20, preferred 100 and maximum Short.MAX_VALUE pixels,
        // so it is what stretches.
        GroupLayout.SequentialGroup vGroup = groupLayout.createSequentialGroup();
        vGroup
        .addGroup(
        		groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
        		.addComponent(m_panelVolumeScrollPane, 20, 100, Short.MAX_VALUE)
        		.addComponent(m_panelVolumeLabel)
        		.addGroup(
        				groupLayout.createSequentialGroup()
        				.addComponent(m_panelVolumeButtonAdd)
        				.addComponent(m_panelVolumeButtonEdit)
        				.addComponent(m_panelVolumeButtonRemove)
        				)        		
        		);
        groupLayout.setVerticalGroup(vGroup);
    }
    
    /**
     * handle add/edit/remove buttons for volumes 
     */
    public class ActionListenerVolumesButton implements ActionListener
    {
    	/**
    	 * Add and Edit loop on the volume dialog until the input passes or the user cancels, and
    	 * Remove asks for confirmation. Each finished branch falls through to the table refresh
    	 * and reconcileGUI, while the no-selection early returns skip both.
    	 */
    	public void actionPerformed(ActionEvent e)
    	{
    		Object source = e.getSource();
    		
    		if(source instanceof JButton)
    		{
    			JButton button = (JButton)source;
    			
    			if(button == m_panelVolumeButtonAdd)
    			{
    				// sText carries the last entry, trimmed, into the next showing so a rejected
    				// path reappears for correction; the first showing gets null, which leaves the
    				// field empty.
    				boolean bIsValidated = false;
    				String sText = null;
    				
    				while(!bIsValidated)
    				{
    					// do validation here
    					if(PanelAtlas.this.showDialogVolume("Add Volume", sText) == JOptionPane.OK_OPTION)
    					{
    						sText = PanelAtlas.this.m_panelVolumeEditTextFieldSource.getText();

    						// Rejects null, blank or non-existent paths; the trim is assigned
    						// back, so the checked and stored path has no surrounding spaces, e.g.
    						// " /data/a.nii " becomes "/data/a.nii" before the exists check.
    						if( (sText == null) || (  (sText = sText.trim()).length() == 0 ) || ( !(new File(sText).exists()) ) )
    						{
    							// bIsValidated stays false here, so the loop reopens the dialog
    							// showing the rejected text.
    							JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(), "Please enter a valid volume.");
    						}
    						else if(m_mbAtlas.isVolumeExists(sText)
    								&& JOptionPane.showConfirmDialog(
    								mbWorkspaceBase.getParentFrame(), 
    								"A volume with the same name '" + sText + "' already exists."
    								+ "\nAdd duplicate volume?", 
    								"Duplicate volume", 
    								JOptionPane.YES_NO_OPTION, 
    								JOptionPane.QUESTION_MESSAGE, 
    								null
    								) == JOptionPane.NO_OPTION)
    						{
    							// duplicate not wanted; nothing added
    							bIsValidated = true;
    						}
    						else
    						{
    							// new volume or confirmed duplicate. add
    			    			PanelAtlas.this.setIsDirty(true);
    			    			// Reached for a new path or a confirmed duplicate: the && above
    			    			// shows the duplicate prompt only when isVolumeExists is true, and
    			    			// closing that prompt returns CLOSED_OPTION, which is not
    			    			// NO_OPTION, so it also adds.
    			    			m_mbAtlas.addVolumeSrc(sText);
    							bIsValidated = true;
    						}
    					}
    					else // OK not selected; cancel
    					{
    						bIsValidated = true;
    					}
    				}
    			}
    			else if(button == m_panelVolumeButtonEdit)
    			{
    				// getSelectedRow returns -1 when nothing is selected; any other value is used
    				// as the index into getVolumeSrc().
    				int nSelectedRow = PanelAtlas.this.m_panelVolumeTable.getSelectedRow();
    				
    				if(nSelectedRow == -1)
    				{
						JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(), "Please select an entry to edit.");
						return;
					}
					
                    // The path as the atlas keeps it (the table shows it absolute), so that it is
                    // found and removed below.
                    String sVolumeSrc = m_mbAtlas.getVolumeSrc().get(nSelectedRow);
                    boolean bIsValidated = false;

                    while(!bIsValidated)
                    {
						// do validation here
						if(PanelAtlas.this.showDialogVolume("Edit Volume", sVolumeSrc) == JOptionPane.OK_OPTION)
						{
							// Read from the shared dialog field after it closes and validated with
							// the same rule as Add.
							String sText = PanelAtlas.this.m_panelVolumeEditTextFieldSource.getText();
    						if( (sText == null) || (  (sText = sText.trim()).length() == 0 ) || ( !(new File(sText).exists()) ) )
    						{
								JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(), "Please enter a valid volume.");
    						}
    						else
    						{
    							PanelAtlas.this.setIsDirty(true);
   	    						// The old entry is removed by its stored string and the new one
   	    						// appended at the end of the list from getVolumeSrc instead of
   	    						// going through addVolumeSrc, so no duplicate check runs on an
   	    						// edit.
   	    						m_mbAtlas.removeVolumeSrc(sVolumeSrc);
    	    					m_mbAtlas.getVolumeSrc().add(sText);
    	    					bIsValidated = true;
    						}
						}
						else // OK not selected; cancel
						{
							bIsValidated = true;
						}
					}
    			}
    			else if(button == m_panelVolumeButtonRemove)
    			{
    				// Same selection rule as Edit: -1 means no row is selected.
    				int nSelectedRow = PanelAtlas.this.m_panelVolumeTable.getSelectedRow();
    				
    				if(nSelectedRow == -1)
    				{
						JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(), "Please select an entry to remove.");
						return;
					}
   				
   					String sVolumeSrc = m_mbAtlas.getVolumeSrc().get(nSelectedRow);
					// The File is used only for getName, so the prompt shows just the last path
					// component.
					File file = new File(sVolumeSrc);
				
					if(JOptionPane.showConfirmDialog(mbWorkspaceBase.getParentFrame(), 
						"Remove soure volume " + file.getName() + "?",
						"Remove volume",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null) == JOptionPane.YES_OPTION)
					{
   						// The dirty flag is set before the removal, so it is set even when
   						// removeVolumeSrc reports failure.
   						PanelAtlas.this.setIsDirty(true);
						if(!m_mbAtlas.removeVolumeSrc(sVolumeSrc))
						{
							// On failure the missing path and then every remaining entry, each
							// indented by two spaces, go to standard error; the table is still
							// refreshed afterwards.
							System.err.println("did not find " + sVolumeSrc);
							for(String sSrc : m_mbAtlas.getVolumeSrc())
							{
								System.err.println("  " + sSrc);
							}
						}
					}
				}    
    			((AbstractTableModel)m_panelVolumeTable.getModel()).fireTableDataChanged();
      		}
      		
      		// Runs after every event, including cancelled dialogs and non-button sources, so an
      		// atlas event fires even when nothing changed.
      		PanelAtlas.this.reconcileGUI();
      	}
    }
       
    /**
     * show volume editor dialog
     */
    public int showDialogVolume(final String sTitle, final String sVolumeSrc)
    {
    	// add components to panel (lazy init)
    	if(m_panelVolumeEdit == null)
    	{
    		// reused dialog
    		m_panelVolumeEdit = new JPanel();
    		// The panel and its widgets are built once, on the first call, and reused; the
    		// 20-pixel empty bottom border spaces it from the option buttons.
    		m_panelVolumeEdit.setBorder(BorderFactory.createEmptyBorder(0,0,20,0));
    		// widgets
    		m_panelVolumeEditLabelSource = new JLabel("Source Volume: ");
    		// 35 columns wide; the caller reads the accepted path from this field after the dialog
    		// returns.
    		m_panelVolumeEditTextFieldSource = new JTextField(35);
        	// browse button
    		m_panelVolumeEditButtonBrowse = new JButton();
    		// m_iconFile must already be loaded, which the constructor does.
    		m_panelVolumeEditButtonBrowse.setIcon(m_iconFile);
    		m_panelVolumeEditButtonBrowse.setRolloverIcon(m_iconFileRollover);
    		m_panelVolumeEditButtonBrowse.setToolTipText("Browse...");
    		// With no content fill, focus paint or border, the button shows only its icon.
    		m_panelVolumeEditButtonBrowse.setContentAreaFilled(false); 
    		m_panelVolumeEditButtonBrowse.setFocusPainted(false);
    		m_panelVolumeEditButtonBrowse.setBorderPainted(false);
    		m_panelVolumeEditButtonBrowse.addActionListener(new ActionListener()
    		{
    			@Override public void actionPerformed(ActionEvent e) 
    			{
    				// The browse button writes the chosen path into the source field while the
    				// dialog stays open.
    				PanelAtlas.this.chooseFileName(PanelAtlas.this.m_panelVolumeEditTextFieldSource);
    			}
    		});    		
            // locate everything
            GroupLayout groupLayout = new GroupLayout(m_panelVolumeEdit);
            m_panelVolumeEdit.setLayout(groupLayout);
            groupLayout.setAutoCreateGaps(true);
            // Horizontally the label and the field share one column with the fixed 20-pixel browse
            // button to their right; vertically the label sits above a row of field and button.
            groupLayout.setHorizontalGroup(
            		groupLayout.createSequentialGroup()
            		.addGroup(
            				groupLayout.createParallelGroup()
            				.addComponent(m_panelVolumeEditLabelSource)
            				.addComponent(m_panelVolumeEditTextFieldSource, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE ))
            		.addComponent(m_panelVolumeEditButtonBrowse, 20, 20, 20)
            		);
            groupLayout.setVerticalGroup(
            		groupLayout.createSequentialGroup()
            		.addComponent(m_panelVolumeEditLabelSource)
            		.addGroup(
            				groupLayout.createParallelGroup()
            				.addComponent(m_panelVolumeEditTextFieldSource)
            				.addComponent(m_panelVolumeEditButtonBrowse, 20, 20, 20)
            				)
            		);
    	}
 		// Set on every call, so each showing starts from the caller's text rather than the
 		// previous showing's; null clears the field.
 		m_panelVolumeEditTextFieldSource.setText(sVolumeSrc);
    	// Returns OK_OPTION, CANCEL_OPTION or CLOSED_OPTION, and callers treat only OK_OPTION as
    	// acceptance; the dialog is parented to this panel, while the message boxes use the
    	// workspace frame.
    	return JOptionPane.showConfirmDialog(PanelAtlas.this, m_panelVolumeEdit, sTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
    }
    
    /**
     * model used to communicate volume info to JTable
     */
	public class VolumeTableModel extends AbstractTableModel
	{
		public int getColumnCount() { return 1; }
		/**
		 * Returns 0 while no atlas or no volume list is set, which covers the time before the
		 * constructor assigns the atlas.
		 */
		public int getRowCount()
		{ 
			if( (m_mbAtlas != null) && (m_mbAtlas.getVolumeSrc() != null) )
			{
				return m_mbAtlas.getVolumeSrc().size();
			}
			else
			{
				return 0;
			}
		}
		public Object getValueAt(int rowIndex, int columnIndex)
		{
				// Paths are shown absolute, a relative stored path being resolved against the
				// working directory; Edit and Remove therefore fetch the stored string by index
				// rather than using this displayed value.
				File file = new File((String)m_mbAtlas.getVolumeSrc().get(rowIndex));
				return file.getAbsolutePath();
		}
		/**
		 * The class is taken from row 0's value, a String here.
		 */
		public Class getColumnClass(int c) { return getValueAt(0, c).getClass(); }
		public String getColumnName(int columnIndex)
		{
				return "File name";
		}
	}
    
    /////////////////////////////////////////////////////////////////////////////
    //
    // labels details
    //
    /////////////////////////////////////////////////////////////////////////////
    
    protected void createPanelLabels(JPanel panelLabels)
    {
		// widget creation
		ActionListenerLabelsButton actionListenerLabelsButton = new ActionListenerLabelsButton();
		m_panelLabelsLabel = new JLabel("Label(s): ");
        m_panelLabelButtonAdd = new JButton("Add");
        m_panelLabelButtonAdd.addActionListener(actionListenerLabelsButton);
        m_panelLabelButtonEdit = new JButton("Edit");
        m_panelLabelButtonEdit.addActionListener(actionListenerLabelsButton);
        m_panelLabelButtonRemove = new JButton("Remove");
        m_panelLabelButtonRemove.addActionListener(actionListenerLabelsButton);
		// The label table reads m_mbAtlas on every call, like the volume table.
		m_panelLabelTable = new JTable(new LabelTableModel());
        m_panelLabelScrollPane = new JScrollPane(m_panelLabelTable);
        m_panelLabelTable.setFillsViewportHeight(true);
        // locate everything
        GroupLayout groupLayout = new GroupLayout(panelLabels);
		panelLabels.setLayout(groupLayout);
        groupLayout.setAutoCreateContainerGaps(true);
        groupLayout.setAutoCreateGaps(true);
        // Same equal-width button rule as the volume pane.
        groupLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{m_panelLabelButtonAdd, m_panelLabelButtonEdit, m_panelLabelButtonRemove});
        GroupLayout.SequentialGroup hGroup = groupLayout.createSequentialGroup();
        hGroup
        .addComponent(m_panelLabelsLabel, PanelAtlas.INDENTWIDTH, PanelAtlas.INDENTWIDTH, PanelAtlas.INDENTWIDTH)
        .addComponent(m_panelLabelScrollPane)
        .addGroup(
        		groupLayout.createParallelGroup()
        		.addComponent(m_panelLabelButtonAdd)
        		.addComponent(m_panelLabelButtonEdit)
        		.addComponent(m_panelLabelButtonRemove)
        		);
        groupLayout.setHorizontalGroup(hGroup);
        // Vertical layout mirrors the volume pane: the scroll pane runs from 20 to Short.MAX_VALUE
        // pixels with 100 preferred.
        GroupLayout.SequentialGroup vGroup = groupLayout.createSequentialGroup();
        vGroup
        .addGroup(
        		groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
        		.addComponent(m_panelLabelScrollPane, 20, 100, Short.MAX_VALUE)
        		.addComponent(m_panelLabelsLabel)
        		.addGroup(
        				groupLayout.createSequentialGroup()
        				.addComponent(m_panelLabelButtonAdd)
        				.addComponent(m_panelLabelButtonEdit)
        				.addComponent(m_panelLabelButtonRemove)
        				)        		
        		);
        groupLayout.setVerticalGroup(vGroup);
    }
        
    /**
     * handle add/edit/remove buttons for labels 
     */
    public class ActionListenerLabelsButton implements ActionListener
    {
    	/**
    	 * Same structure as the volume listener, over label hierarchies, each of which needs a
    	 * hierarchy file and a label volume file, with an optional alpha and an optional display
    	 * name.
    	 */
    	public void actionPerformed(ActionEvent e)
    	{
    		Object source = e.getSource();
    		if(source instanceof JButton)
    		{
    			JButton button = (JButton)source;
    			if(button == m_panelLabelButtonAdd)
    			{
       				// do validation here
    				boolean bIsValidated = false;
    				// The four strings persist across loop turns so rejected input is shown again
    				// when the dialog reopens.
    				String sTextLabel = null;
    				String sTextVolumeSource = null;
    				String sTextName = null;
    				String sTextAlpha = null;
    				
    				while(!bIsValidated)
    				{    					
    					// Argument order is title, name, hierarchy file, label volume, alpha,
    					// matching showDialogLabels' parameters.
    					if(PanelAtlas.this.showDialogLabels("Add Label", sTextName, sTextLabel, sTextVolumeSource, sTextAlpha) == JOptionPane.OK_OPTION)
    					{
    						// check source label selection
        					sTextLabel = PanelAtlas.this.m_panelLabelEditTextFieldSource.getText();
        					// check source volume
        					sTextVolumeSource = PanelAtlas.this.m_panelLabelEditTextFieldVolumeSource.getText();
    						sTextName = PanelAtlas.this.m_panelLabelEditTextFieldName.getText();
    						// check alpha
    						sTextAlpha = PanelAtlas.this.m_panelLabelEditTextFieldAlpha.getText();
    						// validate
    						boolean bValidLabel = (sTextLabel != null) && ((sTextLabel = sTextLabel.trim()).length() != 0) && ( (new File(sTextLabel).exists()));
    						boolean bValidVolumeSource = (sTextVolumeSource != null) && (( sTextVolumeSource = sTextVolumeSource.trim()).length() != 0) && (( new File(sTextVolumeSource).exists()));
    						
    						if( bValidLabel && bValidVolumeSource )
    						{
        						// A blank alpha keeps this 0.5 default; otherwise it must parse
        						// and lie in [0, 1] inclusive. Example: "1.5" parses but exceeds
        						// 1, so the thrown NumberFormatException takes the same path as
        						// text that does not parse.
        						float fAlpha = 0.5f;
   								if( (sTextAlpha != null) && (  (sTextAlpha = sTextAlpha.trim()).length() != 0 ) )
    							{
    								try
    								{
    	    							fAlpha = Float.valueOf(sTextAlpha);
    	    							if( (fAlpha < 0) || (fAlpha > 1) ) throw new NumberFormatException();
   									}
    								catch(NumberFormatException ex)
    								{
    	    							JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(), "Alpha must be a number between 0 and 1.");
    	    							// continue skips setting bIsValidated, so the dialog
    	    							// reopens with the values as typed, paths now trimmed.
    	    							continue;
    								}
    							}
    						
    							// The constructor takes the label volume path first, then the
    							// hierarchy path, then alpha, the reverse of the dialog's field
    							// order; as an inner class it is created through the atlas
    							// instance.
    							mbAtlas.LabelHierarchy labelHierarchy = m_mbAtlas.new LabelHierarchy(sTextVolumeSource, sTextLabel, fAlpha);
    							// A blank name leaves the display name as the constructor set it.
    							if( (sTextName != null) && (  (sTextName = sTextName.trim()).length() != 0 ) ) labelHierarchy.setDisplayName(sTextName);
    							// add to list
    							PanelAtlas.this.setIsDirty(true);
    							m_mbAtlas.addLabelHierarchy(labelHierarchy);
    							// all done
    							bIsValidated = true;
    						}
       						else
       						{
       							// Every failing path adds its own line, so both messages appear
       							// when both are invalid; the loop then reopens the dialog.
       							String sMessage = "";
       							if(!bValidLabel) sMessage += "Please enter a valid hierarchy file.\n";
       							if(!bValidVolumeSource) sMessage += "Please enter a valid label volume file.\n";
       							JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(), sMessage);
       						}
    					}
    					else // OK not selected; cancel
    					{
    						bIsValidated = true;
    					}
    				}
    			}
    			else if(button == m_panelLabelButtonEdit)
    			{
    				// Same selection rule as the volume Edit: -1 means nothing is selected.
    				int nSelectedRow = PanelAtlas.this.m_panelLabelTable.getSelectedRow();
    				
    				if(nSelectedRow == -1)
    				{
						JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(), "Please select an entry to edit.");
						return;
					}
					
					// This object is edited in place and keeps its index, so only the table
					// refresh is needed afterwards.
					mbAtlas.LabelHierarchy labelHierarchy = m_mbAtlas.getLabelHierarchies().get(nSelectedRow);
					String sTextName = labelHierarchy.getDisplayName();
					String sTextLabel = labelHierarchy.getHierarchySrc();
					String sTextVolumeSource = labelHierarchy.getLabelSrc();
					// Float.toString gives, for example, "0.5" for the default alpha, which parses
					// back to the same value.
					String sTextAlpha = Float.toString(labelHierarchy.getLabelAlpha());
					boolean bValidLabel;
					boolean bValidVolumeSource;
					boolean bIsValidated = false;
					while(!bIsValidated)
					{    					
						if(PanelAtlas.this.showDialogLabels("Edit Label", sTextName, sTextLabel, sTextVolumeSource, sTextAlpha ) == JOptionPane.OK_OPTION)
						{
							// check source label selection
        					sTextLabel = m_panelLabelEditTextFieldSource.getText();
							// check source volume
        					sTextVolumeSource = PanelAtlas.this.m_panelLabelEditTextFieldVolumeSource.getText();
							sTextName = PanelAtlas.this.m_panelLabelEditTextFieldName.getText();
							// check alpha
    						sTextAlpha = PanelAtlas.this.m_panelLabelEditTextFieldAlpha.getText();
    						// validate
							bValidLabel = (sTextLabel != null) && (  (sTextLabel = sTextLabel.trim()).length() != 0 ) && ( (new File(sTextLabel).exists()));
							bValidVolumeSource = (sTextVolumeSource != null) && (( sTextVolumeSource = sTextVolumeSource.trim()).length() != 0) && (( new File(sTextVolumeSource).exists()));
    						
    						if( bValidLabel && bValidVolumeSource )
    						{
        						float fAlpha = 0.5f;
   								if( (sTextAlpha != null) && ( (sTextAlpha = sTextAlpha.trim()).length() != 0 ) )
    							{
    								try
   	    							{
    	    							fAlpha = Float.valueOf(sTextAlpha);
    	    							if( (fAlpha < 0) || (fAlpha > 1) ) throw new NumberFormatException();
   	    							}
    								catch(NumberFormatException ex)
    								{
    	    							JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(), "Alpha must be a number between 0 and 1.");
    	    							// Reopens the dialog with the typed values; the hierarchy
    	    							// has not been changed yet.
    	    							continue;
    								}
    							}
    							// set label hierarchy source
    							labelHierarchy.setHierarchySrc(sTextLabel);
    							labelHierarchy.setLabelSrc(sTextVolumeSource);
    							labelHierarchy.setLabelAlpha(fAlpha);
       							// A blank name keeps the previous display name instead of clearing
       							// it.
       							if( (sTextName != null) && ( (sTextName = sTextName.trim()).length() != 0 ) ) labelHierarchy.setDisplayName(sTextName);
    							// all done
    							PanelAtlas.this.setIsDirty(true);
    							bIsValidated = true;
    						}
       						else
       						{
       							String sMessage = "";
       							if(!bValidLabel) sMessage += "Please enter a valid hierarchy file.\n";
       							if(!bValidVolumeSource) sMessage += "Please enter a valid label volume file.\n";
       							JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(), sMessage);
       						}
    					}
    					else // OK not selected; cancel
    					{
    						bIsValidated = true;
    					}
    				}
    			}
    			else if(button == m_panelLabelButtonRemove)
    			{
    				// Same selection rule as Edit.
    				int nSelectedRow = PanelAtlas.this.m_panelLabelTable.getSelectedRow();
    				if(nSelectedRow == -1)
    				{
						JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(), "Please select an entry to remove.");
						return;
					}
					if(JOptionPane.showConfirmDialog(mbWorkspaceBase.getParentFrame(), 
       						"Remove selected label?", 
       						"Remove label", 
       						JOptionPane.YES_NO_OPTION,
       						JOptionPane.QUESTION_MESSAGE,
       						null) == JOptionPane.YES_OPTION)
                 	{
   						PanelAtlas.this.setIsDirty(true);
     					// Removed by index, then disposed once it is out of the list; a null
     					// return skips dispose.
     					mbAtlas.LabelHierarchy labelHierarchy = m_mbAtlas.removeLabelHierarchy(nSelectedRow);
       					// clean up
       					if(labelHierarchy != null) labelHierarchy.dispose();
					}
				}    
    			((AbstractTableModel)m_panelLabelTable.getModel()).fireTableDataChanged();
    		}
    		
    		// Re-evaluates which label buttons are enabled and notifies atlas listeners.
    		PanelAtlas.this.reconcileGUI();
    	}
    }
    
    /**
     * show label hierarchy editor dialog 
     */
    public int showDialogLabels(final String sTitle, final String sName, final String sLabelFileSrc, final String sLabelVolumeSrc, final String sAlpha )
    {
    	// add components to panel (lazy init)
    	if(m_panelLabelEdit == null)
    	{
    		// reused dialog
    		m_panelLabelEdit = new JPanel();
    		// Built once on the first call and reused, like the volume dialog.
    		m_panelLabelEdit.setBorder(BorderFactory.createEmptyBorder(0,0,20,0));
    		// widgets
    		m_panelLabelEditLabelName = new JLabel("Name: ");
    		// All four text fields are 35 columns wide.
    		m_panelLabelEditTextFieldName = new JTextField(35);
    		m_panelLabelEditLabelAlpha = new JLabel("Alpha: ");
    		m_panelLabelEditTextFieldAlpha = new JTextField(35);
    		m_panelLabelEditLabelSource = new JLabel("Hierarchy: ");
    		m_panelLabelEditTextFieldSource = new JTextField(35);
        	// browse button
    		m_panelLabelEditButtonSource = new JButton();
    		m_panelLabelEditButtonSource.setIcon(m_iconFile);
    		m_panelLabelEditButtonSource.setRolloverIcon(m_iconFileRollover);
    		m_panelLabelEditButtonSource.setToolTipText("Browse...");
    		m_panelLabelEditButtonSource.setContentAreaFilled(false); 
    		m_panelLabelEditButtonSource.setFocusPainted(false);
    		m_panelLabelEditButtonSource.setBorderPainted(false);
    		// Each browse button targets its own field: this one the hierarchy field, the next one
    		// the label-volume field.
    		m_panelLabelEditButtonSource.addActionListener(new ActionListener()
    		{
    			@Override public void actionPerformed(ActionEvent e) 
    			{
    				PanelAtlas.this.chooseFileName(PanelAtlas.this.m_panelLabelEditTextFieldSource);
    			}
    		});    		
    		// Label Volume
       		m_panelLabelEditLabelVolumeSource = new JLabel("Label Volume: ");
    		m_panelLabelEditTextFieldVolumeSource = new JTextField(35);
            m_panelLabelEditButtonVolumeSource = new JButton();
    		m_panelLabelEditButtonVolumeSource.setIcon(m_iconFile);
    		m_panelLabelEditButtonVolumeSource.setRolloverIcon(m_iconFileRollover);
    		m_panelLabelEditButtonVolumeSource.setToolTipText("Browse...");
    		m_panelLabelEditButtonVolumeSource.setContentAreaFilled(false); 
    		m_panelLabelEditButtonVolumeSource.setFocusPainted(false);
    		m_panelLabelEditButtonVolumeSource.setBorderPainted(false);
    		m_panelLabelEditButtonVolumeSource.addActionListener(new ActionListener()
    		{
    			@Override public void actionPerformed(ActionEvent e) 
    			{
    				PanelAtlas.this.chooseFileName(PanelAtlas.this.m_panelLabelEditTextFieldVolumeSource);
    			}
    		});    		
            // Locate everything
            GroupLayout groupLayout = new GroupLayout(m_panelLabelEdit);
            // Horizontally three columns (labels, fields, the two browse buttons); vertically one
            // row per field, each browse button sharing its field's row.
            m_panelLabelEdit.setLayout(groupLayout);
            groupLayout.setAutoCreateGaps(true);
            groupLayout.setHorizontalGroup(
            		groupLayout.createSequentialGroup()
            		.addGroup(
            				groupLayout.createParallelGroup()
            				.addComponent(m_panelLabelEditLabelName)
            				.addComponent(m_panelLabelEditLabelAlpha)
            				.addComponent(m_panelLabelEditLabelSource)
            				.addComponent(m_panelLabelEditLabelVolumeSource)
            				)
            				.addGroup(
            						groupLayout.createParallelGroup()
            						.addComponent(m_panelLabelEditTextFieldName, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE )
            						.addComponent(m_panelLabelEditTextFieldAlpha, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE )
            						.addComponent(m_panelLabelEditTextFieldSource, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE )
            						.addComponent(m_panelLabelEditTextFieldVolumeSource, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE ))
                                    .addGroup(
                                    		groupLayout.createParallelGroup()
                                    		.addComponent(m_panelLabelEditButtonSource, 20, 20, 20)
                                    		.addComponent(m_panelLabelEditButtonVolumeSource, 20, 20, 20)
                                    		)
                                    		);
            groupLayout.setVerticalGroup(
            		groupLayout.createSequentialGroup()
            		.addGroup(
            				groupLayout.createParallelGroup()
            				.addComponent(m_panelLabelEditLabelName)
            				.addComponent(m_panelLabelEditTextFieldName)
            				)
            				.addGroup(
            						groupLayout.createParallelGroup()
                                    .addComponent(m_panelLabelEditLabelAlpha)
                                    .addComponent(m_panelLabelEditTextFieldAlpha)
                                    )
            				.addGroup(
            						groupLayout.createParallelGroup()
            						.addComponent(m_panelLabelEditLabelSource)
            						.addComponent(m_panelLabelEditTextFieldSource)
            						.addComponent(m_panelLabelEditButtonSource, 20, 20, 20)
            						)
            				.addGroup(
            						groupLayout.createParallelGroup()
            						.addComponent(m_panelLabelEditLabelVolumeSource)
            						.addComponent(m_panelLabelEditTextFieldVolumeSource)
            						.addComponent(m_panelLabelEditButtonVolumeSource, 20, 20, 20)
            				)
                            );
    	}
        // Values are reset on every showing; null clears a field.
        m_panelLabelEditTextFieldSource.setText( sLabelFileSrc );
        m_panelLabelEditTextFieldVolumeSource.setText( sLabelVolumeSrc );
        m_panelLabelEditTextFieldName.setText( sName );
        m_panelLabelEditTextFieldAlpha.setText( sAlpha );
    	// The caller reads the four fields back after this returns OK_OPTION.
    	return JOptionPane.showConfirmDialog(PanelAtlas.this, m_panelLabelEdit, sTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
    }
    
    /**
     * model used to communicate labels info to JTable
     */
    public class LabelTableModel extends AbstractTableModel
    {
    	public int getColumnCount() { return 4; }
    	public int getRowCount()
    	{
    		// Returns 0 while no atlas or no hierarchy list is set.
    		if( (m_mbAtlas != null) && (m_mbAtlas.getLabelHierarchies() != null) )
    		{
    			return m_mbAtlas.getLabelHierarchies().size();
    		}
    		else
    		{
    			return 0;
    		}
    	}
    	public Object getValueAt(int rowIndex, int columnIndex)
    	{
    		// A null entry in the list shows as empty cells.
    		mbAtlas.LabelHierarchy label = m_mbAtlas.getLabelHierarchies().get(rowIndex);
    		if(label == null) return "";
    		switch(columnIndex)
    		{
    		// A null display name shows as empty text.
    		case 0: return (label.getDisplayName() == null)? "" : label.getDisplayName();
    		case 1: return label.getHierarchySrc();
    		case 2: return label.getLabelSrc();
    		// Alpha is returned as a boxed Float, so getColumnClass reports Float for this column.
    		case 3: return label.getLabelAlpha();
    		default: return "";
    		}
    	}
    	/**
    	 * Row 0's values decide each column's class.
    	 */
    	public Class getColumnClass(int c) { return getValueAt(0, c).getClass(); }
    	public String getColumnName(int columnIndex)
    	{
    		if(columnIndex == 0) return "Name";
    		else if(columnIndex == 1) return "Label File";
    		else if(columnIndex == 2) return "Label Volume";
    		else if(columnIndex == 3) return "Alpha";
    		else return "";
    	}
    }
    
    /////////////////////////////////////////////////////////////////////////////
    //
    // coordinate transformation details
    //
    /////////////////////////////////////////////////////////////////////////////
    
    protected void createPanelCoordinateTransformation(JPanel panelCoordinateTransformation)
    {
		// widget creation
		ActionListenerXformButton actionListenerXformButton = new ActionListenerXformButton();
		// The HTML break splits the label over two lines so it fits the fixed INDENTWIDTH column.
		m_panelXformLabel = new JLabel("<html>Coordinate<br>Transformation:");
        m_panelXformButtonAdd = new JButton("Add");
        m_panelXformButtonAdd.addActionListener(actionListenerXformButton);
        m_panelXformButtonEdit = new JButton("Edit");
        m_panelXformButtonEdit.addActionListener(actionListenerXformButton);
        m_panelXformButtonRemove = new JButton("Remove");
        m_panelXformButtonRemove.addActionListener(actionListenerXformButton);
		// The single transform is shown as three fixed rows, one per axis.
		m_panelXformTable = new JTable(new XformTableModel());
        m_panelXformScrollPane = new JScrollPane(m_panelXformTable);
        m_panelXformTable.setFillsViewportHeight(true);
        // locate everything
        GroupLayout groupLayout = new GroupLayout(panelCoordinateTransformation);
        panelCoordinateTransformation.setLayout(groupLayout);
        groupLayout.setAutoCreateContainerGaps(true);
        groupLayout.setAutoCreateGaps(true);
        groupLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{m_panelXformButtonAdd, m_panelXformButtonEdit, m_panelXformButtonRemove});
        GroupLayout.SequentialGroup hGroup = groupLayout.createSequentialGroup();
        hGroup
        .addComponent(m_panelXformLabel, PanelAtlas.INDENTWIDTH, PanelAtlas.INDENTWIDTH, PanelAtlas.INDENTWIDTH)
        .addComponent(m_panelXformScrollPane)
        .addGroup(
        		groupLayout.createParallelGroup()
        		.addComponent(m_panelXformButtonAdd)
        		.addComponent(m_panelXformButtonEdit)
        		.addComponent(m_panelXformButtonRemove)
        		);
        groupLayout.setHorizontalGroup(hGroup);
        // Same stretch rules as the other lists, but with a preferred height of 150 pixels instead
        // of 100.
        GroupLayout.SequentialGroup vGroup = groupLayout.createSequentialGroup();
        vGroup
        .addGroup(
        		groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
        		.addComponent(m_panelXformScrollPane, 20, 150, Short.MAX_VALUE)
        		.addComponent(m_panelXformLabel)
        		.addGroup(
        				groupLayout.createSequentialGroup()
        				.addComponent(m_panelXformButtonAdd)
        				.addComponent(m_panelXformButtonEdit)
        				.addComponent(m_panelXformButtonRemove)
        				)        		
        		);
        groupLayout.setVerticalGroup(vGroup);
    }
    
    /**
     * handle add/edit/remove buttons for the coordinate transformation 
     */
    public class ActionListenerXformButton implements ActionListener
    {
    	/**
    	 * Add and Edit collect four numbers for each of the X, Y and Z rows plus a description;
    	 * unlike the other listeners, the loop ends on the first OK.
    	 */
    	public void actionPerformed(ActionEvent e)
    	{
    		Object source = e.getSource();
    		if(source instanceof JButton)
    		{
    			JButton button = (JButton)source;
    			
    			if(button == m_panelXformButtonAdd)
    			{
    				// do validation here
   					String sName = null;
   					// Add starts from these rows, so an untouched dialog yields 1 on the diagonal
   					// and 0 everywhere else.
   					String[] pRowX = new String[]{ "1", "0", "0", "0" };
   					String[] pRowY = new String[]{ "0", "1", "0", "0" };
   					String[] pRowZ = new String[]{ "0", "0", "1", "0" };
       				boolean bIsValidated = false;

       				while(!bIsValidated)
    				{
    					int nDialogResult = PanelAtlas.this.showDialogXform("Add Coordinate Transformation", sName, pRowX, pRowY, pRowZ);
						
						if(nDialogResult == JOptionPane.OK_OPTION)
						{
							// Fresh arrays on each OK; parsed values are placed by column index i.
							float[] pValuesX = new float[4];
   	   						float[] pValuesY = new float[4];
   	   						float[] pValuesZ = new float[4];
							
							for(int i=0;i<4;i++)
							{
	   							pRowX[i] = PanelAtlas.this.m_panelXformEditTextFieldX[i].getText();
	   							pRowY[i] = PanelAtlas.this.m_panelXformEditTextFieldY[i].getText();
	   							pRowZ[i] = PanelAtlas.this.m_panelXformEditTextFieldZ[i].getText();
	   							try
	   							{
	   								// Float.valueOf accepts forms such as "1", "-0.5" or "2e3" and
	   								// ignores surrounding whitespace.
	   								pValuesX[i] = Float.valueOf(pRowX[i]);
	   								pValuesY[i] = Float.valueOf(pRowY[i]);
	   								pValuesZ[i] = Float.valueOf(pRowZ[i]);
	   							}
	   							catch(NumberFormatException ex)
	   							{
		   	    	    			JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(), "All entries must be numbers. Please enter valid values.");   
	   							}
							}
							
							// add transform
							PanelAtlas.this.setIsDirty(true);
							// Reuses an existing transform if there is one, otherwise creates one
							// through the atlas and attaches it before filling it; reconcileGUI
							// disables Add while a transform exists, so creation is the usual
							// path.
							mbAtlas.CoordinateSystemTransformation xform = m_mbAtlas.getCoordinateSystemTransformation();
							if(xform == null)
							{
								xform = m_mbAtlas.new CoordinateSystemTransformation();
								m_mbAtlas.setCoordinateSystemTransformation(xform);
							}
							xform.setRowX(pValuesX[0], pValuesX[1], pValuesX[2], pValuesX[3]);
							xform.setRowY(pValuesY[0], pValuesY[1], pValuesY[2], pValuesY[3]);
							xform.setRowZ(pValuesZ[0], pValuesZ[1], pValuesZ[2], pValuesZ[3]);
							// The name is trimmed and stored even when blank, so a blank name
							// gives an empty description.
							sName = PanelAtlas.this.m_panelXformEditTextFieldName.getText();
							if(sName != null) xform.setDescription(sName.trim());
	    					bIsValidated = true;
						}
						else // OK not selected; cancel
						{
   							bIsValidated = true;
						}
       				} // while	
    			} 
    			else if(button == m_panelXformButtonEdit)
    			{
    				// Edit and Remove need an existing transform; reconcileGUI disables both
    				// buttons when there is none.
    				mbAtlas.CoordinateSystemTransformation xform = m_mbAtlas.getCoordinateSystemTransformation();
    				if(xform == null)
    				{
						JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(), "Please select an entry to edit.");
						return;
					}
					boolean bIsValidated = false;
					// get values
					String[] pRowX = new String[4];
					String[] pRowY = new String[4];
					String[] pRowZ = new String[4];
					for(int i=0;i<4;i++)
					{
   							// Prefills each field with Float.toString of the stored value, e.g.
   							// 1.0f becomes "1.0".
   							pRowX[i] = Float.toString(xform.getRowX()[i]);
   							pRowY[i] = Float.toString(xform.getRowY()[i]);
   							pRowZ[i] = Float.toString(xform.getRowZ()[i]);
					}
					String sName = xform.getDescription();
					
					while(!bIsValidated)
					{    					
						// pRowX, pRowY, pRowZ and sName are filled once, before the loop.
						int nDialogResult = PanelAtlas.this.showDialogXform("Edit Coordinate Transformation", sName, pRowX, pRowY, pRowZ);

						if(nDialogResult == JOptionPane.OK_OPTION)
						{
							float[] pValuesX = new float[4];
  	   						float[] pValuesY = new float[4];
 	   						float[] pValuesZ = new float[4];
 	   						
    						for(int i=0;i<4;i++)
    						{
	   							pRowX[i] = PanelAtlas.this.m_panelXformEditTextFieldX[i].getText();
	   							pRowY[i] = PanelAtlas.this.m_panelXformEditTextFieldY[i].getText();
	   							pRowZ[i] = PanelAtlas.this.m_panelXformEditTextFieldZ[i].getText();
	   							try
	   							{
	   								pValuesX[i] = Float.valueOf(pRowX[i]);
	   								pValuesY[i] = Float.valueOf(pRowY[i]);
	   								pValuesZ[i] = Float.valueOf(pRowZ[i]);
	   							}
	   							catch(NumberFormatException ex)
	   							{
		   	    	    			JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(), "All entries must be numbers. Please enter valid values.");   
	   							}
    						}
							 
    						// update transform
    						PanelAtlas.this.setIsDirty(true);
							// Updates the attached transform in place; no new object is set on the
							// atlas.
							xform.setRowX(pValuesX[0], pValuesX[1], pValuesX[2], pValuesX[3]);
							xform.setRowY(pValuesY[0], pValuesY[1], pValuesY[2], pValuesY[3]);
							xform.setRowZ(pValuesZ[0], pValuesZ[1], pValuesZ[2], pValuesZ[3]);
							sName = PanelAtlas.this.m_panelXformEditTextFieldName.getText();
							if(sName != null) xform.setDescription(sName.trim());

    						bIsValidated = true;
						}
						else // OK not selected; cancel
						{
							bIsValidated = true;
						}
					}
    			}
    			else if(button == m_panelXformButtonRemove)
    			{
    				mbAtlas.CoordinateSystemTransformation xform = m_mbAtlas.getCoordinateSystemTransformation();
    				if(xform == null)
    				{
						JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(), "Please select an entry to remove.");
						return;
					}
					if(JOptionPane.showConfirmDialog(mbWorkspaceBase.getParentFrame(), 
       						"Remove coordinate transformation?", 
       						"Remove label", 
       						JOptionPane.YES_NO_OPTION,
       						JOptionPane.QUESTION_MESSAGE,
       						null) == JOptionPane.YES_OPTION)
                 	{
   						PanelAtlas.this.setIsDirty(true);
   						// Disposed first, then detached; reconcileGUI then re-enables Add.
   						xform.dispose();
   						m_mbAtlas.setCoordinateSystemTransformation(null);
					}
				}    
    			((AbstractTableModel)m_panelXformTable.getModel()).fireTableDataChanged();
     		}
      		
      		// After a transform is added or removed, reconcileGUI swaps which of Add and
      		// Edit/Remove are enabled.
      		PanelAtlas.this.reconcileGUI();
      	}
     }
    
    /**
     * show coordinate transform editor dialog 
     */
    public int showDialogXform(final String sTitle, final String sName, final String[] pRowX, final String[] pRowY, final String[] pRowZ)
    {
    	// add components to panel (lazy init)
    	if(m_panelXformEdit == null)
    	{
    		// reused dialog
    		m_panelXformEdit = new JPanel();
    		// Built once on the first call and reused, like the other dialogs.
    		m_panelXformEdit.setBorder(BorderFactory.createEmptyBorder(0,0,20,0));
    		// widgets
    		m_panelXformEditLabelName = new JLabel("Name: ");
    		m_panelXformEditTextFieldName = new JTextField(5);
    		m_panelXformEditLabelX = new JLabel("X:");
    		m_panelXformEditLabelY = new JLabel("Y:");
    		m_panelXformEditLabelZ = new JLabel("Z:");
    		// Three rows of four 5-column fields; field indices match the positions in the pRow
    		// arrays.
    		m_panelXformEditTextFieldX = new JTextField[4];
    		m_panelXformEditTextFieldY = new JTextField[4];
    		m_panelXformEditTextFieldZ = new JTextField[4];
 
    		for(int i=0;i<4;i++)
        	{
        		m_panelXformEditTextFieldX[i] = new JTextField(5);
        		m_panelXformEditTextFieldY[i] = new JTextField(5);
        		m_panelXformEditTextFieldZ[i] = new JTextField(5);
        	}
     		// locate everything
            GroupLayout groupLayout = new GroupLayout(m_panelXformEdit);
            m_panelXformEdit.setLayout(groupLayout);
            groupLayout.setAutoCreateGaps(true);
            // Horizontally a label column (Name, X, Y, Z), then a column holding the name field
            // and the three rows of four fixed-width fields.
            groupLayout.setHorizontalGroup(
            		groupLayout.createSequentialGroup()
            		.addGroup(
            				groupLayout.createParallelGroup()
            				.addComponent(m_panelXformEditLabelName)
            				.addComponent(m_panelXformEditLabelX)
            				.addComponent(m_panelXformEditLabelY)
            				.addComponent(m_panelXformEditLabelZ)
            				)
            				.addGroup(
            						groupLayout.createParallelGroup()
            						.addComponent(m_panelXformEditTextFieldName)
            						.addGroup(
            								groupLayout.createSequentialGroup()
            								.addComponent(m_panelXformEditTextFieldX[0], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            								.addComponent(m_panelXformEditTextFieldX[1], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            								.addComponent(m_panelXformEditTextFieldX[2], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            								.addComponent(m_panelXformEditTextFieldX[3], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            						)
                                    .addGroup(
                               				groupLayout.createSequentialGroup()
                               				.addComponent(m_panelXformEditTextFieldY[0], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                               				.addComponent(m_panelXformEditTextFieldY[1], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                               				.addComponent(m_panelXformEditTextFieldY[2], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                               				.addComponent(m_panelXformEditTextFieldY[3], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                               				)
                                    .addGroup(
                               				groupLayout.createSequentialGroup()
                               				.addComponent(m_panelXformEditTextFieldZ[0], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                               				.addComponent(m_panelXformEditTextFieldZ[1], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                               				.addComponent(m_panelXformEditTextFieldZ[2], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                               				.addComponent(m_panelXformEditTextFieldZ[3], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                               				))
                               				);
                               				// Vertically one row for the name and one per axis,
                               				// each label beside its four fields.
                               				groupLayout.setVerticalGroup(
                               						groupLayout.createSequentialGroup()
                               						.addGroup(
                               								groupLayout.createParallelGroup()
                               								.addComponent(m_panelXformEditLabelName)
                               								.addComponent(m_panelXformEditTextFieldName)
                               								)
                               								.addGroup(
                               										groupLayout.createParallelGroup()
                               										.addComponent(m_panelXformEditLabelX)
                               										.addComponent(m_panelXformEditTextFieldX[0])
                               										.addComponent(m_panelXformEditTextFieldX[1])
                               										.addComponent(m_panelXformEditTextFieldX[2])
                               										.addComponent(m_panelXformEditTextFieldX[3])
                               										)
                               										.addGroup(
                               												groupLayout.createParallelGroup()
                               												.addComponent(m_panelXformEditLabelY)
                               												.addComponent(m_panelXformEditTextFieldY[0])
                               												.addComponent(m_panelXformEditTextFieldY[1])
                               												.addComponent(m_panelXformEditTextFieldY[2])
                               												.addComponent(m_panelXformEditTextFieldY[3])
                               												)
                               												.addGroup(
                               														groupLayout.createParallelGroup()
                               														.addComponent(m_panelXformEditLabelZ)
                               														.addComponent(m_panelXformEditTextFieldZ[0])
                               														.addComponent(m_panelXformEditTextFieldZ[1])
                               														.addComponent(m_panelXformEditTextFieldZ[2])
                               														.addComponent(m_panelXformEditTextFieldZ[3])
                               														)
                               														);
    	}
    	// fill values
    	for(int i=0;i<4;i++)
    	{
       		// Each pRow array must have at least four entries; both callers pass exactly four.
       		m_panelXformEditTextFieldX[i].setText(pRowX[i]);  
       		m_panelXformEditTextFieldY[i].setText(pRowY[i]);  
       		m_panelXformEditTextFieldZ[i].setText(pRowZ[i]);  
    	}
    	// The name is reset on every showing; null clears it.
    	m_panelXformEditTextFieldName.setText(sName);
    	// The caller reads all thirteen fields back after this returns OK_OPTION.
    	return JOptionPane.showConfirmDialog(PanelAtlas.this, m_panelXformEdit, sTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
   }
    
    /**
     * model used to communicate coordinate transformation info to JTable
     */
    public class XformTableModel extends AbstractTableModel
    {
    	/**
    	 * Columns: name, axis letter, then the four values of that axis row.
    	 */
    	public int getColumnCount() { return 6; }
    	/**
    	 * Always three rows (X, Y, Z), whether or not a transform exists.
    	 */
    	public int getRowCount() { return 3; }
    	public Object getValueAt(int rowIndex, int columnIndex)
    	{
    		// Fetched on every call, so after fireTableDataChanged the table follows the atlas's
    		// current transform.
    		mbAtlas.CoordinateSystemTransformation xform = m_mbAtlas.getCoordinateSystemTransformation();
    		if (xform != null)
    		{ 
    			switch(columnIndex)
    			{
    			// The description repeats on each of the three rows.
    			case 0: return xform.getDescription();
    			case 1:
    				if(rowIndex == 0) return "X";
    				else if(rowIndex == 1) return "Y";
    				else if(rowIndex == 2) return "Z";
    			case 2:
    				// Columns 2 to 5 index the row arrays at 0 to 3; e.g. row 1, column 3 returns
    				// getRowY()[1].
    				if(rowIndex == 0) return xform.getRowX()[0];
    				else if(rowIndex == 1) return xform.getRowY()[0];
    				else if(rowIndex == 2) return xform.getRowZ()[0];
    			case 3:
    				if(rowIndex == 0) return xform.getRowX()[1];
    				else if(rowIndex == 1) return xform.getRowY()[1];
    				else if(rowIndex == 2) return xform.getRowZ()[1];
    			case 4:
    				if(rowIndex == 0) return xform.getRowX()[2];
    				else if(rowIndex == 1) return xform.getRowY()[2];
    				else if(rowIndex == 2) return xform.getRowZ()[2];
    			case 5:
    				if(rowIndex == 0) return xform.getRowX()[3];
    				else if(rowIndex == 1) return xform.getRowY()[3];
    				else if(rowIndex == 2) return xform.getRowZ()[3];
    			default: return "";
    			}
    		}
    		// Without a transform, every cell is empty text.
    		return "";
    	}
    	
    	/**
    	 * Row 0 decides each column's class: String for every column without a transform, Float
    	 * for columns 2 to 5 when one exists.
    	 */
    	public Class getColumnClass(int c) { return getValueAt(0, c).getClass(); }
    	
    	public String getColumnName(int columnIndex)
    	{
    		if(columnIndex == 0) return "Name";
    		else if(columnIndex == 1) return "Axis";
    		else if(columnIndex == 2) return "x1";
    		else if(columnIndex == 3) return "x2";
    		else if(columnIndex == 4) return "x3";
    		else if(columnIndex == 5) return "x4";
    		else return "";
    	}
    }
    
     /**
     * enable/disable add/edit/remove components based on their list contents.
     */
    public void reconcileGUI()
    {
    	//
    	boolean bIsEnabled = (m_mbAtlas.getVolumeSrc() != null) && (m_mbAtlas.getVolumeSrc().size() != 0);
    	// Volume Edit and Remove are enabled only while the list is non-empty.
    	m_panelVolumeButtonEdit.setEnabled(bIsEnabled);
    	m_panelVolumeButtonRemove.setEnabled(bIsEnabled);
    	//
    	bIsEnabled = (m_mbAtlas.getLabelHierarchies() != null) && (m_mbAtlas.getLabelHierarchies().size() != 0); 
    	// Same rule for label Edit and Remove.
    	m_panelLabelButtonEdit.setEnabled(bIsEnabled);
    	m_panelLabelButtonRemove.setEnabled(bIsEnabled);
    	//
    	bIsEnabled = m_mbAtlas.getCoordinateSystemTransformation() != null;
    	m_panelXformButtonEdit.setEnabled(bIsEnabled);
    	m_panelXformButtonRemove.setEnabled(bIsEnabled);
    	// Add is the inverse of Edit and Remove, so this panel lets an atlas have at most one
    	// transform.
    	m_panelXformButtonAdd.setEnabled(!bIsEnabled);
    	
    	 // Every call notifies atlas listeners with the current dirty flag, whether or not
    	 // anything changed, with this panel as the source.
    	 mbAtlasEvent atlasEvent = new mbAtlasEvent(PanelAtlas.this);
	     atlasEvent.setIsModified(PanelAtlas.this.getIsDirty());
	     m_mbAtlas.fireAtlasEvent(atlasEvent);
    }
    
	//////////////////////////////////////////////////////////////////////////////////////
	//
	// File Browser - same for all components (volume source, labels, etc)
	//
	/////////////////////////////////////////////////////////////////////////////////////
    
    /** 
     * Shows a file chooser and puts the selected path into the given text field.
     */
	protected void chooseFileName(JTextField textFieldTarget)
	{
    	// One chooser is created on first use and shared by all browse buttons, so it keeps its
    	// current directory between uses.
    	if(m_fileChooser == null) m_fileChooser = new JFileChooser();
    	
       	m_fileChooser.setMultiSelectionEnabled(false);
    	m_fileChooser.setDialogTitle("Browse");
    	// These two setters reset the chooser's selection so an earlier pick is not preselected.
    	m_fileChooser.setSelectedFile(new File(""));
    	m_fileChooser.setSelectedFiles(new File[]{});
         	
    	// With a null parent the open dialog is not owned by this panel's window.
    	int returnVal = m_fileChooser.showOpenDialog(null);
    	
    	if(returnVal == JFileChooser.APPROVE_OPTION) 
    	{          
    		File file = m_fileChooser.getSelectedFile();

    		// Only an approved pick changes the field, with the path exactly as the chooser
    		// returns it; cancelling leaves the previous text.
    		textFieldTarget.setText(file.getPath());
    	} 
	}

}
