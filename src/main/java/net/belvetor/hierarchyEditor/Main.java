/*
 * Starts the editor. main applies the system look and feel, builds a fixed-size frame whose close
 * button routes to exit(), and constructs Main. The constructor creates the undo handler, the node
 * and metadata models, the ontology model, the popup, the search dialog, optional help and the
 * schema location. initComponents then wires these into the graph view, the label and metadata
 * tabs, the status bar and the menu bar. Static getters read the static fields, so they return
 * null until the constructor has run, and exit() relies on nodeModel already being set.
 */
package net.belvetor.hierarchyEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import net.belvetor.hierarchyEditor.gui.AppMenuBar;
import net.belvetor.hierarchyEditor.gui.HierarchyPopup;
import net.belvetor.hierarchyEditor.gui.graph.NodeSettingsDialog;
import net.belvetor.hierarchyEditor.gui.graph.ViewPanel;
import net.belvetor.hierarchyEditor.gui.metadata.MetadataInputPanel;
import net.belvetor.hierarchyEditor.gui.metadata.MetadataTablePanel;
import net.belvetor.hierarchyEditor.gui.ontology.OntologySearchDialog;
import net.belvetor.hierarchyEditor.gui.status.StatusBar;
import net.belvetor.hierarchyEditor.gui.table.NodeInputPanel;
import net.belvetor.hierarchyEditor.gui.table.NodeTablePanel;
import net.belvetor.hierarchyEditor.metadata.MetadataModel;
import net.belvetor.hierarchyEditor.ontology.OBOModel;
import net.belvetor.hierarchyEditor.ontology.OBOModelException;
import net.belvetor.hierarchyEditor.util.Settings;
import net.belvetor.hierarchyEditor.util.SettingsEvent;
import net.belvetor.hierarchyEditor.util.SettingsListener;

//**********************************************************************
public class Main {

    //Main frame handle
    private static JFrame m_frame = null;
    private static HierarchyPopup hierarchyPopup;
    private static OntologySearchDialog ontologySearchDialog;
    //Main node model instance
    private static NodeModel nodeModel;
    private static OBOModel oboModel;
    private static MetadataModel metadataModel;
    private static ViewPanel viewPanel;
    private static HelpBroker helpBroker;
    private static UndoHandler undoHandler;
    private static URL ilfSchemaURL;

    //Panel
    private javax.swing.JPanel m_mainPanel = new JPanel();
    /**
     * Set only in initComponents, so getAppMenuBar returns null until the constructor has
     * finished.
     */
    private AppMenuBar m_appMenuBar;



    //Entry point
    public static void main(String[] args) {
        // If the look and feel cannot be applied, the error is printed and startup continues with
        // Swing's default look and feel.
        try {
            // Set System L&F
            UIManager.setLookAndFeel(
                    UIManager.getSystemLookAndFeelClassName());


        } catch (Exception ex) {
            System.err.println(
                    "UI instantiation error: " + ex.getMessage());
            ex.printStackTrace();
        }

        JFrame gui = new JFrame();

        gui.setTitle("Graph Editor");
        // Closing does nothing by itself, so exit() can ask about unsaved changes and then either
        // return, keeping the window open, or end the process.
        gui.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        gui.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        // The size is set before Main is constructed because initComponents centers the settings
        // dialog using the frame's size.
        gui.setSize(1024, 768);

        // Constructing Main builds the menu bar and the main panel, so both getters return
        // non-null values only after this line.
        Main main = new Main(gui);
        gui.setJMenuBar(main.getAppMenuBar());
        gui.add(main.getMainPanel());

        // The frame is shown last, after the menu bar and content are in place.
        gui.setVisible(true);


    }

    //Constructor
    public Main(JFrame frame) {
        // Stored statically so getMainFrame and getCenterLocaton can reach the frame from
        // anywhere; each new Main replaces it.
        Main.m_frame = frame;

        //initialize the undo handler
        undoHandler = new UndoHandler();

        // Initialize our "models"
        nodeModel = new NodeModel(undoHandler);
        // Both models receive the same undo handler instance, which getUndoHandler also returns.
        metadataModel = new MetadataModel(undoHandler);
        metadataModel.setNewModel();

        //initialize the ontology model
        try {
            // If construction throws, only an error dialog is shown. oboModel keeps its previous
            // value, null on first start, and is still passed to the popup, the search dialog and
            // the panels built later.
            oboModel = new OBOModel();
        } catch (OBOModelException ex) {
            String msg = "Unable to initialize OBO model: "
                    + ex.getMessage();
            JOptionPane.showMessageDialog(frame, msg, "Ontology Error",
                    JOptionPane.ERROR_MESSAGE);
        }

        hierarchyPopup = new HierarchyPopup(nodeModel, oboModel);

        ontologySearchDialog = new OntologySearchDialog(frame, 
                nodeModel, oboModel);
        //initialize the help
        helpBroker = null;
        //look for the help set among the bundled resources
        URL url = this.getClass().getResource("/resources/help/Help.hs");
            // Without the help set on the classpath, helpBroker stays null, and getHelpBroker then
            // returns null. A malformed help set reports the error and also leaves it null.
            if (url != null) {
                try {
                    HelpSet helpSet = new HelpSet(null, url);
                    helpBroker = helpSet.createHelpBroker();
                } catch (HelpSetException ex) {
                    JOptionPane.showMessageDialog(frame, ex.getMessage(),
                            "HelpSet File Error", JOptionPane.ERROR_MESSAGE);
                    ex.printStackTrace();
                }
            }

        //set up the ILF schema
        ilfSchemaURL = this.getClass().getResource("/resources/ILFSchema.xsd");

        initComponents(frame);
    }//end constructor

    public javax.swing.JPanel getMainPanel() {
        return m_mainPanel;
    }

    public static JFrame getMainFrame() {
        return m_frame;
    }


   /**
    * Centers a box of the given size over the main frame using integer division. For example, a
    * frame at x=100 with width 1024 and a box 400 wide gives X = 100 + (1024 - 400) / 2 = 412. The
    * offset goes negative when the box is larger than the frame, and a main frame must already be
    * set.
    */
   public static Point getCenterLocaton(Dimension size){
      int X = getMainFrame().getX()+
              (getMainFrame().getSize().width - size.width)/2;
      int Y = getMainFrame().getY()+
              (getMainFrame().getSize().height - size.height)/2;
      return new Point(X,Y);
   }
   private void initComponents(JFrame gui) {

      final NodeSettingsDialog nodeDialog = new NodeSettingsDialog(gui, "Node Display Settings");

      // Uses the same centering as getCenterLocaton, but against the passed frame. That frame is
      // not yet visible here, so its size is the one set in main.
      int dialogX = gui.getX() + (gui.getSize().width - nodeDialog.getSize().width) / 2;
      int dialogY = gui.getY() + (gui.getSize().height - nodeDialog.getSize().height) / 2;

      nodeDialog.setLocation(dialogX,dialogY);

      // Each change is saved into Settings first and then pushed to the node model or the view
      // panel. viewPanel is assigned further down, and the listener only reads it when an event
      // fires. The value is cast to Integer or Boolean depending on the setting kind, so a value
      // of the wrong type throws ClassCastException.
      nodeDialog.addSettingsListener(new SettingsListener(){
         @Override
         public void settingsChanged(SettingsEvent event) {
            Object value = event.getValue();
            //settings: 1 = label field, 2 = tooltip fields, 3 = max length, 4 = collapse
            switch(event.getSetting()){
               case SettingsEvent.NODE_LABEL_FIELD:
                  Settings.setNodeLabelField(((Integer)value).intValue());
                  nodeModel.setNodeLabelField(nodeDialog, ((Integer)value).intValue());
                  break;
               case SettingsEvent.NODE_TOOLTIP_FIELD:
                  Settings.setNodeTooltipFields(((Integer)value).intValue());
                  viewPanel.setNodeTooltipFields(((Integer)value).intValue());
                  break;
               case SettingsEvent.NODE_LABEL_LENGTH_VALUE:
                  Settings.setMaxNodeLength(((Integer)value).intValue());
                  nodeModel.setMaxNodeLabelLength(nodeDialog, ((Integer)value).intValue());
                  break;
               case SettingsEvent.NODE_COLLAPSE:
                  Settings.setNodeCollapse(((Boolean)value).booleanValue());
                  viewPanel.setNodeCollapse(((Boolean)value).booleanValue());
                  break;
               default:
                  // Unknown setting codes are only logged, and nothing is stored.
                  System.err.println("Unrecognized Node Setting: "+event.getSetting());
                  break;
            }

         }});

       StatusBar statusBar = new StatusBar(oboModel, nodeModel);

//------------------GUI initialization
      viewPanel = new ViewPanel(nodeModel, oboModel);
      viewPanel.setBorder(BorderFactory.createEmptyBorder());

      NodeInputPanel nodeInputPanel = new NodeInputPanel(nodeModel);
      NodeTablePanel nodeTablePanel = new NodeTablePanel(nodeModel, oboModel);
      JSplitPane nodeEditPane =
              new JSplitPane(JSplitPane.VERTICAL_SPLIT, nodeInputPanel, nodeTablePanel);
      // A weight of 0 gives all extra height to the table below the input panel.
      nodeEditPane.setResizeWeight(0);


      MetadataInputPanel mdInputPanel = new MetadataInputPanel(metadataModel);
      MetadataTablePanel mdTablePanel = new MetadataTablePanel(metadataModel);
      JSplitPane mdEditPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mdInputPanel, mdTablePanel);

      JTabbedPane tabPane = new JTabbedPane();
      tabPane.add("Labels", nodeEditPane);
      tabPane.add("Metadata", mdEditPane);

      JSplitPane topSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, viewPanel, tabPane);
      // A weight of 1 gives all extra width to the graph view on the left, leaving the tabs at
      // their own size.
      topSplitPane.setResizeWeight(1);

      m_appMenuBar = new AppMenuBar(nodeModel, metadataModel, oboModel, viewPanel, nodeDialog, statusBar);

      JPanel mainPanel = new JPanel(new BorderLayout());
      mainPanel.add(topSplitPane, BorderLayout.CENTER);
      // The preferred height stays below the frame's 768, leaving room for the status pane beneath
      // it in the vertical split.
      mainPanel.setPreferredSize(new Dimension(1024, 650));

      JScrollPane statusPane = new JScrollPane(statusBar);
      JSplitPane mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mainPanel, statusPane);

      // The layout and the collapse setting are applied before canNodeCollapse is asked, so the
      // dialog's collapse option matches the panel's state at this point.
      viewPanel.setLayoutType("JTree");
      viewPanel.setNodeCollapse(Settings.getNodeCollapse());
      nodeDialog.setCanCollapse(viewPanel.canNodeCollapse());

      // m_mainPanel keeps JPanel's default FlowLayout, so the split pane is shown at its preferred
      // size rather than stretched to fill the frame.
      m_mainPanel.add(mainSplitPane);

   }


    public static HelpBroker getHelpBroker() {
        return helpBroker;
    }

    public static URL getILFSchemaURL() {
        return ilfSchemaURL;
    }

    public static OntologySearchDialog getOntologySearchDialog() {
        return ontologySearchDialog;
    }

    public static UndoHandler getUndoHandler() {
        return undoHandler;
    }

    public static HierarchyPopup getHierarchyPopup() {
        return hierarchyPopup;
    }

    public AppMenuBar getAppMenuBar() {
        return m_appMenuBar;
    }

    /**
     * Asks for confirmation only when the node model reports changes. Any answer but YES returns
     * and leaves the editor open; closing the dialog yields CLOSED_OPTION, which counts as not
     * YES.
     */
    public static void exit() {

        //check if there are changes, pop dialog if so
        if (nodeModel.isModified()) {
            String msg = "Unsaved changes have been made to the graph.  Exit anyway?";
            int doSave = JOptionPane.showConfirmDialog(
                    getMainFrame(),
                    msg,
                    null,
                    JOptionPane.YES_NO_OPTION);

            //unless the user selected YES, don't exit
            if (doSave != JOptionPane.YES_OPTION) {
                return;
            }
        }//end check for modified data

        System.exit(0);
    }

}//end class Main
