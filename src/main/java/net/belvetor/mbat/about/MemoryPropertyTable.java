/*
 * Table of three JVM memory figures in bytes, read from Runtime each time the table is made
 * visible and shown as whole numbers with grouping separators.
 */
package net.belvetor.mbat.about;

import java.awt.Color;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.UIManager;

public class MemoryPropertyTable extends JTable {
    
    public static final String[] TITLES = { "Memory", "Size" };
    private final Object[][] m_value = {
         {"Maximum VM memory", null},
         {"VM used memory", null},
         {"VM heap space", null},
    };

    private final ObjectArrayTableModel m_model = new ObjectArrayTableModel(m_value, TITLES);

    public MemoryPropertyTable() {
        // Declaring the second column as Long routes its cells to the number renderer registered
        // below for Long.class.
        m_model.setColumnClass(new Class[] { String.class, Long.class });
        NumberFormatRenderer numberFormatRenderer = new NumberFormatRenderer(new DecimalFormat("###,###"));
        // Taking the look-and-feel table colour keeps the label renderer's text colour the same as
        // the other cells.
        numberFormatRenderer.setForeground((Color) UIManager.get("Table.foreground"));
        setDefaultRenderer(Long.class, numberFormatRenderer);
        this.setModel(m_model);
        
    }

    public void setVisible(boolean visible) {
        if(visible) {
            Runtime runtime = Runtime.getRuntime();
            // Used memory is total minus free: with 256 MB total and 100 MB free the second row
            // shows 156 MB in bytes.
            m_value[0][1] = new Long(runtime.maxMemory());
            m_value[1][1] = new Long(runtime.totalMemory() - runtime.freeMemory());
            m_value[2][1] = new Long(runtime.freeMemory());
            // The same array is passed back, so this call only fires a data change that repaints
            // the new values.
            m_model.setData(m_value);
        }
        super.setVisible(visible);
    }
    
}
