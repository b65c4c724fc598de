/*
 * Shows the search parameters the user chose, as a rounded panel with a "Search Summary" header
 * over one row per parameter, description on the left and value on the right. Content is only
 * built by setSearch, which clears the panel and rebuilds a JGoodies form inside a transparent
 * scroll pane, so the same panel can be reused for each new search.
 */
package net.belvetor.mbat.search.gui.result;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.belvetor.mbat.search.Constants;
import net.belvetor.mbat.search.gui.search.Search;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.swing.PanelRounded;

public class SearchSummaryPanel extends PanelRounded
{

    public SearchSummaryPanel()
    {
        // The two trailing numbers go to the rounded-panel base class along with the group
        // background and border colours shared with the result panels.
        super(Constants.SEARCH_GROUP_BACKGROUND_COLOR, Constants.SEARCH_GROUP_BORDER_COLOR, 3, 30);
        setInsets(new Insets(10, 10, 10, 10));
        setOpaque(false);
        setLayout(new BorderLayout());
    }

    // ------------------------------------
    // --- public setSearch ---------------
    // ------------------------------------
    public void setSearch(Search search)
    {
        // Clearing first keeps repeated calls from stacking one scroll pane per search in the
        // centre slot.
        removeAll();
        init(search);
    }

    // ------------------------------------
    // --- private init -------------------
    // ------------------------------------
    private void init(Search search)
    {
        SearchParam[] searchParams = search.getUserSelectedSearchParams();

        // Column 2 is a fixed indent, column 3 holds the right-aligned parameter descriptions,
        // column 4 is the gap and column 5 holds the values; columns 3 and 5 share any extra
        // width.
        String horizLayout = "3dlu, left:10dlu, right:120dlu:grow, 20dlu, left:80dlu:grow, 3dlu";
        String vertLayout = "3dlu, 20dlu";

        // Each parameter adds a gap row and a preferred-height row, so parameter i lands on row 4
        // + 2i; with three parameters the rows are 4, 6 and 8, and the closing gap makes nine rows
        // in all.
        if( searchParams != null )
            for( int i = 0; i < searchParams.length; i++ )
                vertLayout += ", 3dlu, pref";

        vertLayout += ", 3dlu";

        FormLayout layout = new FormLayout(horizLayout, vertLayout);
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        JLabel label;

        // header
        label = new JLabel("Search Summary");
        label.setOpaque(false);
        label.setFont(Constants.FONT_PANEL_LABEL);
        label.setForeground(Constants.FONT_COLOR_BOLD);
        // The header spans the four columns 2 to 5 on row 2.
        builder.add(label, cc.xyw(2, 2, 4));

        // search params
        if( searchParams != null )
        {
            int row = 2;
            for( int i = 0; i < searchParams.length; i++ )
            {
                row += 2;
                label = new JLabel(searchParams[i].getDesc());
                label.setFont(Constants.FONT_LABEL_BOLD);
                label.setForeground(Constants.FONT_COLOR_BOLD);
                label.setOpaque(false);
                builder.add(label, cc.xy(3, row));

                // Values are cast to String, so every selected parameter must hold a String value
                // or this throws ClassCastException.
                label = new JLabel((String)searchParams[i].getValue());
                label.setFont(Constants.FONT_LABEL);
                label.setOpaque(false);
                label.setForeground(Constants.FONT_COLOR);
                builder.add(label, cc.xy(5, row));
            }
        }

        JPanel builderPanel = builder.getPanel();
        builderPanel.setOpaque(false);

        // scroll pane
        JScrollPane scrollPane = new JScrollPane(builderPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setOpaque(false);
        // The scroll pane, its viewport and the form panel are all made non-opaque so the rounded
        // background shows through.
        scrollPane.getViewport().setOpaque(false);

        add(scrollPane, BorderLayout.CENTER);

        setOpaque(false);
    }
}
