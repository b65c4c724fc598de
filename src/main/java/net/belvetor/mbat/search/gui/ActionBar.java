package net.belvetor.mbat.search.gui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.belvetor.common.xml.XMLSerializer;
import net.belvetor.mbat.search.gui.search.SearchListener;

/**
 * Parent class for a component box that displays save, load, execute, 
 * new search buttons
 */
public abstract class ActionBar extends JPanel {

	/**
	 * list of search listeners listening to it
	 */
    protected Vector<SearchListener> searchListeners;
    
    /**
     * @return name of the load box
     */
    protected abstract String getLoadBoxName();
    
    /**
     * @return open file combo box
     */
    protected abstract JComboBox getLoadBox();
    
    /**
     * @return name of the open button
     */
    protected abstract String getOpenButtonName();
    
    /**
     * @return navigation open button
     */
    protected abstract JButton getOpenButton();
    
    /**
     * @return name of the save button
     */
    protected abstract String getSaveButtonName();
    
    /**
     * @return navigation save button
     */
    protected abstract JButton getSaveButton();
    
    /**
     * @return some action button
     */
    protected abstract JButton getActionButton();
    
    /**
     * @return new search button
     */
    protected abstract JButton getNewSearchButton();
    
    /**
     * Initialize this component
     */
    public void init() {
        // label color for load/save button
        JLabel openButtonLabel = null;
        JButton openButton = getOpenButton();
        if(openButton != null) {
            openButtonLabel = new JLabel(getOpenButtonName());
            openButtonLabel.setForeground(Color.WHITE);
        }
        JLabel saveButtonLabel = null;
        JButton saveButton = getSaveButton();
        if(saveButton != null) {
            saveButtonLabel = new JLabel(getSaveButtonName());
            saveButtonLabel.setForeground(Color.WHITE);
        }
        JButton newSearchButton = getNewSearchButton();
        JButton actionButton = getActionButton();
        // Column 1 grows and pushes the buttons to the right edge. Column 2 holds the action
        // button, column 3 is a 6dlu gap, column 4 holds the rightmost button, and column 5 is an
        // 18dlu right margin. Rows 1 and 3 are 6dlu padding.
        FormLayout layout =
                new FormLayout(
                        "right:pref:grow, right:pref, "
                                + "6dlu, right:pref, 18dlu",
                        "6dlu, center:pref, 6dlu");

        PanelBuilder builder = new PanelBuilder(layout,
                this);
        CellConstraints cc = new CellConstraints();
        // With both buttons, the action button sits left of the new search button. With only one
        // button, it takes column 4 so it stays flush against the margin. With neither, the bar
        // stays empty.
        if(newSearchButton != null && actionButton != null) {
        	builder.add(actionButton,
                    cc.xy(2, 2));
            builder.add(newSearchButton,
                    cc.xy(4, 2));
        }
        else if(actionButton != null) {
        	builder.add(actionButton,
                    cc.xy(4, 2));
        }
        else if(newSearchButton != null) {
            builder.add(newSearchButton,
                    cc.xy(4, 2));
        }
        // The listener list only exists from here on, so addSearchListener must come after init.
        // Calling init again replaces the list and drops every listener.
        searchListeners = new Vector<SearchListener>();
    }
    
    public void addSearchListener(SearchListener listener) {
    	searchListeners.add(listener);
    }
    
    /**
     * Save serializable object in a file
     * @param title save dialog title
     * @param savedObj object to be saved
     * @param parent parent panel
     * @param ext file extension
     * @return String file name
     */
    protected String saveFile(String title, Object savedObj, JPanel parent, 
    		String ext) {
        
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(title);
        
        
        // parent must be non-null, because its size is read before any dialog opens.
        fc.setLocation(parent.getWidth()/2, parent.getHeight()/2);
        int returnVal = fc.showSaveDialog(parent);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File selFile = fc.getSelectedFile();
            String fileName = selFile.getAbsolutePath();
            if (selFile.exists()) {
                int ans = JOptionPane.showConfirmDialog(parent,
                    "File already existed, do you want to replace it?", "Save",
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (ans == JOptionPane.YES_OPTION) {
                	// The extension is added only when ".ext" appears nowhere in the path. For
                	// example, "/tmp/query" with ext "xml" becomes "/tmp/query.xml".
                	if (!fileName.contains("." + ext)) {
                		fileName = fileName + "." + ext;
                	}
                    // A failed write is only printed, and the file name is still returned, so
                    // callers cannot tell success from failure.
                    try {
                        XMLSerializer.serialize(savedObj,
                            new FileWriter(fileName));
                    }
                    catch (Exception exp) {
                        exp.printStackTrace();
                    }
                    return fileName;
                }
                else if (ans == JOptionPane.NO_OPTION) {
                    return null;
                }
                else {
                    fc.cancelSelection();
                    return null;
                }
            }
            else {
            	if (!fileName.contains("." + ext)) {
            		fileName = fileName + "." + ext;
            	}
                try {
                    XMLSerializer.serialize(savedObj, new FileWriter(fileName));
                }
                catch (Exception exp) {
                    exp.printStackTrace();
                }
                return fileName;
            }
        }
        else {
            // null means the user dismissed the save dialog.
            return null;
        }
    }
    
    /**
     * Load file into saved object
     * @param title open dialog title 
     * @param parent parent panel
     * @return Object
     */
    protected Object loadFile(String title, JPanel parent) {
        // Returns null when the dialog is dismissed, when the file does not exist, or when any
        // step throws. Exceptions are printed to standard output, not rethrown.
        Object obj = null;
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(title);
        
        try {
            
            fc.setLocation(parent.getWidth()/2, parent.getHeight()/2);
            int returnVal = fc.showOpenDialog(parent);

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File selFile = fc.getSelectedFile();
                String fileName = selFile.getAbsolutePath();
                if (selFile.exists()) {
                    obj = XMLSerializer.deserialize(new FileReader(fileName));
                }
            }
        }
        catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return obj;
    }
    
    /**
     * Load file into saved object
     * @param title unused
     * @param fileName file name to be loaded
     * @return Object
     */
    protected Object loadFile(String title, String fileName) {
        Object obj = null;
        try {
            
            File file = new File(fileName);
            if (file.exists()) {
                obj = XMLSerializer.deserialize(new FileReader(fileName));
            }
        }
        catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return obj;
    }
    
    
    /**
     * Enable/disable the save button
     * @param b boolean true to enable
     */
    protected void setSaveEnabled(boolean b) {
        // A subclass without a save button turns this into a no-op.
        JButton button = getSaveButton();
        if(button != null) {
            button.setEnabled(b);
        }
    }
    
    /**
     * Enable/disable the action button
     * @param b boolean true to enable
     */
    protected void setActionEnabled(boolean b)
    {
        // A subclass without an action button turns this into a no-op.
        JButton button = getActionButton();
        if(button != null) {
            button.setEnabled(b);
        }
    }
}
