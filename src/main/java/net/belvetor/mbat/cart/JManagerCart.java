package net.belvetor.mbat.cart;

import com.jidesoft.swing.JideSplitButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import net.belvetor.mbat.core.datatypes.mbObject;

/**
 * The docked cart panel: a table of the objects of mbManagerCart with buttons to open the selected
 * objects in the active workspace, remove them, or empty the cart. The Open button is a plain
 * button, or a split button whose menu the active workspace fills with one radio item per plugin
 * that can open cart objects.
 * It hears the cart events of the panels that add or remove objects, and tells its own listeners
 * when objects are opened or removed here.
 */
public class JManagerCart implements mbCartListener
{
	/**
	 * Picks which Open button is shown; JBUTTON is the initial choice.
	 */
	public enum BUTTONOPEN_TYPE { JBUTTON, JIDESPLITBUTTON }

	private static JManagerCart m_instance;

	private static final String TITLE = "Cart";
	private static final String[] COLUMNS = { "Name", "Type", "Source" };

	private Vector<mbCartListener> m_vCartListeners = new Vector<mbCartListener>();

	private JPanel m_panelMain;
	private JTable m_table;
	private CartTableModel m_tableModel = new CartTableModel();
	private JPanel m_panelButtons;
	private JButton m_buttonOpen = new JButton("Open");
	private JideSplitButton m_splitButtonOpen = new JideSplitButton("Open");
	private ButtonGroup m_buttonGroupOpen = new ButtonGroup();
	private BUTTONOPEN_TYPE m_buttonOpenType = BUTTONOPEN_TYPE.JBUTTON;

	protected JManagerCart()
	{
		m_table = new JTable(m_tableModel);
		m_table.setFillsViewportHeight(true);

		ActionListener listenerOpen = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				openSelected(e.getSource());
			}
		};
		m_buttonOpen.addActionListener(listenerOpen);
		m_splitButtonOpen.addActionListener(listenerOpen);

		JButton buttonRemove = new JButton("Remove");
		buttonRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int[] rows = m_table.getSelectedRows();
				Vector<mbObject> vObjects = new Vector<mbObject>();
				for (int row : rows)
				{
					// View rows are converted to model rows, so sorting the table cannot pick the
					// wrong object.
					vObjects.add(mbManagerCart.getInstance().get(m_table.convertRowIndexToModel(row)));
				}
				remove(vObjects);
			}
		});
		JButton buttonClear = new JButton("Clear");
		buttonClear.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Iterates a copy, because remove() takes objects out of the cart's own list.
				remove(new Vector<mbObject>(mbManagerCart.getInstance().getObjects()));
			}
		});

		m_panelButtons = new JPanel(new FlowLayout(FlowLayout.LEADING));
		m_panelButtons.add(m_buttonOpen);
		m_panelButtons.add(buttonRemove);
		m_panelButtons.add(buttonClear);

		m_panelMain = new JPanel(new BorderLayout());
		m_panelMain.add(new JScrollPane(m_table), BorderLayout.CENTER);
		m_panelMain.add(m_panelButtons, BorderLayout.SOUTH);
	}

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized JManagerCart getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new JManagerCart();
		}
		return m_instance;
	}

	public JPanel getMainPanel()
	{
		return m_panelMain;
	}

	/** The title of the docked frame, also its docking key. */
	public String getTitle()
	{
		return TITLE;
	}

	public void refreshCartTable()
	{
		m_tableModel.fireTableDataChanged();
	}

	/**
	 * A listener that is already registered is not added twice.
	 */
	public void addCartListener(mbCartListener listener)
	{
		if (!m_vCartListeners.contains(listener))
		{
			m_vCartListeners.add(listener);
		}
	}

	public void removeCartListener(mbCartListener listener)
	{
		m_vCartListeners.remove(listener);
	}

	public JideSplitButton getSplitButtonOpen()
	{
		return m_splitButtonOpen;
	}

	public ButtonGroup getButtonGroupOpen()
	{
		return m_buttonGroupOpen;
	}

	/** Shows the plain Open button or the split button that workspaces fill. */
	public void setButtonOpenType(BUTTONOPEN_TYPE type)
	{
		m_buttonOpenType = type;
		AbstractButton buttonShown = (type == BUTTONOPEN_TYPE.JIDESPLITBUTTON) ? m_splitButtonOpen : m_buttonOpen;
		// Both are removed before one is inserted at index 0, so exactly one Open button is shown,
		// always first in the row.
		m_panelButtons.remove(m_buttonOpen);
		m_panelButtons.remove(m_splitButtonOpen);
		m_panelButtons.add(buttonShown, 0);
		m_panelButtons.revalidate();
		m_panelButtons.repaint();
	}

	/** Objects added or removed elsewhere: the cart takes the change and shows it. */
	public void onEvent(mbCartEvent event)
	{
		// Any other event id changes nothing but still refreshes the table.
		if (event.getID() == mbCartEvent.ADD)
		{
			mbManagerCart.getInstance().add(event.getObject());
		} else if (event.getID() == mbCartEvent.REMOVE)
		{
			mbManagerCart.getInstance().remove(event.getObject());
		}
		refreshCartTable();
	}

	/**
	 * Sends an OPEN event per selected object. The plugin is the chosen radio item of the split
	 * button (its action command); the plain button names none.
	 */
	private void openSelected(Object source)
	{
		String sPluginID = null;
		// A button other than the two Open buttons names its plugin through its own action
		// command.
		if (source instanceof AbstractButton && source != m_buttonOpen && source != m_splitButtonOpen)
		{
			sPluginID = ((AbstractButton) source).getActionCommand();
		} else if (m_buttonOpenType == BUTTONOPEN_TYPE.JIDESPLITBUTTON)
		{
			// With no radio item selected, the plugin id stays null, as with the plain button.
			ButtonModel selection = m_buttonGroupOpen.getSelection();
			if (selection != null)
			{
				sPluginID = selection.getActionCommand();
			}
		}
		// An empty selection sends no event.
		for (int row : m_table.getSelectedRows())
		{
			mbObject object = mbManagerCart.getInstance().get(m_table.convertRowIndexToModel(row));
			fireCartEvent(new mbCartEvent(this, mbCartEvent.OPEN, object, sPluginID));
		}
	}

	private void remove(Vector<mbObject> vObjects)
	{
		for (mbObject object : vObjects)
		{
			mbManagerCart.getInstance().remove(object);
			// One REMOVE event is sent per object, after it has left the cart.
			fireCartEvent(new mbCartEvent(this, mbCartEvent.REMOVE, object));
		}
		refreshCartTable();
	}

	private void fireCartEvent(mbCartEvent event)
	{
		// Iterates a copy, so a listener may add or remove listeners while it handles the event.
		for (mbCartListener listener : new Vector<mbCartListener>(m_vCartListeners))
		{
			listener.onEvent(event);
		}
	}

	/** Rows are the live objects of mbManagerCart. */
	class CartTableModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return mbManagerCart.getInstance().getObjects().size();
		}

		public int getColumnCount()
		{
			return COLUMNS.length;
		}

		public String getColumnName(int col)
		{
			return COLUMNS[col];
		}

		public Object getValueAt(int row, int col)
		{
			mbObject object = mbManagerCart.getInstance().get(row);
			switch (col)
			{
				case 0:
					return object.getName();
				case 1:
					return object.getTypeDescription();
				// Column 2, and any higher index, shows the source.
				default:
					return object.getSourceDescription();
			}
		}
	}
}
