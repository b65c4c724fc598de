/*
 * Builds the header strip of one source's result block: a toggle button that collapses or expands
 * the block, the header text, a status icon and a close button in a single-row form. Toggle
 * changes are passed on to listeners registered with addItemListener, and close clicks go straight
 * to listeners added to the close button. The form is laid out directly on this panel, and
 * setSearchComplete or setSearchError clears and re-lays it with the matching status icon while
 * reusing the same button and label objects.
 */
package net.belvetor.mbat.search.gui.result;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import net.belvetor.mbat.search.Constants;

public class SourceResultLabelPanel extends JPanel
{
    /**
     * Listeners for the minimize toggle, called in the order they were added.
     */
    private Vector<ItemListener> itemListeners = new Vector<ItemListener>();
    private JLabel headerLabel;
    private JToggleButton minimizeButton;
    private JButton closeButton = new JButton();

    private ImageIcon searchCompleteIcon;
    private ImageIcon searchErrorIcon;

    public static String ACTION_ERROR = "error";
    public static String ACTION_CLOSE = "close";


    SourceResultLabelPanel(String labelStr)
    {
        closeButton.setBorderPainted(false);
        closeButton.setContentAreaFilled(false);
        closeButton.setFocusable(false);
        closeButton.setIcon(new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/edit_remove_24x24.png")));
        closeButton.setPressedIcon(new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/edit_remove_24x24_pressed.png")));
        closeButton.setRolloverIcon(new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/edit_remove_24x24_rollover.png")));

        if( getClass() != null )
        {
            ImageIcon expIcon = new ImageIcon(getClass().getResource("/net/belvetor/mbat/search/resources/icons/expanded.png"));
            ImageIcon collIcon = new ImageIcon(getClass().getResource("/net/belvetor/mbat/search/resources/icons/collapsed.png"));

            // Unselected, the toggle shows the collapsed icon; selected, it shows the expanded
            // icon.
            minimizeButton = new JToggleButton(collIcon);
            minimizeButton.setFocusable(false);
            minimizeButton.setSelectedIcon(expIcon);
            minimizeButton.setVerticalAlignment(SwingConstants.CENTER);

            // Forwards each toggle change to every registered listener, handing all of them the
            // same event object after its source is replaced.
            minimizeButton.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    e.setSource(this);

                    for( ItemListener listener : itemListeners )
                        listener.itemStateChanged(e);
                }
            });
        }

        headerLabel = new JLabel(labelStr);
        headerLabel.setFont(Constants.FONT_PANEL_LABEL);
        headerLabel.setForeground(Constants.FONT_COLOR_BOLD);
        headerLabel.setOpaque(false);

        // Both status icons are loaded once here, so later state switches only swap which one is
        // placed.
        URL iconURL = this.getClass().getResource("/net/belvetor/mbat/search/resources/icons/data_ok.png");
        searchCompleteIcon = new ImageIcon(iconURL);

        iconURL = this.getClass().getResource("/net/belvetor/mbat/search/resources/icons/data_warning.png");
        searchErrorIcon = new ImageIcon(iconURL);

        // The panel starts in the complete state; callers switch it to the error state afterwards
        // when needed.
        getInternalPanel(searchCompleteIcon, false);
    }


    private JPanel getInternalPanel(ImageIcon icon, boolean error)
    {
        System.out.println("Status icon size info: "+icon.getIconHeight()+" by "+icon.getIconWidth());

        Component statusComponent;
        if(error)
            statusComponent = new JLabel(icon);
        else
            statusComponent = new JLabel(icon);

        PanelBuilder builder;
        CellConstraints cc = new CellConstraints();
        // Column 2 holds the toggle, column 4 the header text and the only growing column, column
        // 6 the status icon and column 8 the close button, all on row 2.
        FormLayout layout = new FormLayout("5dlu, 15dlu, 5dlu, 330dlu:grow, 5dlu, 18dlu, 5dlu, 25px, 5dlu", "1dlu, 25px, 2dlu");
        // Passing this panel to the builder makes the builder set its layout on this panel and add
        // components to it directly, so the returned panel is this one.
        builder = new PanelBuilder(layout, this);

        builder.add(minimizeButton, cc.xy(2, 2));
        builder.add(headerLabel, cc.xy(4, 2));
        builder.add(statusComponent, cc.xy(6, 2));
        builder.add(closeButton, cc.xy(8, 2));
        builder.getPanel().setOpaque(false);

        return builder.getPanel();
    }


    public void setSearchComplete()
    {
        // Removing the old components first lets the same fields be added again under a fresh
        // layout without leaving the previous status icon behind.
        removeAll();
        getInternalPanel(searchCompleteIcon, false);
        // The refresh makes the rebuilt header repaint with the new icon.
        updateUI();
    }

    public void setSearchError()
    {
        removeAll();
        getInternalPanel(searchErrorIcon, true);
        updateUI();
    }


    public void addCloseButtonActionListener(ActionListener listener)
    {
        closeButton.addActionListener(listener);
    }

    public void addItemListener(ItemListener listener)
    {
        this.itemListeners.add(listener);
    }
}
