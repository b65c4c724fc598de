package talraRix.util;

import java.awt.Component;
import java.awt.Cursor;
import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

/**
 *	Keeps a stack of cursors per component: pushing a cursor sets it,
 *	popping restores the previous one (or the default cursor when the stack is empty).
 */
public class dluCursor
{
	private HashMap<Component, Stack<Cursor>>		m_hashmapCursorStack;

	//sometime we want all sub components to have the same cursor as the parent.
	// This will be handled as a component chain.
	private HashMap<Component, Vector<Component>>	m_hashmapComponentChain;

	private static dluCursor m_dluCursor;

	protected dluCursor()
	{
		m_hashmapCursorStack		= new HashMap<Component, Stack<Cursor>>();
		m_hashmapComponentChain = new HashMap<Component, Vector<Component>>();
	}

	public static dluCursor getInstance()
	{
		if( m_dluCursor==null )
			m_dluCursor = new dluCursor();

		return m_dluCursor;
	}

	/**
	 * We push the current cursor so that when we return to the last context, then we can add later again the top cursor to the context.
	 */
	public void pushCursor(Component component, Cursor cursor)
	{
		if( component==null )
		{
			System.err.println("dluCursor::pushCursor(): error: component= null ");
			return;
		}

		// A null cursor is reported but still pushed and applied.
		if( cursor==null )
		{
			System.err.println("dluCursor::pushCursor(): error: cusor= null ");
		}

		Stack<Cursor> stackCursor = m_hashmapCursorStack.get(component);

		if( stackCursor==null )
		{
			stackCursor = new Stack<Cursor>();

			m_hashmapCursorStack.put(component, stackCursor);
		}

		// The cursor is applied immediately to the component and its chained components.
		stackCursor.push(cursor);

		setCursorComponentChain(component, cursor);
	}

	public void popCursor(Component component)
	{
		if( component==null )
		{
			System.err.println("dluCursor::popCursor(): error: component= null ");
			return;
		}

		Stack<Cursor> stackCursor = m_hashmapCursorStack.get(component);

		// Pop with no prior push only logs; the component's cursor is left unchanged.
		if( stackCursor==null )
		{
			System.err.println("dluCursor::popCursor(): empty stack for component= " + component);
			return;
		}

		// Popping an already empty stack still resets the cursor to the default.
		if( !stackCursor.empty() )
			stackCursor.pop();

		if( stackCursor.empty() )
			setCursorComponentChain(component, Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		else
			setCursorComponentChain(component, stackCursor.lastElement());
	}

	public Cursor getCurrentCursor(Component component)
	{
		Stack<Cursor> stackCursor = m_hashmapCursorStack.get(component);

		// Null means no cursor was pushed for this component, not that it has no cursor.
		if( stackCursor==null || stackCursor.empty()==true )
			return null;

		return stackCursor.peek();
	}

	/**
	 * Chained components follow the parent's cursor only on later push or pop calls; adding one
	 * does not set its cursor now.
	 */
	public void addComponentChain(Component parent, Component component)
	{
        if( parent==null )
        {
            System.err.println("dluCursor::addComponentChain(): parent = null");
            return;
        }

		Vector<Component> vComponents = m_hashmapComponentChain.get(parent);

		if( vComponents==null )
		{
			vComponents = new Vector<Component>();

			m_hashmapComponentChain.put(parent, vComponents);
		}

		// Duplicates are ignored, so each child appears at most once per parent.
		if( !vComponents.contains(component) )
			vComponents.add(component);
	}

	public void removeComponentChain(Component parent, Component component)
	{
        if( parent==null )
        {
            System.err.println("dluCursor::removeComponentChain(): parent = null");
            return;
        }

		Vector<Component> vComponents = m_hashmapComponentChain.get(parent);

		if( vComponents==null )
			return;

		vComponents.remove(component);
	}

	/**
	 * Sets the cursor on the component and on every component chained to it.
	 */
	private void setCursorComponentChain(Component component, Cursor cursor)
	{
		component.setCursor(cursor);

		Vector<Component> vComponents = m_hashmapComponentChain.get(component);

		if( vComponents==null )
			return;

		for(Component c : vComponents)
		{
			c.setCursor(cursor);
		}
	}

    /**
     * Drops the cursor stack and chain for the component without resetting the cursor it currently
     * shows.
     */
    public void removeAll(Component component)
    {
        m_hashmapCursorStack.remove(component);
        m_hashmapComponentChain.remove(component);
    }
}
