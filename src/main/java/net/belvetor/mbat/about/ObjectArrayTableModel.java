/*
 * Table model over a two-dimensional array of rows, with optional column titles and column
 * classes. The arrays are held by reference, so a caller may change cells in place and then call
 * setData to announce it. Setters that change titles or column classes fire a structure change,
 * while setData with rows only fires a data change.
 */
package net.belvetor.mbat.about;

import javax.swing.table.AbstractTableModel;

public class ObjectArrayTableModel extends AbstractTableModel {

    private Object[][] m_objArray;
    private String[] m_title;
    private Class[] m_colClass;

    public ObjectArrayTableModel() {
        this(null, null);
    }

    public ObjectArrayTableModel(Object[][] objArray, String[] title) {
        m_objArray = objArray;
        m_title = title;
    }

    /**
     * Column count comes from the first row when there are rows, otherwise from the titles, and is
     * 0 when both are null.
     */
    public int getColumnCount() {
        if (m_objArray!=null && m_objArray.length>0)
            return m_objArray[0].length;
        else
            return m_title==null ? 0 : m_title.length;
    }

    public String getColumnName(int col) {
        // Without titles the AbstractTableModel default names are used: "A", "B" and so on.
        if (m_title==null)
            return super.getColumnName(col);
        else
            return m_title[col];
    }

    public void setColumnName(String name, int col) {
        // Requires titles to be set and col to be within their length, otherwise an exception is
        // thrown.
        m_title[col] = name;
        fireTableStructureChanged();
    }
    
    public int getRowCount() {
        return m_objArray==null ? 0 : m_objArray.length;
    }
    
    public Object getValueAt(int row, int col) {
        return m_objArray[row][col];
    }

    public void setData(Object[][] objArray) {
        // Only a data change is fired, so the new rows must keep the same column count and column
        // order.
        m_objArray = objArray;
        fireTableDataChanged();
    }

    public void setData(Object[][] objArray, String[] title) {
        m_objArray = objArray;
        m_title = title;
        fireTableStructureChanged();
    }
    
    public void setTitle(String[] title) {
        m_title = title;
        fireTableStructureChanged();
    }
    
    public Class getColumnClass(int columnIndex) {
        // Without declared column classes every column reports Object.class, so JTable uses its
        // generic renderer.
        if (m_colClass==null)
            return super.getColumnClass(columnIndex);
        else
            return m_colClass[columnIndex];
        
    }

    public void setColumnClass(Class[] colClass) {
        m_colClass = colClass;
        fireTableStructureChanged();
    }

}
