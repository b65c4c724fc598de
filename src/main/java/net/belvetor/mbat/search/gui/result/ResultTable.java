package net.belvetor.mbat.search.gui.result;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import net.belvetor.common.util.HyperlinkListener;

@SuppressWarnings("serial")
public class ResultTable extends JTable
{
	/**
	 * Model and view index of the Add column; moveColumn keeps it at view position 0.
	 */
	public static final int ADD_COLUMN = 0;					// first column is for "add result" checkbox
	private ResultTableModel tableModel;					// table model for this result table
	private ThumbnailRetriever thumbnailRetriever;			// worker thread to retrieve thumbnails
	private final JToolTip sharedLabelTip;					// a tooltip for the name and desc cols
	private String defaultToolTipText;						// an override to the default label tooltip
	private Point currentMousePosition;
	
	/**
	 * Constructor
	 * 
	 * @param columnDescs		descriptors of the annotation columns
	 * @param vAnnotatedObjects	annot objects of filtered query result (passed to the table model)
	 */
	public ResultTable(AnnotColumnDesc[] columnDescs,
			Vector<SelectableAnnotatedObject> vAnnotatedObjects)
	{
		/* Create the table model */
		setModelColumnNames(columnDescs, vAnnotatedObjects);

		updateUI();
		defaultToolTipText = null;
		// Built from the same vector as the model, so the model row numbers passed to it match its
		// own.
		thumbnailRetriever = new ThumbnailRetriever(vAnnotatedObjects);
		
		// what follows is a bunch of hackage to enforce different tool tips type per column

		// tooltip for name and desc
		sharedLabelTip = new JToolTip()
		{
			ThumbnailPanel pane = new ThumbnailPanel("");
			
			{
				setLayout(new BorderLayout());
				add(pane);
			}
			
			@Override
			public Dimension getPreferredSize()
			{
				// Takes the size of the pane so the tooltip grows with the label text.
				return pane.getPreferredSize();
			}
		};
		
		this.addMouseMotionListener(new MouseMotionAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				// createToolTip reads this position; it is null until the first mouse move.
				currentMousePosition = e.getPoint();
			}
		});
		TableToolTipListener toolTipListener = new TableToolTipListener(this);
		toolTipListener.setInsideTimerPeriod(-1);
		this.addMouseListener(toolTipListener);
		this.addMouseMotionListener(toolTipListener);
		this.addComponentListener(toolTipListener);
				
		// for hyperlinks
		HyperlinkListener hyperlinkListener = new HyperlinkListener();
		this.addMouseListener(hyperlinkListener);
		this.addMouseMotionListener(hyperlinkListener);
	}

	/**
	 * Prefetch the thumbnail at given row.
	 * 
	 * @param r
	 *            Table row whose thumbnail should be retrieved
	 */
	public void prefLoadThumbnail(int r)
	{
		// Map the row to the model and submit to the thumbnail retriever
		r = convertRowIndexToModel(r);
		// The view row is converted first because sorting can make view and model rows differ.
		thumbnailRetriever.prefLoadThumbnail(r);
	}
	
	public void setModelColumnNames(AnnotColumnDesc[] columnDescs,
			Vector<SelectableAnnotatedObject> vAnnotatedObjects)
	{
		tableModel = new ResultTableModel(columnDescs, vAnnotatedObjects);

		// The column model is set before setModel so that the columns created from the new model
		// go into this model.
		setColumnModel(new DefaultTableColumnModel()
		{
            @Override
            public void moveColumn(int columnIndex, int newIndex)
            {
            	// prevent the first column from being moved or replaced
            	if ((columnIndex == ADD_COLUMN) || (newIndex == ADD_COLUMN))
            	{
            		return;
            	}
            	
            	super.moveColumn(columnIndex, newIndex);
            } 
        });
		
		setModel(tableModel);
	}
	
	public AnnotColumnDesc[] getModelColumnDescs()
	{
		return tableModel.getColumnDescs();
	}
	
	/**
     * Creates the tool tip for the cell under the mouse cursor. The "add"
     * column has no tooltip, the "name" column shows the thumbnail and the
     * other columns show the default text or the cell's value.
     * 
     * @return the tool tip for the current mouse position, or null
     */
    @Override
    public JToolTip createToolTip()
    {
		int row = this.convertRowIndexToModel(this.rowAtPoint(currentMousePosition));
		int col = this.convertColumnIndexToModel(this.columnAtPoint(currentMousePosition));
		if (col == ADD_COLUMN)
		{
			return null;
		}
		else if (col == ResultTableModel.NAME_COLUMN)
		{
			return thumbnailRetriever.getToolTip(row);
		}
		else
		{
			ThumbnailPanel pane = (ThumbnailPanel)sharedLabelTip.getComponent(0);
			// A text set through setToolTipText replaces the cell value for every column except
			// Add and Name.
			if (defaultToolTipText != null)
			{
				pane.setLabelText(defaultToolTipText);
			}
			else
			{
				Object value = tableModel.getValueAt(row, col);
				// Returning null means no tooltip is shown for an empty cell.
				if (value == null) return null;
				String str = value.toString();
				if (str == null) return null;
				pane.setLabelText(str);
			}
			return sharedLabelTip;
		}    	
    }
	
    /**
     * Set the default tool tip text for this table to the specified value.
     * This value overrides the automatic tool tip creation of this table.
     * 
     * @param newToolTipText	The new default tool tip text.
     */
	@Override
	public void setToolTipText(String newToolTipText)
	{	
   		// Only stores the text; super is not called, so ToolTipManager registration does not
   		// happen here. Passing null brings back the per-cell tooltips.
   		defaultToolTipText = newToolTipText;
	}
	
	/**
	 * Turn on or off the pre-loading of thumbnails.
	 * 
	 * @param loadThumbnails  true if thumbnails are to be pre-fetched, false o/w
	 */
	public void setLoadThumbnails(Boolean loadThumbnails)
	{
		// Unboxed, so a null argument throws NullPointerException.
		if (loadThumbnails)
		{
			// Start loading thumbnails, if they haven't already been started
			if (!thumbnailRetriever.isLoading()) (new Thread(thumbnailRetriever)).start();
		}
		else
		{
			// Stop loading thumbnails, if they're currently being loaded
			if (thumbnailRetriever != null) thumbnailRetriever.stopLoading();
		}
	}
	
	/**
	 * Modifies the prepareRenderers from the superclass so that
	 * a "hyperlinks are blue" render applies to all locators
	 */
	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int rowIndex,
			int vColIndex)
	{
		// Renderers are shared between cells, so the colour is set for every String cell, or a
		// blue foreground would carry over to the next cell.
		Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
		Object obj = getValueAt(rowIndex, vColIndex);

		if (c instanceof JComponent && obj instanceof String)
		{
			JComponent jc = (JComponent) c;
			if (((String) obj).indexOf("://") > 2)
			{
				jc.setForeground(Color.blue);
			}
			else
			{
				jc.setForeground((Color) UIManager.get("Table.foreground"));
			}
		}

		return c;
	}

	// Override header tooltip to one from column descriptor
	@Override
	public JTableHeader createDefaultTableHeader()
	{
		return new JTableHeader(columnModel)
		{
			@Override
			public String getToolTipText(MouseEvent e)
			{
				Point p = e.getPoint();
				// Converts the x position to a view column and then to a model index before
				// reading the descriptor, so tooltips follow moved columns.
				int index = columnModel.getColumnIndexAtX(p.x);
				int realIndex = columnModel.getColumn(index).getModelIndex();
				return tableModel.getColumnDescs()[realIndex].getToolTipText();
			}
		};
	}

}
