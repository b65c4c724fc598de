package net.belvetor.mbat.search.gui.result;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.belvetor.mbat.core.datatypes.Annotation;
import net.belvetor.mbat.core.datatypes.Image2DSeries;
import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;
import net.belvetor.mbat.core.datatypes.mbQueryResult;
import net.belvetor.mbat.search.Constants;
import net.belvetor.mbat.search.gui.search.SourceResult;
import net.belvetor.swing.PanelRounded;

/**
 * Shows the results from one data source: a header strip on top and, below it, one sub-panel per
 * data type, or an error panel if the source's search failed. The result area starts hidden and is
 * shown or hidden by the header's toggle, which also turns thumbnail loading on or off for the
 * sub-panels. The close button asks the owning ResultPanel to remove this source's result. Column
 * menus for each data type are built from the annotations present in that type's objects.
 */
public class SourceResultPanel extends PanelRounded
{
    public static final int PREVIEW_EVENT = 1;
    public static final int SELECT_EVENT = 2;

    /**
     * Must be set before the header is built, since createLabelPanel reads it for the count,
     * display name and error state.
     */
    private SourceResult sourceResult;

    private ResultPanel m_resultPanelOwner;

    private Vector<SubResultPanel> m_vSubResultPanels;

    /**
     * Stacks the data-type sub-panels vertically and stays hidden until the header toggle is
     * selected.
     */
    private JPanel m_resultPanel = new JPanel();

    public SourceResultPanel(SourceResult sourceResult, ResultPanel resultPanelOwner)
    {
        super(Constants.SEARCH_GROUP_BACKGROUND_COLOR, Constants.SEARCH_GROUP_BORDER_COLOR, 3, 30);
        setInsets(new Insets(10, 10, 10, 10));
        setOpaque(false);

        setLayout(new BorderLayout());

        m_vSubResultPanels = new Vector<SubResultPanel>();

        this.sourceResult = sourceResult;
        m_resultPanelOwner = resultPanelOwner;

        // data panel
        m_resultPanel.setOpaque(false);
        m_resultPanel.setVisible(false);
        m_resultPanel.setLayout(new BoxLayout(m_resultPanel, BoxLayout.PAGE_AXIS));
        add(m_resultPanel, BorderLayout.SOUTH);

        SourceResultLabelPanel labelPanel = createLabelPanel();
        add(labelPanel, BorderLayout.NORTH);

        // A source with no exception gets one sub-panel per data type that has objects; otherwise
        // the result area holds only the error message.
        if( sourceResult.getException() == null )
        {
            m_resultPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));

            // display results grouped by data type
            boolean bFilterByExperimentalType = false;
            // Left null when the flag is set, so the loop below needs the flag to stay false.
            Set<mbQueryResult.DATATYPE> setDataTypes = null;
            if(!bFilterByExperimentalType)
            {
                setDataTypes = sourceResult.getDataTypes();
            }
            // For each data type, objects are gathered from all of that type's query results; a
            // type with no query results or no objects gets no sub-panel.
            for (mbQueryResult.DATATYPE dataType : setDataTypes)
            {
                Vector<mbQueryResult> vQueryResults = sourceResult.getResultsByDataType(dataType);
                if(vQueryResults == null)
                    continue;

                Vector<mbAnnotatedObject> vAnnotatedObjects = new Vector<mbAnnotatedObject>();

                for(mbQueryResult queryResult : vQueryResults)
                {
                    vAnnotatedObjects.addAll(queryResult.getAnnotatedObjects(dataType));
                }
                if(vAnnotatedObjects.size() > 0)
                {
                    // The title is the data type name followed by the object count, so twelve
                    // objects give the name followed by " (12)".
                    String sTitle = dataType.toString() + " (" + vAnnotatedObjects.size() + ")";

                    AnnotColumnMenu annotColumnMenu = createAnnotColumnMenu(dataType, vAnnotatedObjects);
                    SubResultPanel dataTypeResultPanel = new SubResultPanel(sTitle, annotColumnMenu, vAnnotatedObjects);
                    m_resultPanel.add(dataTypeResultPanel);
                    m_vSubResultPanels.add(dataTypeResultPanel);
                }
            }
        }
        else
        {
            m_resultPanel.add(getPanelException());
            m_resultPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        }
    }


    public void displayResults(boolean b)
    {
        m_resultPanel.setVisible(b);
        // Thumbnails are loaded only while the results are visible and turned off again when they
        // are collapsed.
        setLoadThumbnails(b);
    }

    public void setLoadThumbnails(boolean bVal)
    {
        // Sub-panels without a result table are skipped.
        for (SubResultPanel subResultPanel : m_vSubResultPanels)
        {
            // only panels holding a result table
            if(subResultPanel.getResultTable() != null)
            {
                subResultPanel.setLoadThumbnails(bVal);
            }
        }
    }

    public Vector<SubResultPanel> getSubResultPanels()
    {
        // Returns the internal vector itself, so callers see and share later changes.
        return m_vSubResultPanels;
    }

    /**
     * Builds the header panel showing the result count and data source.
     */
    private SourceResultLabelPanel createLabelPanel()
    {
        // label
        String labelStr;

        // total number of annotated objects over all data types
        int size = 0;
        // Counts objects the same way the constructor gathers them, so the header count matches
        // the totals in the sub-panel titles.
        Set<mbQueryResult.DATATYPE> setDataTypes = sourceResult.getDataTypes();
        for (mbQueryResult.DATATYPE dataType : setDataTypes)
        {
            Vector<mbQueryResult> vQueryResults = sourceResult.getResultsByDataType(dataType);
            if(vQueryResults == null)
                continue;
            for(mbQueryResult queryResult : vQueryResults)
            {
                size += queryResult.getAnnotatedObjects(dataType).size();
            }
        }

        // Literature sources get a fixed text naming the source instead of a count.
        if (sourceResult.getDataSourceRef().getDataSource().getSearchType().equalsIgnoreCase("LiteratureSource"))
            labelStr = sourceResult.getDataSourceRef().getDataSource().getDisplayName() + " result(s) displayed in external browser ";
        else
        {
            // For other sources the prefix is "Error from " on failure, "1 Result from " for one
            // object, or the count otherwise, so three objects give "3 Results from " followed by
            // the source's display name.
            if (sourceResult.getException() != null)
                labelStr = "Error from ";
            else if (size == 1)
                labelStr = "1 Result from ";
            else
                labelStr = size + " Results from ";

            labelStr += sourceResult.getDataSourceRef().getDataSource().getDisplayName();
        }

        SourceResultLabelPanel labelPanel = new SourceResultLabelPanel(labelStr);
        labelPanel.setOpaque(false);

        if (sourceResult.getException() != null)
        {
            // Swaps the header's default complete icon for the error icon.
            labelPanel.setSearchError();
        }


        labelPanel.addCloseButtonActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Hands this source's result back to the owning panel to be removed.
                m_resultPanelOwner.removeResult(sourceResult);
            }
        });

        labelPanel.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // Selecting the toggle shows the results and starts thumbnail loading; deselecting
                // hides them and stops it.
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    displayResults(true);
                }
                else
                {
                    displayResults(false);
                }
            }
        });

        labelPanel.setAlignmentX(LEFT_ALIGNMENT);
        return labelPanel;
    }

    /**
     * Builds the column menu from the annotations of the given objects.
     */
    private AnnotColumnMenu createAnnotColumnMenu(mbQueryResult.DATATYPE dataType, Vector<mbAnnotatedObject> vAnnotatedObjects)
    {
        // create annotation menu based on the list
        HashMap<String, Annotation> annotMap = new HashMap<String, Annotation>();

        for (mbAnnotatedObject annotatedObject : vAnnotatedObjects)
        {
            // Each Image2DSeries gets a "Num Images" annotation holding its image-map size; this
            // changes the objects themselves, so they carry it wherever else they are shown.
            if ((Object)annotatedObject instanceof Image2DSeries)
            {
                int nNumImages = ((Image2DSeries)(Object)annotatedObject).getImg2DTypeMap().size();
                  annotatedObject.addAnnotation(new Annotation("Num Images", Integer.toString(nNumImages)));
            }
            Collection<Annotation> vAnnotations = annotatedObject.getAnnotations();

            for (Annotation annot : vAnnotations)
            {
                // Annotations are keyed by name, so a later one with the same name replaces an
                // earlier one and each name yields a single column.
                annotMap.put(annot.getName(), annot);
            }
        }

        int size = annotMap.size();
        String fullNameArray[] = annotMap.keySet().toArray(new String[size]);

        AnnotColumnMenu columnMenu = new AnnotColumnMenu(fullNameArray);

        // select the default columns present in the results, otherwise the first few annotations
        Vector<AnnotColumnDesc> selectedColumns = new Vector<AnnotColumnDesc>();



        // Default columns for this data type are kept only if some object carries an annotation of
        // that name.
        AnnotColumnDesc[] annotDescs = AnnotColumnMenu.getDefaultColumnDescriptions(dataType);
        for (AnnotColumnDesc desc : annotDescs)
        {
            if (annotMap.containsKey(desc.getName()))
            {
                selectedColumns.add(desc);
            }
        }
        // With no defaults present, the first annotations in the map's unspecified iteration order
        // are used; the count is checked after adding, so at most six columns are chosen.
        if (selectedColumns.size() == 0)
        {
            int i = 0;
            for (Annotation annotation : annotMap.values())
            {
                selectedColumns.add(new AnnotColumnDesc(annotation.getName(), annotation.getToolTipText()));
                i++;
                System.out.println("add AnnotColumnDesc: " + annotation.getName());
                if ( i > 5)
                    break;
            }

        }
        // When the map is empty nothing is selected and the menu keeps whatever selection it
        // starts with.
        if (selectedColumns.size() > 0)
            columnMenu.setSelectedColumns(selectedColumns.toArray(new AnnotColumnDesc[selectedColumns.size()]));
        return columnMenu;
    }

    // ------------------------
    // --- private getPanelException ------
    // ------------------------
    private JPanel getPanelException()
    {
        JPanel errorPanel = new JPanel(new BorderLayout());

        JLabel errorLabel = new JLabel();
        errorLabel.setFont(Constants.FONT_SMALL);
        errorLabel.setForeground(Constants.FONT_COLOR);

        if (sourceResult.getException() != null)
            errorLabel.setText(sourceResult.getException().getMessage());
        else
            errorLabel.setText("Undefined exception occured");


        PanelBuilder builder;
        CellConstraints cc = new CellConstraints();
        // The first four columns repeat the header layout, so the message in column 4 lines up
        // under the header text.
        FormLayout layout = new FormLayout("5dlu, 15dlu, 5dlu, 330dlu:grow, 5dlu, 18dlu, 5dlu, 15dlu, 5dlu", "1dlu, 15dlu, 2dlu");
        builder = new PanelBuilder(layout, errorPanel);

        builder.add(errorLabel, cc.xy(4, 2));
        builder.getPanel().setOpaque(false);

        return builder.getPanel();
    }
}
