/*
 * Shows the active layer's metadata and annotations as two stacked name/value tables.
 * setActiveLayer hands the layer's two vectors to the table models and fires a full data change so
 * both tables redraw. The models keep the vectors themselves, not copies: column 0 reads each
 * annotation's name and column 1 its data. Cells whose text holds "://" after at least three
 * characters are drawn blue with a hand cursor, and every cell gets its value as a tooltip.
 */
package zenlaLix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import net.belvetor.common.util.HyperlinkListener;

public class JControlPanelInfo
{
	private JPanel			m_panelMain	= new JPanel();
	private JLayer			m_layer;
	private InfoTable		m_tableMetaData;
	private InfoTable		m_tableAnnotations;
	
	public class InfoTable extends JTable
	{
		public InfoTable(String sColName0, String sColName1)
		{
			super(new InfoTableModel(sColName0, sColName1));
			
			HyperlinkListener mouseListenerHyperlink = new HyperlinkListener();
			addMouseListener(mouseListenerHyperlink);
			addMouseMotionListener(mouseListenerHyperlink);            
		}
		
		public Component prepareRenderer(TableCellRenderer renderer, int nRowIndex, int vColIndex)
		{
			Component c = super.prepareRenderer(renderer, nRowIndex, vColIndex);
			
			Object obj = getValueAt(nRowIndex, vColIndex);
			
			//  Show cells whose value looks like a URL as hyperlinks
			if (c instanceof JComponent && obj instanceof String)
			{
				JComponent jc = (JComponent)c;
				if (((String)obj).indexOf("://") > 2)
				{
					jc.setForeground(Color.blue);
					jc.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
				else
				{
					// The renderer component is reused for many cells, so non-link cells must
					// reset the colour and cursor. Otherwise they would keep the link look from
					// the last link cell drawn.
					jc.setForeground((Color)UIManager.get("Table.foreground"));
					jc.setCursor(Cursor.getDefaultCursor());
				}
			}
			
			if(c instanceof JComponent)
			{
				JComponent jc = (JComponent)c;
                // The tooltip repeats the full value, so text cut off by the column width can
                // still be read.
                jc.setToolTipText((String)getValueAt(nRowIndex, vColIndex));
            }            

			return c;
		}
	}
		
	public class InfoTableModel extends AbstractTableModel
	{
		/**
		 * Default headers, which the two-argument constructor overwrites. The column count comes
		 * from COLUMN_CLASS, so the two arrays must stay the same length.
		 */
		private String[] 						m_pColumnNames = {"Property","Value"};
		private Vector<net.belvetor.mbat.core.datatypes.Annotation> m_vAnnotations;
        private final Class[] 					COLUMN_CLASS = new Class[] {String.class, String.class};
        
        public InfoTableModel()
        {
        }
        
		public InfoTableModel(String sColName0, String sColName1)
		{
			m_pColumnNames[0] = sColName0;
			m_pColumnNames[1] = sColName1;
		}
		
		public void setAnnotations(Vector<net.belvetor.mbat.core.datatypes.Annotation> vAnnotations)
		{
			m_vAnnotations = vAnnotations;
		}
		
		public Vector<net.belvetor.mbat.core.datatypes.Annotation> getAnnotations()
		{
			return m_vAnnotations;
		}
		
        public int getColumnCount()
		{
			return COLUMN_CLASS.length;
		}
        
        public String getColumnName(int column)
		{
			if (column >= 0 && column < m_pColumnNames.length) {
	            return m_pColumnNames[column];
	        }
	        return null;
		}
		
	    public Class getColumnClass(int column)
		{
	        return COLUMN_CLASS[column];
	    }

		public int getRowCount()
		{
			if(m_vAnnotations == null)
				return 0;
			else
				return m_vAnnotations.size();
		}

		/**
		 * Rows past the end of the vector yield null; any column other than 0 returns the data.
		 */
		public Object getValueAt(int row, int col)
		{
			if(row < m_vAnnotations.size())
				return col == 0 ? m_vAnnotations.get(row).getName() : m_vAnnotations.get(row).getData();
			else
				return null;
		}
		
	}
	
	public JControlPanelInfo()
	{
		m_tableMetaData = new InfoTable("Metadata", "Value");
		m_tableAnnotations = new InfoTable("Annotation", "Value");
		
		GroupLayout layout = new GroupLayout(m_panelMain);
		m_panelMain.setLayout(layout);
		// The tables are not inside their own scroll panes, which would add the headers
		// themselves. So each header is laid out above its table by hand, and JControlPanel
		// scrolls the whole panel.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(m_tableMetaData.getTableHeader())
				.addComponent(m_tableMetaData)
				.addComponent(m_tableAnnotations.getTableHeader())
				.addComponent(m_tableAnnotations));
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addComponent(m_tableMetaData.getTableHeader())
				.addComponent(m_tableMetaData, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE)
				.addGap(10)
				.addComponent(m_tableAnnotations.getTableHeader())
				.addComponent(m_tableAnnotations, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE));
	}
	
	public Component getComponentMain()
	{
		return m_panelMain;
	}
	
	/**
	 * A null layer is ignored and the previous layer's data stays shown. Both models get their new
	 * vectors before either change event fires.
	 */
	public void setActiveLayer(JLayer layer)
	{
		// Re-selecting the layer already shown refreshes its tables (its data may have been reloaded).
		if(layer == null)
			return;
		
		m_layer = layer;
		((InfoTableModel)m_tableMetaData.getModel()).setAnnotations(m_layer.getMetaData());
		((InfoTableModel)m_tableAnnotations.getModel()).setAnnotations(m_layer.getAnnotations());
		((InfoTableModel)m_tableMetaData.getModel()).fireTableDataChanged();
		((InfoTableModel)m_tableAnnotations.getModel()).fireTableDataChanged();
	}
}
