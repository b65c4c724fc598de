/*
 * Table cell renderer that shows a Number through a replaceable NumberFormat, left aligned,
 * returning one shared label for every cell.
 */
package net.belvetor.mbat.about;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class NumberFormatRenderer extends JLabel implements TableCellRenderer {
  private NumberFormat m_format;

  public NumberFormatRenderer()  {
    // The "#" pattern prints whole numbers without grouping, so 1234.6 renders as "1235".
    this( new DecimalFormat("#") );
  }

  public NumberFormatRenderer( NumberFormat format )  {
    m_format = format;
    setHorizontalAlignment(SwingConstants.LEFT);
  }
  
  public Component getTableCellRendererComponent( 
    JTable table, Object value, boolean isSelected, 
    boolean hasFocus,int row, int column ) {

    // A null cell shows as empty text; any other value must be a Number, or the cast throws
    // ClassCastException.
    if (value==null)
      setText("");
    else {
      Number v = (Number)value;
      // Formatting goes through doubleValue, so Integer, Long and Double cells all use the same
      // format.
      setText( m_format.format(v.doubleValue()) );
    }
    return this;
  }
  
  public void setNumberFormat( NumberFormat format ) {
    m_format = format;
  }
  
  public NumberFormat getNumberFormat() {
    return m_format;
  }

}
