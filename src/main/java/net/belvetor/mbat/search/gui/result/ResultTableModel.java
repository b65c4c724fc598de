package net.belvetor.mbat.search.gui.result;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import net.belvetor.mbat.core.datatypes.Annotation;
import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;

@SuppressWarnings("serial")
public class ResultTableModel extends AbstractTableModel
{
	/**
	 * Column layout: 0 is Add, 1 is Name, and the descriptors given to the constructor follow from
	 * 2.
	 */
	public static final int ADD_COLUMN = 0;
	public static final int NAME_COLUMN = 1;
	
	private AnnotColumnDesc[] annotDescs;								// annotations headers
	private Object[][] data;									// 2-dim array for each row & column

	ResultTableModel(AnnotColumnDesc[] origAnnotDescs,
			Vector<SelectableAnnotatedObject> vAnnotatedObjects)
	{
		updateModel(origAnnotDescs, vAnnotatedObjects);
	}

	public AnnotColumnDesc[] getColumnDescs()
	{
		return annotDescs;
	}
	
	private void updateModel(AnnotColumnDesc[] origColumnDescs,
			Vector<SelectableAnnotatedObject> vAnnotatedObjects)
	{
		// Two extra columns before the given ones; three descriptors give five columns.
		int liNumColumns = origColumnDescs.length + 2;
		
		annotDescs = new AnnotColumnDesc[liNumColumns];

		// annotDescs[0] is checkout column
		annotDescs[0] = new AnnotColumnDesc("Add", "Add result to cart");
		
		// annotDescs[1] is name column
		annotDescs[1] = new AnnotColumnDesc("Name", "Result name");

		// annotDescs[2..] is original column
		System.arraycopy(origColumnDescs, 0, annotDescs, 2, annotDescs.length-2);

		data = new Object[vAnnotatedObjects.size()][liNumColumns+2];
		for (int i = 0; i < vAnnotatedObjects.size(); i++)
		{
			mbAnnotatedObject mbInputAnnotObj = vAnnotatedObjects
					.elementAt(i).getAnnotatedObject();
			
			// first column is checkbox selector; initialized from the object's selection state
			data[i][ADD_COLUMN] = vAnnotatedObjects.elementAt(i).getIsSelected();
			
			// second column is result name; object is initialized with this string
			data[i][NAME_COLUMN] = mbInputAnnotObj.getName();
			
			// this is a O(columns * rows) algorithm
			for (int j = 2; j < liNumColumns; j++)
			{
				// matches columns to annotation objects with descriptor at column
				Annotation annot = mbInputAnnotObj.getAnnotation(annotDescs[j].getName());
				
				// A cell stays null unless the annotation has data whose string form is non-empty;
				// the Annotation itself is stored, not its string.
				data[i][j] = null;
				
				// skips columns with empty locators
				if (annot != null && annot.getData() != null)
				{
					String annotStr = annot.getData().toString();
					if (annotStr != null && annotStr.length() > 0)
					{
						data[i][j] = annot;
					}
				}
			}

		}
	}

	@Override
	public int getRowCount()
	{
		// Reports no rows until data exists.
		if (data != null)
			return data.length;
		else
			return 0;
	}

	@Override
	public String getColumnName(int j)
	{
		return 	annotDescs[j].getName();
	}

	@Override
	public int getColumnCount()
	{
		if (data != null)
			return annotDescs.length;
		else
			return 0;
	}

	@Override
	public Object getValueAt(int i, int j)
	{
		// Rows at or beyond data.length give null.
		if (i < data.length && j <= annotDescs.length)
			return data[i][j];
		else
			return null;
	}

	@Override
	public void setValueAt(Object value, int i, int j)
	{
		if (i < data.length && j <= annotDescs.length)
			data[i][j] = value;
	}

	// returns the class type of the column for the specified column
	@Override
	public Class getColumnClass(int j)
	{
		// The class comes from row 0, so an empty model or a null cell in row 0 gives
		// String.class.
		Object value = getValueAt(0, j);
		if (value != null)
			return value.getClass();
		else
			return String.class;
	}

	// tells the table which cells are editable (element is editable if 
	// method returns true)
	@Override
	public boolean isCellEditable(int row, int column)
	{
		// No cell is editable, the Add column included; values change only through setValueAt,
		// which fires no change event.
		return false;
	}
}
