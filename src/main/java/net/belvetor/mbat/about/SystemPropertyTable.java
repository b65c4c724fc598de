/*
 * Fills a table with the Java system properties whose keys and values are both strings, one row
 * per property, ordered by name, in a model whose two columns are both typed as String.
 */
package net.belvetor.mbat.about;

import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JTable;

/**
 * The Java system properties, one row each, sorted by name.
 */
public class SystemPropertyTable extends JTable {

    public static final String[] TITLES = { "System Property", "Value" };

    public SystemPropertyTable() {
        Properties properties = System.getProperties();
        // The TreeSet orders names by String comparison, so uppercase names sort before lowercase
        // ones.
        TreeSet<String> names = new TreeSet<String>(properties.stringPropertyNames());
        Object[][] value = new Object[names.size()][];
        int i = 0;
        for (String name : names) {
            value[i++] = new Object[] { name, properties.getProperty(name) };
        }
        ObjectArrayTableModel model = new ObjectArrayTableModel(value, TITLES);
        model.setColumnClass(new Class[] { String.class, String.class });
        this.setModel(model);
    }

}
