package net.belvetor.mbat.search.gui.search;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.belvetor.mbat.search.Constants;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.search.metadata.SearchParamGroup;
import net.belvetor.swing.ButtonClose;

/**
 * Group panel with a label row, then one row per displayed parameter of the group, plus an
 * optional close button in the label row.
 */
public class SearchGroupPanelSimple extends SearchGroupPanel {

    private PanelBuilder builder;
    private JLabel panelLabel;
    private Vector<SearchParamPanel> rowPanelList;

    public
    SearchGroupPanelSimple(SearchParamGroup group, boolean enableClose)
    {
        super(group, enableClose);
    }

    @Override
    public SearchParam[]
    getSelectedParams()
    {
        // Holds one entry per row panel, in display order. A row panel with no components
        // contributes a null entry.
        Vector<SearchParam> paramList = new Vector<SearchParam>();
        // rowPanelList is created only in buildPanel, so this must run after buildPanel.
        for (SearchParamPanel rowPanel : rowPanelList) {
            SearchParam param = rowPanel.getSelectedSearchParam();
            paramList.add(param);
        }
        int size = paramList.size();
        // When there are no rows this returns null rather than an empty array.
        if (size > 0)
            return paramList.toArray(new SearchParam[size]);

        return null;
    }

    @Override
    public JPanel
    buildPanel()
    {
        // A fresh list on each build, so only the rows of the latest build are enabled or queried.
        rowPanelList = new Vector<SearchParamPanel>();

        createBuilder();

        return (JPanel)builder.getPanel();
    }

    @Override
    public void
    setEnabled(boolean b)
    {
        // Both null checks let this run before buildPanel has created the label and rows.
        if (panelLabel != null)
            panelLabel.setEnabled(b);

        if (rowPanelList != null) {
            for (SearchParamPanel rowPanel : rowPanelList) {
                rowPanel.setEnabled(b);
            }
        }
    }

    private void
    createBuilder()
    {

        /* specify the column layout with a human-readable string */
        String horizLayout =
            "3dlu"
            + ", left:pref:grow"
            + ", 3dlu"
            + ", 25dlu:grow"
            + ", right:25px"
            + ", 3dlu"
            ;

        /* the label row has a fixed height of 25 pixels */
        String vertLayout =
            "1dlu"
            + ", 25px"
            + ", 2dlu"
            ;

        /* add a row for each parameter */
        SearchParam[] params = searchGroup.getDisplayedParamArray();
        // Row plan: label at row 2, parameters at rows 4, 6, 8 and so on. With 2 parameters the
        // rows are 1dlu, 25px, 2dlu, 17dlu, 1dlu, 17dlu, 1dlu, so the rows go in at 4 and 6.
        for (int j = 0; j < params.length; j++) {
            /* alternate 17dlu parameter rows with 1dlu spacer rows */
            vertLayout +=
                ", 17dlu"
                + ", 1dlu"
                ;
        }

        /* specify the row layout with the same human-readable string */
        FormLayout layout = new FormLayout(horizLayout, vertLayout);

        /* use the builder as a wrapper to JPanel */
        builder = new PanelBuilder(layout, this);
        CellConstraints cc = new CellConstraints();

        /* the group label */
        panelLabel = new JLabel(searchGroup.getDesc());
        panelLabel.setFont(Constants.FONT_PANEL_LABEL);
        panelLabel.setForeground(Constants.FONT_COLOR_BOLD);
        panelLabel.setOpaque(false);
        // Column 2 is the growing left-aligned column. Column 5 is reserved for the close button.
        builder.add(panelLabel, cc.xy(2,2));

        /* row counter to add search panels */
        int row = 4;

        /* add the search parameter panels */
        for (int i = 0; i < params.length; i++) {

            /* the SearchParamPanel handles all of its listener management
             * internally, we just need to hand it the dependency and doc
             * listeners of our panel instance
             */
            SearchParamPanel rowPanel = new SearchParamPanel(params[i]);
            rowPanel.addDocumentListener(docListener);
            rowPanel.addDependencyListener(dependListener);
            rowPanel.setOpaque(false);

            // Kept so setEnabled and getSelectedParams reach every row.
            rowPanelList.add(rowPanel);

            builder.add(rowPanel, cc.xy(2,row));

            /* next row */
            row += 2;
        }

        // The close button sits in the label row, in the fixed 25px column.
        if (enableClose) {
            closeButton = new ButtonClose();
            closeButton.addActionListener(super.closeListener);
            builder.add(closeButton, cc.xy(5,2));
        }
    }

}
