/*
 * Hosts atlas editors as closable tabs in a workspace panel, and adds New, Open and Save entries
 * to the shared application menus while the workspace is shown, removing them again on hide. init
 * builds the panel and tabs, and initMenuBar must run before show or hide, since those attach the
 * items and listeners it creates. Files picked in the Open dialog or dropped on the panel go
 * through openFiles, which parses each one and adds a tab through addPanelAtlas. That method
 * registers this editor as the atlas listener, so modification events rewrite the tab title with a
 * leading asterisk.
 */
package net.belvetor.mbat.plugins.workspace;

import com.jidesoft.swing.JideTabbedPane;

import talraRix.util.dluCursor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import net.belvetor.mbat.applicationNEW.mbConfiguration;
import net.belvetor.mbat.cart.JManagerCart;
import net.belvetor.mbat.docking.mbManagerDocking;
import net.belvetor.mbat.graphViewer.mbAtlas;
import net.belvetor.mbat.graphViewer.mbAtlasEvent;
import net.belvetor.mbat.graphViewer.mbAtlasListener;
import net.belvetor.mbat.workspace.mbWorkspaceBase;
import net.belvetor.mbat.workspace.mbWorkspaceEvent;

public class WorkspaceAtlasEditor extends mbWorkspaceBase implements mbAtlasListener
{
  private JPanel m_panelMain;
  private JideTabbedPane m_tabbedPane;

  /** Menu Items */
  private JMenuItem m_menuItemNewAtlas;
  private JMenuItem m_menuItemFileSave;
  private JMenuItem m_menuItemFileOpen;

  /** Menu Listeners */
  private ActionListener m_menuNewAtlasListener;
  private ActionListener m_menuFileSaveListener;
  private ActionListener m_menuFileOpenListener;
  
  private Action m_actionClose;

	/**
	 * One chooser serves both Open and Save, so each listener resets multi-selection, title and
	 * selection before showing it; otherwise the previous dialog's state would carry over.
	 */
	private JFileChooser m_fileChooser = new JFileChooser();

  @Override
  public void init(Object object)
  {
    /** Initialize panel */
    
    m_panelMain = new JPanel();
    m_panelMain.setLayout(new BorderLayout());
    m_panelMain.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
      
    m_tabbedPane = new JideTabbedPane();
    m_tabbedPane.setTabPlacement(JTabbedPane.TOP);
    m_tabbedPane.setShowCloseButtonOnSelectedTab(true);
    m_tabbedPane.setTabShape(10);
    m_tabbedPane.setShowIconsOnTab(true);
    m_tabbedPane.setBoldActiveTab(true);
    m_tabbedPane.setShowCloseButtonOnTab(true);
    // Runs from a tab's close button and acts on the currently selected component. Components that
    // are not PanelAtlas are never closed by it.
    m_actionClose = new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        Component component = m_tabbedPane.getSelectedComponent();
        if(component instanceof PanelAtlas)
        {
          PanelAtlas panelAtlas = (PanelAtlas)component;
          if(panelAtlas.getIsDirty() == true)
          {
            // Only an explicit Yes discards the unsaved changes. No, or closing the dialog, keeps
            // the tab.
            if(JOptionPane.showConfirmDialog(m_tabbedPane.getSelectedComponent(),
                                             "File has unsaved modifications. Close anyway?",
                                             "Warning",
                                             JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            {
              return;
            }
          }
          // The panel is disposed before its tab is removed; a cancelled confirmation returns
          // above, so neither step happens.
          panelAtlas.dispose();
          m_tabbedPane.remove(panelAtlas);
        }
      }
    };
    m_tabbedPane.setCloseAction(m_actionClose);

    m_panelMain.add(m_tabbedPane, BorderLayout.CENTER);

    // Files dropped on the main panel are handled by m_handler and end up in openFiles.
    m_panelMain.setTransferHandler(m_handler);
  }

  @Override
  public JPanel getMainPanel()
  {
    return m_panelMain;
  }

  @Override
  public void initMenuBar()
  {
    /** File New */
    
    m_menuItemNewAtlas = new JMenuItem("Atlas (.atlas)");
    // A new atlas starts as "Untitled.atlas"; onEvent replaces that title with the file name once
    // the atlas has one.
    m_menuNewAtlasListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        PanelAtlas panelAtlas = new PanelAtlas();
        addPanelAtlas("Untitled.atlas", panelAtlas);
      }
    };

    /** File Open */
    
    m_menuItemFileOpen = new JMenuItem("Atlas (.atlas)");
    m_menuFileOpenListener = new ActionListener()
    {
			public void actionPerformed(ActionEvent e)
			{
				m_fileChooser.setMultiSelectionEnabled(true);
				m_fileChooser.setDialogTitle("Open Atlas");
				// Clearing both the single and multiple selection stops files chosen in an earlier
				// dialog from appearing preselected.
				m_fileChooser.setSelectedFile(new File(""));
				m_fileChooser.setSelectedFiles(new File[0]);
				int returnVal = m_fileChooser.showOpenDialog(null);

				if(returnVal == JFileChooser.APPROVE_OPTION)
				{
          File[] files = m_fileChooser.getSelectedFiles();
          openFiles(Arrays.asList(files));
				}
			}
    };

    /** File Save */
    
    m_menuItemFileSave = new JMenuItem("Atlas (.atlas)");
    m_menuFileSaveListener = new ActionListener()
    {
			public void actionPerformed(ActionEvent e)
      {
			  Component component = m_tabbedPane.getSelectedComponent();
        // With no tab open, Save does nothing.
        if(component == null)
        {
          return;
        }
        
        PanelAtlas panelAtlas = null;
        
        if(component != null && component instanceof PanelAtlas )
        {
          panelAtlas = (PanelAtlas)component;
        }

        String sFileName = panelAtlas.getMBAtlas().getFileName();
        
				m_fileChooser.setMultiSelectionEnabled(false);
				m_fileChooser.setDialogTitle("Save Atlas");
        m_fileChooser.setSelectedFile(new File(""));
        m_fileChooser.setSelectedFiles(new File[0]);
        
        // An atlas that was opened or saved before starts the dialog on its own file; a new one
        // starts with an empty selection.
        if(sFileName != null)
        {
          File file = new File(sFileName);
          m_fileChooser.setCurrentDirectory(new File(file.getPath()));
          m_fileChooser.setSelectedFile(file);
        }
				int returnVal = m_fileChooser.showSaveDialog(null);

				if(returnVal == JFileChooser.APPROVE_OPTION)
				{
          File file = m_fileChooser.getSelectedFile();

          // The check is case-sensitive, so "city" becomes "city.atlas", "city.atlas" is kept, and
          // "CITY.ATLAS" becomes "CITY.ATLAS.atlas".
          if(!file.getName().endsWith(".atlas"))
          {
            file = new File(file.getPath() + ".atlas");
          }
          
          try
          {
            // Metadata held in the GUI is copied into the atlas before it is written. The
            // canonical path is stored afterwards, so the next Save preselects this file and
            // onEvent titles the tab with its name.
            panelAtlas.updateAtlasMetaData();
            panelAtlas.getMBAtlas().save(file);
            panelAtlas.getMBAtlas().setFileName(file.getCanonicalPath());
            
            // clear the dirty bit
            panelAtlas.setIsDirty(false);
            panelAtlas.reconcileGUI();
          }
          catch(Exception ex)
          {
            JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(),
                                          "Error saving file. " + ex.getMessage(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
          }
				}
      }
    };

  }

  @Override
  public void hide()
  {
    // Reverses show: each item loses its listener and leaves its menu, and revalidate refreshes
    // the menu's layout.
    m_menuItemNewAtlas.removeActionListener(m_menuNewAtlasListener);
    mbWorkspaceBase.getMenuFileNew().remove(m_menuItemNewAtlas);
    mbWorkspaceBase.getMenuFileNew().revalidate();

    m_menuItemFileOpen.removeActionListener(m_menuFileOpenListener);
    mbWorkspaceBase.getMenuFileOpen().remove(m_menuItemFileOpen);
    mbWorkspaceBase.getMenuFileOpen().revalidate();

    m_menuItemFileSave.removeActionListener(m_menuFileSaveListener);
    mbWorkspaceBase.getMenuSave().remove(m_menuItemFileSave);
    mbWorkspaceBase.getMenuSave().revalidate();
  }

  @Override
  public void show()
  {
    // Hides the cart's docking frame and enables File New while this workspace is active.
    mbManagerDocking.getInstance().hideFrame(JManagerCart.getInstance().getTitle());
    mbWorkspaceBase.getMenuFileNew().setEnabled(true);
    
    m_menuItemNewAtlas.addActionListener(m_menuNewAtlasListener);
    mbWorkspaceBase.getMenuFileNew().add(m_menuItemNewAtlas);

    m_menuItemFileOpen.addActionListener(m_menuFileOpenListener);
    // Open and Save entries go to the top of their menus at index 0, while the New entry is
    // appended at the end.
    mbWorkspaceBase.getMenuFileOpen().add(m_menuItemFileOpen,0);

    m_menuItemFileSave.addActionListener(m_menuFileSaveListener);
    mbWorkspaceBase.getMenuSave().add(m_menuItemFileSave,0);
  }

  @Override
  public void onEvent(mbWorkspaceEvent e)
  {
    
  }

  @Override
  public void createConfigurationPath()
  {
    // Builds the plugin's configuration folder as the plugins home plus "mbAtlasEditor", creates
    // it, then records it as this workspace's path.
    String sPath = mbConfiguration.getApplicationPath(mbConfiguration.PATH_TYPES.PLUGINS_HOME) + File.separator + "mbAtlasEditor";
    
    mbConfiguration.createPath(sPath);

    setConfigurationPath(sPath);
  }  
  
  /**
   * Each file gets its own task on the event thread, so the caller returns at once and the files
   * open one after another in collection order. A failing file shows its own error and does not
   * stop the others; an empty collection does nothing.
   */
  protected void openFiles(Collection<File> files)
  {
    for(final File file : files)
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {  
          // The wait cursor is popped in finally, so every push is matched even when parsing
          // throws.
          dluCursor.getInstance().pushCursor(m_panelMain,
                                             Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          
          mbAtlas atlas = new mbAtlas();
  
          try
          {
            atlas.parseFromFile(file.getPath());
          
            // The tab is titled with the bare file name, e.g. "/maps/city.atlas" gives
            // "city.atlas".
            PanelAtlas panelAtlas = new PanelAtlas(atlas);
            addPanelAtlas(file.getName(), panelAtlas);
          }
          catch(Exception e)
          {
            JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(),
                                          "Error opening " + file.getName() + ": " + e.getMessage(),
                                          "Open Atlas",
                                          JOptionPane.ERROR_MESSAGE);
          }
          finally
          {
            dluCursor.getInstance().popCursor(m_panelMain);
          }
        }
      });
    }
  }
  
  private TransferHandler m_handler = new TransferHandler()
  {
    public boolean canImport(TransferHandler.TransferSupport support)
    {
      // Only drops offering a file list are accepted.
      if(!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
      {
        return false;
      }
      return true;
    }
    
    @SuppressWarnings("unchecked")
    public boolean importData(TransferHandler.TransferSupport support)
    {
      if(!canImport(support))
      {
        return false;
      }

      Transferable transferable = support.getTransferable();
      try
      {
        // javaFileListFlavor delivers a List of File, hence the unchecked cast. True is returned
        // once the files are queued, before any is parsed, so parse errors are reported by
        // openFiles rather than failing the drop.
        List<File> listFiles = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
        openFiles(listFiles);
        return true;
      }
      catch(UnsupportedFlavorException e)
      {
        return false;
      }
      catch(IOException e)
      {
        return false;
      }
    }
  };
  
  /**
   * The new tab is appended and selected, and listener registration lets onEvent retitle it when
   * the atlas changes.
   */
  public void addPanelAtlas(String sTitle, PanelAtlas panelAtlas)
  {
    m_tabbedPane.add(sTitle, panelAtlas);
    m_tabbedPane.setSelectedComponent(panelAtlas);
    panelAtlas.getMBAtlas().addAtlasListener(this);
  }
  
  /**
   * Rewrites the title of the selected tab, not a tab found from the event's source; events from
   * other sources are ignored.
   */
  public void onEvent(mbAtlasEvent event)
  {
    Object source = event.getSource();
    if(source instanceof PanelAtlas)
    {
      int nIndex = m_tabbedPane.getSelectedIndex();
      // the title without the mark of an earlier modification
      String sTitle = m_tabbedPane.getTitleAt(nIndex).replaceFirst("^\\*", "");
      
      PanelAtlas panelAtlas = (PanelAtlas)source;
      if(panelAtlas.getMBAtlas().getFileName() != null)
      {
        sTitle = new File(panelAtlas.getMBAtlas().getFileName()).getName();
      }
      
      // modified atlases are marked with a leading asterisk in the tab title
      String sPrefix = "";
      
      // E.g. a modified atlas saved as "/d/city.atlas" gives "*city.atlas", and an unmodified
      // unsaved "*Untitled.atlas" goes back to "Untitled.atlas".
      if(event.getIsModified())
      {
        sPrefix = "*";
      }
      
      sTitle =  sPrefix + sTitle;
      m_tabbedPane.setTitleAt(nIndex, sTitle);
    }
  }
}
