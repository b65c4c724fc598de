package net.belvetor.mbat.search.gui.search;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.belvetor.mbat.search.metadata.DependencyListener;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.search.metadata.SearchParamGroup;
import net.belvetor.mbat.search.metadata.UMDDependency;

/**
 * Implementation of the fully managed search panel. This panel handles
 * addition and deletion of search parameter groups by GUI means. Dependencies
 * are applied by calling
 * {@link DependencyListener#applyDependencies(UMDDependency[])}
 * on this panel.
 *
 */
public class
SearchPanel
extends JPanel
implements DependencyListener
{
    /**
     * maps each search param group to its panel
     */
    private TreeMap<SearchParamGroup, SearchGroupPanel> panelMap;
    /**
     * Every known group. applyDependencies scans it to add or drop panels according to each
     * group's displayed flag.
     */
    private SearchParamGroup[] groupArray;

    private Vector<DataSelectListener> dataSelectListeners;
    private Vector<SearchListener> searchListeners;

    public
    SearchPanel(SearchParamGroup[] groupArray)
    {
        this.groupArray = groupArray;

        // A TreeMap with no comparator needs SearchParamGroup keys that are Comparable. Panels are
        // shown in key order.
        panelMap = new TreeMap<SearchParamGroup, SearchGroupPanel>();
        searchListeners = new Vector<SearchListener>();
        dataSelectListeners = new Vector<DataSelectListener>();

        // The map is still empty here, so the first layout has no groups.
        updatePanel();
    }

    public void
    clearOptions()
    {
        // Only the map is cleared. Each group's displayed flag is left as is, so a later
        // applyDependencies re-adds any group still marked displayed.
        panelMap.clear();
        updatePanel();
    }

    private SearchGroupPanelSimple
    createGroupPanel(SearchParamGroup group, DependencyListener dListener)
    {
        SearchGroupPanelSimple groupPanel =
            new SearchGroupPanelSimple(group, true);
        groupPanel.addDependencyListener(dListener);
        groupPanel.setOpaque(false);
        return groupPanel;
    }

    /**
     * adds the given search parameter group to our list, and displays it.
     * This panel is registered as the dependency listener of the new group
     * panel.
     *
     */
    public void
    addParamGroup(SearchParamGroup group)
    {
        // Must be set before updatePanel, which skips groups that are not displayed. Adding a
        // group already in the map replaces its panel.
        group.setDisplayed(true);

        SearchGroupPanelSimple groupPanel =
            createGroupPanel(group, this);

        panelMap.put(group, groupPanel);
        updatePanel();
    }

    public void
    removeParamGroup(SearchParamGroup group)
    {
        group.setDisplayed(false);
        panelMap.remove(group);
        updatePanel();
    }

    @Override
    public void
    applyDependencies(UMDDependency[] dependArray)
    {
        /* apply every dependency */
        for (UMDDependency depend : dependArray) {
            // Dependencies are applied first so the displayed flags are current before the scan
            // below.
            depend.apply();
        }

        /* dynamically update the visible SearchGroupPanel list */
        for (SearchParamGroup group : groupArray) {
            if (group.isDisplayed()) {
                /* if the group isn't already in our panel list, then add it */
                if (!panelMap.containsKey(group)) {
                    SearchGroupPanelSimple groupPanel = createGroupPanel(group, this);
                    panelMap.put(group, groupPanel);
                }
            }
            else {
                /* if it should no longer be visible, then remove it from our panel list */
                panelMap.remove(group);
            }
        }
        updatePanel();
        // Listeners are told only after the layout has been rebuilt.
        DataSelectEvent event = getDataSelectEvent();
        for (DataSelectListener dataSelectListener : dataSelectListeners) {
            dataSelectListener.optionDisplayChanged(event);
        }
    }

    public void
    addDataSelectListener(DataSelectListener listener)
    {
        dataSelectListeners.add(listener);
    }

    public void
    addSearchListener(SearchListener listener)
    {
        searchListeners.add(listener);
    }

    protected void
    updatePanel()
    {
        /* remove all items for a reset and rebuild */
        removeAll();

        /* build the visible list of available panels */
        Vector<SearchGroupPanel> panelList = new Vector<SearchGroupPanel>();

        Set<SearchParamGroup> paramGroupSet = panelMap.keySet();
        Iterator<SearchParamGroup> iClassItr = paramGroupSet.iterator();
        while (iClassItr.hasNext()) {
            SearchParamGroup group = iClassItr.next();
            if (group.isDisplayed()) {
                SearchGroupPanel panel = panelMap.get(group);
                // The enabled state is copied from the group on every rebuild.
                panel.setEnabled(group.isEnabled());
                panelList.add(panel);
            }
        }

        /* specify the column layout with a human-readable string */
        String horizLayout = "10dlu, fill:pref:grow, 10dlu";

        /* specify the row layout with a human-readable string */
        String vertLayout = "";

        /* add a row for each available panel */
        for (int j = 0; j < panelList.size(); j++) {
            // n panels give "3dlu, pref, " repeated n times plus a closing 3dlu. With 2 panels
            // that is 3dlu, pref, 3dlu, pref, 3dlu, and the panels go in at rows 2 and 4.
            vertLayout += "3dlu, pref, ";
        }
        vertLayout += "3dlu";

        /* specify the row and column layout */
        FormLayout layout = new FormLayout(horizLayout, vertLayout);

        /* use the builder as a wrapper to JPanel */
        JPanel panelWallpaper = new JPanel();
        panelWallpaper.setOpaque(false);
        PanelBuilder builder = new PanelBuilder(layout, panelWallpaper);
        CellConstraints cc = new CellConstraints();

        /* add the search parameter groups */
        int i = 0;
        Iterator<SearchGroupPanel> iItr = panelList.iterator();
        while (iItr.hasNext()) {
            SearchGroupPanel searchGroupPanel = (SearchGroupPanel)iItr.next();

            /* hook up an action listener to trigger a remove search panel
             */
            searchGroupPanel.clearActionListeners();
            searchGroupPanel.addActionListener(closeListener);
            searchGroupPanel.addDocumentListener(documentListener);

            i+= 2;
            builder.add(searchGroupPanel, cc.xy(2, i));
        }
        JScrollPane scrollPane = new JScrollPane(builder.getPanel());
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        add(scrollPane);
        setOpaque(false);
        // Refreshes the display after the removeAll and add above.
        updateUI();
    }

    public SearchParam[]
    getSelectedParameters()
    throws Exception
    {
        String sErrorString = "";
        boolean bHasEmptyParameter = false;

        /* aggregate the selected parameters */
        Vector<SearchParam> paramList = new Vector<SearchParam>();
        Iterator<SearchGroupPanel> iItr = panelMap.values().iterator();
        while (iItr.hasNext()) {
            SearchGroupPanel optionPanel = iItr.next();
            SearchParam[] params = optionPanel.getSelectedParams();
            // A group without rows gives no array, and a row without a component no parameter.
            if (params == null)
                continue;
            for (SearchParam param : params) {
                if (param == null)
                    continue;
                // Parameters without a value are not returned. Each one adds its description as a
                // line of the error message.
                if (param.getValue() != null) {
                    paramList.add(param);
                }
                else {
                    bHasEmptyParameter = true;
                    sErrorString += param.getDesc() + "\n";
                }
            }
        }

        // Thrown only after every panel has been scanned, so the message lists all empty
        // parameters at once.
        if (bHasEmptyParameter) {
            System.err.println("bhasEmptyParameter=true");
            throw new Exception(sErrorString);
        }

        int size = paramList.size();
        // Returns null rather than an empty array when nothing is selected.
        if (size > 0)
            return paramList.toArray(new SearchParam[size]);

        return null;
    }

    public SearchParam[]
    getSelectedDataTypeParam()
    {
        return null;
    }

    private ActionListener closeListener = new ActionListener() {
        public void
        actionPerformed(ActionEvent e)
        {
            SearchGroupPanel groupPanel = (SearchGroupPanel)e.getSource();
            // The group is deselected before it is removed from the map and the layout.
            groupPanel.getSearchGroup().setSelected(false);
            removeParamGroup(groupPanel.getSearchGroup());

            DataSelectEvent event = getDataSelectEvent();
            for (DataSelectListener dataSelectListener : dataSelectListeners) {
                dataSelectListener.optionDisplayChanged(event);
            }
        }
    };

    private DataSelectEvent
    getDataSelectEvent()
    {
        return new DataSelectEvent(this, DataSelectEvent.SELECTION_CHANGED, null);
    }


    public DocumentListener documentListener = new DocumentListener() {

        public void
        insertUpdate(DocumentEvent e)
        {
            // Any insertion enables search.
            notifySearchListeners(true);
        }

        public void
        removeUpdate(DocumentEvent e)
        {
            if (e.getLength() == 0)
                notifySearchListeners(false);
        }

        public void
        changedUpdate(DocumentEvent e)
        {
            notifySearchListeners((e.getLength() == 0) ? false:true);
        }

    };

    /**
     * One event object is built and passed to every registered listener in registration order.
     */
    private void
    notifySearchListeners(boolean enabled)
    {
        SearchEvent event;
        Iterator<SearchListener> it = searchListeners.iterator();
        if (enabled) {
            event = new SearchEvent(SearchEvent.EVENT_TYPE.SEARCH_ENABLED);
            event.setMessage("Search enabled");
        }
        else {
            event = new SearchEvent(SearchEvent.EVENT_TYPE.SEARCH_DISABLED);
            event.setMessage("Search disabled");
        }
        while (it.hasNext()) {
            SearchListener sl = it.next();
            sl.searchStatusChanged(event);
        }
    }
}
