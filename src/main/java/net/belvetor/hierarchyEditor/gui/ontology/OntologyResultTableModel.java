package net.belvetor.hierarchyEditor.gui.ontology;

import java.awt.Event;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import net.belvetor.hierarchyEditor.ontology.OBOID;
import net.belvetor.hierarchyEditor.ontology.OBOModel;
import net.belvetor.hierarchyEditor.ontology.OBOModelListener;
import net.belvetor.hierarchyEditor.ontology.OBOStanza;
import net.belvetor.mbat.plugins.prefusecommon.io.OBOTag;

/**
 * Defines a simple wrapper around the OBOModel (so the table can use it to update its own data).
 * The table must contain all the data already in the OBOModel, or else the originating
 * ID pointer will be lost.
 */
public class OntologyResultTableModel extends AbstractTableModel implements OBOModelListener {
    private OBOModel oboModel;
    private Vector<OBOID> idList;
    private Vector<String> columnTagNames;          // column tag names displayed
    private LinkedHashMap<String, OntologyColumnName> columnNameMap;    // preserve the order of columns added

    /**
     * Create an instance of the result table model.  To ensure OBOIDs(accession IDs) remain
     * visually linked, they must be explicitly added at all times to the table.  Note, it
     * is okay if new columns are added, as long as the ID and ,if used, the name field are
     * not removed.
     */
    public OntologyResultTableModel(OBOModel oboModel) {
        this.oboModel = oboModel;

        // create a map of all column names that may be used
        columnNameMap = new LinkedHashMap<String, OntologyColumnName>();
        refreshColumnNameMap();

        idList = new Vector<OBOID>();
        columnTagNames = new Vector<String>();
        updateDisplayedColumnNames();
        oboModel.addOBOModelListener(this);
    }

    /**
     * Reset the column name map to the default "id" and "name" columns, both selected.
     */
    private void refreshColumnNameMap() {
        columnNameMap.clear();
        OntologyColumnName columnName = new OntologyColumnName("id");
        columnName.setSelected(true);
        columnNameMap.put(columnName.getName(), columnName);

        columnName = new OntologyColumnName("name");
        columnName.setSelected(true);
        columnNameMap.put(columnName.getName(), columnName);
    }

    /**
     * Copy in the list given in the search model, then fire a change notification.
     * The underlying OBOModel has all pertinent info.  Additionally, check for any new columns
     * to add to the table (i.e. if a new column name that was previously not a part
     * of the map).
     */
    public void setIDList(Vector<OBOID> idList) {
        // The vector is kept by reference, not copied, so later changes by the caller show up in
        // the table.
        this.idList = idList;

        // Each result may bring tag types not yet known; they are added as hidden columns so the
        // user can choose to show them. Existing entries, and their selection, are never replaced.
        for (OBOID id : idList) {
            OBOStanza stanza = oboModel.getTerm(id);
            for(String tagName : stanza.getTagTypeNames())
                if (!columnNameMap.containsKey(tagName)) {
                    OntologyColumnName columnName = new OntologyColumnName(tagName);
                    columnName.setSelected(false);
                    columnNameMap.put(columnName.getName(), columnName);
                }
        }
        // Only data changes are signalled; new columns stay hidden, so the column structure is
        // unchanged.
        super.fireTableDataChanged();
    }

    /**
     * Provide the number of columns to display in the table.
     */
    @Override
    public int getColumnCount() {
        return columnTagNames.size();
    }

    /**
     * Provide the column name for the given column.  If no column name exists (or the
     * column index value is too large), null is returned.
     */
    @Override
    public String getColumnName(int columnIndex) {
        // Negative indices are not checked here and would throw from the vector.
        if (columnIndex < columnTagNames.size()) {
            return columnTagNames.get(columnIndex);
        } else
            return null;
    }

    /**
     * Provide the number of rows in the table's data model.
     */
    @Override
    public int getRowCount() {
        return idList.size();    // thread-safe method--no synchronized block needed
    }

    /**
     * Determine the ID at the given row value, and add to the row the data at the given
     * tag name sense.    The attribute tag is first checked; if this is unable to provide any
     * data, the relationship data is examined.  If null, this cell should remain blank.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex < idList.size() && columnIndex < columnTagNames.size()) {
            // ids should not change once they are in this table model
            OBOID id = idList.get(rowIndex);
            OBOStanza stanza = oboModel.getTerm(id);
            String tagName = columnTagNames.get(columnIndex);
            // A name found among attribute tags hides any relation of the same name.
            Vector<OBOTag> tagList = stanza.getTaglist(tagName);
            if (tagList == null)
                tagList = stanza.getRelationList(tagName);

            if (tagList != null && tagList.size() > 0)
                if (tagList.size() > 1)
                    return "Multiple";
                else
                    return tagList.get(0).getStrData();
            else
                return null;
        }
        return null;    // no data; cell is blank
    }

    /**
     * Base table model cannot set any values.  The underlying ontology model must be relied
     * upon to provide all necessary data. Nothing will occur.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // no operation
    }

    /**
     * Users may not edit any column.  All data must be acquired from the underlying
     * OBOModel directly.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Get the ontology ID of the given row.
     */
    public OBOID getOBOID(int row) {
        // No bounds check; an index outside the list throws.
        return idList.get(row);
    }

    /**
     * Scan the column name map and rebuild the list of currently displayed column names
     * from the selected entries in the map.  Presumably this map has been updated by user
     * input from an outside method.
     */
    public void updateDisplayedColumnNames() {
        // Rebuilt in map insertion order: "id" and "name" first, then tags in the order first
        // seen.
        columnTagNames.clear();
        for (OntologyColumnName columnName : columnNameMap.values()) {
            if (columnName.isSelected())
                columnTagNames.add(columnName.getName());
        }
        super.fireTableDataChanged();
        // The structure event is needed as well, because the number and names of columns may have
        // changed; the data event alone would leave the old columns.
        super.fireTableStructureChanged();
    }

    /**
     * After changes in the ontology model have occurred, update the displayed columns
     * of the table model.
     */
    @Override
    public void OBODataChanged(Event e) {
        // Any ontology change rebuilds and re-announces the columns, even when the selection is
        // unchanged.
        updateDisplayedColumnNames();
    }

    /**
     * Make available the internal column name map structure, which contains
     * all columns--selected or not.
     */
    public LinkedHashMap<String, OntologyColumnName> getColumnNameMap() {
        return columnNameMap;
    }

    /**
     * Provides a summary of all the relevant info for the taglist at the given
     * row and column.  Formats the string using HTML for easy word wrapping.
     * If no tool tip text needs to be shown, return null.
     * The caller is responsible for ensuring the rows of this table are always
     * a one-to-one correspondence with the rows of the displayed table.
     */
    public String getToolTip(int rowIndex, int colIndex) {
        if (rowIndex >= 0 && rowIndex < idList.size() && colIndex >= 0 && colIndex < columnTagNames.size()) {
            OBOStanza term = oboModel.getTerm(idList.get(rowIndex));
            String dataStr = "<html><body>";

            String typeName = columnTagNames.get(colIndex);
            Vector<OBOTag> tagList = term.getTaglist(typeName);
            if (tagList == null)
                tagList = term.getRelationList(typeName);

            if (tagList != null) {
                for (OBOTag tag : tagList) {
                    // 12 is the length of the opening "<html><body>", so a separator is added
                    // before every tag except the first.
                    if (dataStr.length() > 12)
                        dataStr += "\n<br>";

                    dataStr += "\n<b>" + tag.getName() + "</b>";
                    dataStr += "\n<br><p>" + tag.getStrData() + "</p>";
                }
                dataStr += "</body></html>";
                return dataStr;
            }
        }
        return null;
    }
}
