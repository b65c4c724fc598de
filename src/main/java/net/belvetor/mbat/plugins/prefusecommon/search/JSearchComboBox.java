/*
 * Shows a search label, a text field and a drop-down in one row. Every edit of the field's text
 * re-runs the search set's query and rebuilds the drop-down from the matching tuples as
 * "[abbreviation] name". The search and the reading of its results both happen under the lock
 * object given at construction, so other code that synchronizes on that object never meets the set
 * halfway through a search.
 */
package net.belvetor.mbat.plugins.prefusecommon.search;

import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import prefuse.data.Tuple;
import prefuse.data.search.SearchTupleSet;

/**
 * A search box like prefuse's JSearchPanel: what is typed is searched as it is typed, and the
 * matching nodes are listed in a drop-down as "[abbreviation] name"; choosing one fires the
 * drop-down's action event.
 */
public class JSearchComboBox extends JPanel implements DocumentListener
{
	private static final long serialVersionUID = 1L;

	private SearchTupleSet m_searcher;
	/**
	 * The monitor held for each search and for the walk over its results.
	 */
	private Object m_lock;
	private JLabel m_searchL = new JLabel("Search: ");
	private JTextField m_queryF = new JTextField(15);
	private JComboBox<String> m_dropDown = new JComboBox<String>();

	public JSearchComboBox(SearchTupleSet searcher, Object lock)
	{
		m_searcher = searcher;
		m_lock = lock;
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		m_queryF.getDocument().addDocumentListener(this);
		m_dropDown.setPrototypeDisplayValue("[abbreviation] a structure's name");
		add(m_searchL);
		add(m_queryF);
		add(m_dropDown);
		// The border takes the foreground colour current at this call, and a later setForeground
		// leaves it as it is.
		setShowBorder(true);
	}

	public JComboBox<String> getDropDownBox()
	{
		return m_dropDown;
	}

	public void setLabelText(String sText)
	{
		m_searchL.setText(sText);
	}

	public void setShowBorder(boolean bShow)
	{
		m_queryF.setBorder(bShow ? BorderFactory.createLineBorder(getForeground()) : BorderFactory.createEmptyBorder(1, 2, 1, 2));
	}

	public void setForeground(Color color)
	{
		super.setForeground(color);
		// The JPanel constructor can call these overrides before the field initializers have run,
		// so m_searchL, m_queryF and m_dropDown may still be null here.
		if (m_searchL != null)
			m_searchL.setForeground(color);
	}

	public void setBackground(Color color)
	{
		super.setBackground(color);
		if (m_searchL != null)
			m_searchL.setBackground(color);
	}

	public void setFont(Font font)
	{
		super.setFont(font);
		if (m_searchL != null)
		{
			m_searchL.setFont(font);
			m_queryF.setFont(font);
			m_dropDown.setFont(font);
		}
	}

	/** Searches for the text and lists the matches, none chosen. */
	protected void searchUpdate()
	{
		Vector<String> vItems = new Vector<String>();
		synchronized (m_lock)
		{
			m_searcher.search(m_queryF.getText());
			for (Iterator<?> it = m_searcher.tuples(); it.hasNext();)
			{
				Tuple tuple = (Tuple) it.next();
				vItems.add("[" + tuple.getString("abbreviation") + "] " + tuple.getString("name"));
			}
		}
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>(vItems);
		// A DefaultComboBoxModel built from a non-empty vector selects its first item, so this
		// clears that choice and no match shows as chosen until the user picks one.
		model.setSelectedItem(null);
		m_dropDown.setModel(model);
	}

	public void changedUpdate(DocumentEvent e)
	{
		searchUpdate();
	}

	public void insertUpdate(DocumentEvent e)
	{
		searchUpdate();
	}

	public void removeUpdate(DocumentEvent e)
	{
		searchUpdate();
	}
}
