/*
 * Builds and holds the single menu bar shared by every workspace, and gives each workspace a
 * common base for a display name, a configuration path and a parent frame. The menu fields are
 * static and created lazily: the first getter call that finds the bar missing runs createMenuBar,
 * and later calls return the same menus, so every workspace adds its items to one bar.
 * activateWorkspace loads a workspace from the plugin manager when it is not cached, then runs its
 * init and initMenuBar in that order. The File menu's cart items open file choosers that save or
 * restore the cart through the cart manager, and opening a cart first activates the workspaces the
 * cart file lists.
 */
package net.belvetor.mbat.workspace;

import com.jidesoft.plaf.LookAndFeelFactory;

import talraRix.util.dluCursor;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import net.belvetor.mbat.cart.JManagerCart;
import net.belvetor.mbat.cart.mbCartStore;
import net.belvetor.mbat.cart.mbManagerCart;
import net.belvetor.mbat.docking.mbManagerDocking;
import net.belvetor.mbat.pluginmanager.mbManagerPlugin;
import net.belvetor.mbat.preference.JManagerConfig;

import org.java.plugin.registry.Extension;

/**
 * This class is the base class of all UI components that serve as
 * as workspace. The class contains default implementations for most of
 * the methods that are used to manage the look and feel of the
 * application. <br><br>
 *
 * Once an application's workspace is defined, the developer should override
 * all of the methods in this class, in the application's default workspace
 * implementation. Any other implementations of workspaces should then
 * extend this new base class. This eliminates the need for much repetative
 * code for each workspace that is added to the application.
 *
 */
public abstract class mbWorkspaceBase implements mbWorkspaceListener
{
  /**
   * Frame shared by all workspaces; the cart save and open actions push and pop a wait cursor on
   * it, so it should be set with setParentFrame before those menu items are used.
   */
  static JFrame m_parentFrame;

  private String m_sDisplayName = null;
  private String m_sConfigurationPath = null;

  /**
   * All menu fields are static, so they belong to the one bar shared by every workspace and stay
   * null until createMenuBar runs.
   */
  private static JMenuBar 		   m_menuBar;
  static private JMenu             m_menuWorkspaces;
  static private ButtonGroup       m_buttongroupWorkspaces;
  private static JMenu 			   m_menuView;
  private static JCheckBoxMenuItem m_checkboxMenuItemCart;
  private static JMenu  		   m_menuHelp;
  private static JMenu 			   m_menuFile;
  private static JMenu 			   m_menuSave;
  /**
   * Also serves as the parent component of the save dialog and of its overwrite and error prompts.
   */
  static JMenuItem                 m_menuItemSaveCart;
  private static JMenuItem         m_menuItemSaveWorkspace;
  private static JMenuItem         m_menuItemSaveWorkspaceSnapshot;

  private static JMenu 			   m_menuOpen;
  /**
   * Also serves as the parent component of the open dialog.
   */
  static JMenuItem                 m_menuItemOpenCart;
  private static JMenuItem         m_menuItemOpenWorkspace;
  private static JMenuItem         m_menuItemOpenWorkspaceSnapshot;

  private static JMenu             m_menuFileNew;
  private static ButtonGroup       m_buttongroupFiles;


  /**
   * Called by activateWorkspace with the plugin extension id, before initMenuBar, and only when
   * the workspace is loaded fresh and its extension is found.
   */
  abstract public void init(Object oPluginExtensionID);
  abstract public void initMenuBar();
  /**
   * Invoked from the base constructor, so an override runs before the subclass's own field
   * initializers and constructor body; it can store its result through setConfigurationPath.
   */
  abstract public void createConfigurationPath();

  public mbWorkspaceBase()
  {
    createConfigurationPath();
  }

  public void dispose()
  {
    //TODO: perform all the steps necessary to reclaim all system resources
    //      used by this workspace when it is closed.
  }

  public static void setParentFrame(JFrame frame)
  {
    m_parentFrame = frame;
  }

  public static JFrame getParentFrame()
  {
    return m_parentFrame;
  }

  public void setDisplayName(String sName)
  {
    m_sDisplayName = sName;
  }

  public String getDisplayName()
  {
    return m_sDisplayName;
  }

  public String getConfigurationPath()
  {
    return m_sConfigurationPath;
  }

  protected void setConfigurationPath(String sPath)
  {
    m_sConfigurationPath = sPath;
  }

  /**
   * This method must be overriden by derived classes. The derived class
   * is responsible for returning a JPanel containing the contents of the workspace.
   * the definitions for the GUI contents are implemented by the developer when
   * creating the derived class of mbWorkspaceBase.
   *
   * @return A JPanel containing the workspace gui. If null, is returned the
   * application will fail.
   */
  public abstract JPanel getMainPanel();
  public abstract void hide();
  public abstract void show();

  /**
   * Lazily builds the shared bar on first use; any of the getters below can be the one that
   * triggers the build.
   */
  public static JMenuBar getMenuBar()
  {
    if( null == m_menuBar )
    {
      createMenuBar();
    }

    return m_menuBar;
  }
  
  public static JMenu getMenuWorkspaces()
  {
    if( null == m_menuBar )
    {
      createMenuBar();
    }

    return m_menuWorkspaces;
  }

  public static JMenu getMenuView()
  {
    if( null == m_menuBar )
    {
      createMenuBar();
    }

    return m_menuView;
  }
  
  /**
   * Tests the group rather than the bar, but both are assigned in the same createMenuBar call.
   */
  public static ButtonGroup getButtonGroupWorkspaces()
  {
    if( null == m_buttongroupWorkspaces )
    {
      createMenuBar();
    }

    return m_buttongroupWorkspaces;
  }
  
  public static JMenu getMenuHelp()
  {
    if( null == m_menuBar )
    {
      createMenuBar();
    }

    return m_menuHelp;
  }

  public static JMenu getMenuFile()
  {
    if( null == m_menuBar )
    {
      createMenuBar();
    }

    return m_menuFile;
  }

  public static JMenu getMenuFileOpen()
  {
    if( null == m_menuBar )
    {
      createMenuBar();
    }

    return m_menuOpen;
  }
  
  public static JMenu getMenuFileNew()
  {
    if( null == m_menuBar )
    {
      createMenuBar();
    }

    return m_menuFileNew;
  }
  
  public static JMenu getMenuSave()
  {
    if( null == m_menuBar )
    {
      createMenuBar();
    }

    return m_menuSave;
  }
  
  public static JMenuItem getSaveWorkspace()
  {
    if( null == m_menuBar )
    {
      createMenuBar();
    }

    return m_menuItemSaveWorkspace;
  }

  public static JMenuItem getSaveWorkspaceSnapshot()
  {
    if( null == m_menuBar )
    {
      createMenuBar();
    }

    return m_menuItemSaveWorkspaceSnapshot;
  }

  public static JMenuItem getOpenWorkspace()
  {
    if( null == m_menuBar )
    {
      createMenuBar();
    }

    return m_menuItemOpenWorkspace;
  }

  public static JMenuItem getOpenWorkspaceSnapshot()
  {
    if( null == m_menuBar )
    {
      createMenuBar();
    }

    return m_menuItemOpenWorkspaceSnapshot;
  }

  /**
   * Builds every menu from scratch and replaces the static fields, so calling it again discards
   * menus and items that workspaces added to the old bar. Resulting order on the bar is File (New,
   * Open, Save), Workspaces, View, Help.
   */
  protected static void createMenuBar()
  {
    // Install the JIDE look and feel extensions.
    LookAndFeelFactory.installJideExtension( 0 );

    //Create the menu bar.
    m_menuBar = new JMenuBar();

    //Build the first menu.
    m_menuFile = new JMenu( "File" );

    m_menuOpen = new JMenu( "Open" );
    m_menuSave = new JMenu( "Save" );
    m_menuFileNew = new JMenu( "New" );

    m_menuFile.add(m_menuFileNew);

    // Only the Cart items get listeners here; the Workspace and Workspace Snapshot items start
    // disabled and are reached through getSaveWorkspace and the similar getters.
    m_menuItemSaveCart = new JMenuItem( "Cart" );
    setupSaveCartListener( m_menuItemSaveCart );
    m_menuSave.add( m_menuItemSaveCart );

    m_menuItemSaveWorkspace = new JMenuItem( "Workspace" );
    m_menuItemSaveWorkspace.setEnabled( false );
    m_menuSave.add( m_menuItemSaveWorkspace );

    m_menuItemSaveWorkspaceSnapshot = new JMenuItem( "Workspace Snapshot" );
    m_menuItemSaveWorkspaceSnapshot.setEnabled( false );
    m_menuSave.add( m_menuItemSaveWorkspaceSnapshot );

    m_menuItemOpenCart = new JMenuItem( "Cart" );
    setupOpenCartListener( m_menuItemOpenCart );
    m_menuOpen.add( m_menuItemOpenCart );

    m_menuItemOpenWorkspace = new JMenuItem( "Workspace" );
    m_menuItemOpenWorkspace.setEnabled( false );
    m_menuOpen.add( m_menuItemOpenWorkspace );

    m_menuItemOpenWorkspaceSnapshot = new JMenuItem( "Workspace Snapshot" );
    m_menuItemOpenWorkspaceSnapshot.setEnabled( false );
    m_menuOpen.add( m_menuItemOpenWorkspaceSnapshot );

    m_menuFile.add( m_menuOpen );
    m_menuFile.add( m_menuSave );
    m_menuBar.add(m_menuFile);


    m_menuWorkspaces = new JMenu( "Workspaces" );
    // Group for the workspace items that workspaces add to m_menuWorkspaces; the group itself is
    // not added to the menu.
    m_buttongroupWorkspaces = new ButtonGroup();
    m_menuBar.add( m_menuWorkspaces );
    
    //Build the View menu.
    m_menuView = new JMenu( "View" );
    m_menuView.setMnemonic( KeyEvent.VK_V );
    m_menuView.getAccessibleContext().setAccessibleDescription( "View Options" );
    // Each time View opens, the Cart checkbox is resynced to whether the docking manager currently
    // hides the cart frame, so the check mark reflects the docking state at that moment rather
    // than the last click.
    m_menuView.addMenuListener( new MenuListener() {
      public void menuCanceled(MenuEvent arg0)
      {

      }

      public void menuSelected(MenuEvent arg0)
      {
        // The checkbox is assigned after this listener is registered, but it is only read when the
        // menu is selected, after createMenuBar has finished.
        m_checkboxMenuItemCart.setSelected( !mbManagerDocking.getInstance().isFrameHidden(JManagerCart.getInstance().getTitle()) );


      }

      public void menuDeselected(MenuEvent arg0)
      {

      }
    });

    m_checkboxMenuItemCart = new JCheckBoxMenuItem( "Cart" );

    System.err.println( "m_checkboxMenuItemCart.UI.getClass()= " + m_checkboxMenuItemCart.getUI().getClass().toString() );
    // Clicking toggles the selection before this runs, so the new state decides: checked shows the
    // cart frame, unchecked hides it, both looked up by the cart's title.
    m_checkboxMenuItemCart.addActionListener( new ActionListener(){

      public void  actionPerformed(ActionEvent e)
      {
        JCheckBoxMenuItem     menuItem;

        menuItem = (JCheckBoxMenuItem) e.getSource();

        if( menuItem.isSelected() )
        {
          mbManagerDocking.getInstance().showFrame( JManagerCart.getInstance().getTitle() );
        }
        else
        {
          mbManagerDocking.getInstance().hideFrame( JManagerCart.getInstance().getTitle() );
        }

      }

    } );
    m_menuView.add( m_checkboxMenuItemCart );
    m_menuBar.add( m_menuView );

    
    m_menuHelp = new JMenu( "Help" );
    m_menuHelp.setMnemonic( KeyEvent.VK_H );
    m_menuHelp.getAccessibleContext().setAccessibleDescription( "Help Options" );
    m_menuBar.add( m_menuHelp );
  }

  /**
   * Does nothing when the plugin cache already holds the named workspace; otherwise loads it as a
   * class from the core workspace extension point, calls init with the matching extension's id if
   * one is found, then initMenuBar.
   */
  public static void activateWorkspace(String workspaceName)
  {
    mbWorkspaceBase workspaceBase =null;
    
    // The cached plugin is cast to mbWorkspaceBase, so a cache entry of another type under this
    // name throws ClassCastException.
    workspaceBase = (mbWorkspaceBase)mbManagerPlugin.getInstance().getPluginFromCache( workspaceName );
    if( workspaceBase == null )
    {
      workspaceBase = (mbWorkspaceBase)mbManagerPlugin.getInstance().getPluginAsClass(
        "net.belvetor.mbat.plugins.workspace.core",
        "Workspace", workspaceName );

      //set the extension for this workspace
      Extension extension = mbManagerPlugin.getInstance().getExtension(
        "net.belvetor.mbat.plugins.workspace.core",
        "Workspace", workspaceName );

      if( extension != null )
      {
        workspaceBase.init( extension.getId() );
      }

      workspaceBase.initMenuBar();
    }
  }

  
  /**
   * Save flow: start the chooser in the configured default cart directory if it is one, filter to
   * .cart files, force the .cart suffix, confirm any overwrite, then write the cart under a wait
   * cursor.
   */
  private static void setupSaveCartListener( JMenuItem menuItem )
  {
    menuItem.addActionListener( new ActionListener(){
      public void actionPerformed(ActionEvent evt)
      {
        JFileChooser  fileChooser;
        File          targetFile;
        File          selectedCart;
        JManagerConfig config = null;
        String        cartFilePath = "";
        
        //Create a file chooser
        
        try
        {
          // If reading the configuration fails, the error is only printed and the path keeps its
          // initial value.
          config = JManagerConfig.getInstance();
          cartFilePath = config.getDefaultCartFilePath();
        }
        catch( IOException e )
        {
          e.printStackTrace();
        }
        selectedCart = new File( cartFilePath );
        // Only a path naming an existing directory becomes the starting folder; a file path or a
        // missing path leaves the chooser at its default location.
        if( selectedCart.isDirectory() )
        {
          fileChooser = new JFileChooser( cartFilePath );
        }
        else
        {
          fileChooser = new JFileChooser();
        }
        
        fileChooser.setFileFilter( new javax.swing.filechooser.FileFilter() {
          public boolean accept( File f )
          {
            // Directories must pass so the user can navigate; other files pass only when the name
            // ends in .cart.
            if( !f.getName().endsWith( ".cart" ) && !f.isDirectory() )
            {
              return false;
            }

            return true;
          }

          public String getDescription( )
          {
            return "*.cart";
          }
        } );

        int retValue = fileChooser.showSaveDialog( m_menuItemSaveCart );
        
        if( retValue == JFileChooser.APPROVE_OPTION )
        {
          String targetFilePath;

          targetFilePath = fileChooser.getSelectedFile().getAbsolutePath(); 

          // Example: typing report gives report.cart, while report.cart is kept as is.
          if( !targetFilePath.endsWith( ".cart" ) )
          {
            targetFilePath += ".cart";
          }

          targetFile = new File( targetFilePath );

          boolean readyToSave = false;

          // Overwrite is asked only when the final .cart path exists; No and Cancel both leave
          // readyToSave false, so nothing is written and the dialog is not reopened.
          if( targetFile.exists() )
          {
            String prompt = "File '" + targetFile.getName() + "' " +
                            "already exists.Replace it?";
            int ans = JOptionPane.showConfirmDialog( m_menuItemSaveCart,
              prompt, "Save", JOptionPane.YES_NO_CANCEL_OPTION,
              JOptionPane.QUESTION_MESSAGE );
            if( ans == JOptionPane.YES_OPTION )
            {
              readyToSave = true;
            }
          }
          else
          {
            readyToSave = true;
          }

          if( readyToSave )
          {
            try
            {
              // The wait cursor is popped in finally, so it is restored even when storing throws;
              // any exception is reported in a dialog and printed.
              dluCursor.getInstance().pushCursor( m_parentFrame, Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

              mbManagerCart.getInstance().storeCartContents( targetFile );
            }
            catch( Exception exp )
            {  
              JOptionPane.showMessageDialog( m_menuItemSaveCart,
                "Error: Exception while storing cart contents!",
                "Error saving cart",
                JOptionPane.ERROR_MESSAGE );
              exp.printStackTrace();
            }
            finally
            {
              dluCursor.getInstance().popCursor( m_parentFrame );
            }
          }
        }
        
      }
    } );
  }
  
  /**
   * Open flow: choose a cart file with an Add to existing cart checkbox as accessory, reject names
   * without the .cart suffix, then activate the workspaces the file lists and restore the cart,
   * merging with the current contents when the box is checked.
   */
  private static void setupOpenCartListener( JMenuItem menuItem )
  {
    menuItem.addActionListener( new java.awt.event.ActionListener()
    {
      public void actionPerformed( ActionEvent evt )
      {
        JFileChooser  fc;
        JManagerConfig config = null;
        String        cartFilePath = "";
        File selectedCart;

        try
        {
          config = JManagerConfig.getInstance();
          cartFilePath = config.getDefaultCartFilePath();
        }
        catch( IOException e )
        {
          e.printStackTrace();
        }

        selectedCart = new File( cartFilePath );
        if( selectedCart.isDirectory() )
        {
          fc = new JFileChooser( cartFilePath );
        }
        else
        {
          fc = new JFileChooser();
        }
        fc.setFileFilter( new javax.swing.filechooser.FileFilter() {
          public boolean accept( File f )
          {
            // This filter shows any name containing .cart anywhere, such as a.cart.bak; such a
            // file is then rejected by the suffix check after approval.
            if( ( f.getName().indexOf( ".cart" ) == -1 ) && !f.isDirectory() )
            {
              return false;
            }

            return true;
          }

          public String getDescription( )
          {
            return "*.cart";
          }
        } );

        JPanel panel = new JPanel( new BorderLayout() );
        panel.add( new JCheckBox("Add to existing cart"), BorderLayout.NORTH );
        panel.setBorder( BorderFactory.createTitledBorder("Add cart options") );
        panel.setOpaque( false );

        fc.setAccessory( panel );
        fc.setDialogTitle( "Open Cart" );

        int retValue = fc.showOpenDialog( m_menuItemOpenCart );
        
        if( retValue == JFileChooser.APPROVE_OPTION )
        {
          File sourceFile;

          sourceFile = fc.getSelectedFile();

          if( !sourceFile.getName().endsWith( ".cart" ) )
          {
            //TODO: add more elaborate solution for this problem.
            String fileName = sourceFile.getName();
            // Uses the first dot, so for data.old.txt the reported extension is .old.txt; a name
            // with no dot reports an empty extension.
            int 	 extStartPoint = fileName.indexOf(".");
            String ext = null;

            if( -1 == extStartPoint )
            {
              ext = "";
            }
            else
            {
              ext = fileName.substring( extStartPoint );
            }

            JOptionPane.showMessageDialog( mbWorkspaceBase.getOpenWorkspace(),
              "Error: Incorrect file extension. \n" +
              "Expected File extension: .cart \n" +
              "Extension of selected file: " + ext,
              "Error opening cart",
              JOptionPane.ERROR_MESSAGE );

            return;
          }

          // Relies on the checkbox being the first child added to the accessory panel above;
          // adding another component before it would break this cast.
          JCheckBox addToExistingCart = (JCheckBox)fc.getAccessory().getComponent( 0 );
          boolean retainCartContents = addToExistingCart.isSelected();

          // Pushed before the try, so every path through the try, including each catch, reaches
          // the matching pop in finally.
          dluCursor.getInstance().pushCursor( m_parentFrame, Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

          try
          {

            Vector<String> workspaces = new Vector<String>();
            workspaces = mbCartStore.getActiveWorkspaces( sourceFile );

            //Restore the workspaces this cart was generated for
            //  required before restoring the cart itself
            for( String workspace : workspaces )
            {
              mbWorkspaceBase.activateWorkspace( workspace );
            }

            mbManagerCart.getInstance().restoreCartContents( sourceFile, retainCartContents );
            // After the restore, the cart table is refreshed and the cart frame is shown so the
            // loaded contents are visible.
            JManagerCart.getInstance().refreshCartTable();
            mbManagerDocking.getInstance().showFrame( JManagerCart.getInstance().getTitle() );
          }
          catch( java.io.FileNotFoundException exp )
          {
            // A missing file is reported with its absolute path; plugin lifecycle failures during
            // activation get their own message, and anything else falls to the generic handler,
            // which also prints the trace.
            String errMessage = "Metadata file not found at location: ";
            errMessage += sourceFile.getAbsolutePath();
            JOptionPane.showMessageDialog( mbWorkspaceBase.getOpenWorkspace(),
              errMessage,
              "Error restoring cart",
              JOptionPane.ERROR_MESSAGE );
          }
          catch( org.java.plugin.PluginLifecycleException exp )
          {
            String errMessage = "Error while loading plugins: " + exp.getMessage();
            JOptionPane.showMessageDialog( mbWorkspaceBase.getOpenWorkspace(),
              errMessage,
              "Error restoring cart",
              JOptionPane.ERROR_MESSAGE );
          }
          catch( Exception exp )
          {
            JOptionPane.showMessageDialog( mbWorkspaceBase.getOpenWorkspace(),
              "Error: Exception while restoring cart contents!",
              "Error restoring cart",
              JOptionPane.ERROR_MESSAGE );
            exp.printStackTrace();
          }
          finally
          {
            dluCursor.getInstance().popCursor( m_parentFrame );
          }
        }
      }

    } );
  }


}
