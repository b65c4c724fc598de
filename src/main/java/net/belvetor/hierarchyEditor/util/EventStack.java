/*
 * Bounded last-in-first-out store that keeps single events or vectors of change events in one
 * linked list, newest at the front. When maxSize is reached the oldest entry at the back is
 * dropped. Pop takes from the front.
 */
package net.belvetor.hierarchyEditor.util;

import java.util.EventObject;
import java.util.LinkedList;
import java.util.Vector;

import net.belvetor.hierarchyEditor.HierarchyChangeEvent;

public class EventStack {

	private LinkedList<Object> eventList;
	private int maxSize;
	
	public EventStack(int size) {
		this.maxSize = size;
		eventList = new LinkedList<Object>();
	}
	
	/**
	 * Only one entry is dropped per push, which holds the size at maxSize as long as setMaxSize
	 * has already trimmed the list.
	 */
	private void pushObject(Object object)
	{
		// remove the oldest change if the stack is full
		if (eventList.size() == maxSize)
			eventList.removeLast();
		
		eventList.push(object);
	}
	
	public void push(EventObject event) {
		pushObject(event);
	}	

	public void push(Vector<HierarchyChangeEvent> eventSequence) {
		pushObject(eventSequence);
	}	
	
	/**
	 * Returns null when empty; a non-null result may be an EventObject or a Vector, so callers
	 * must check which.
	 */
	public Object pop() {
		if (eventList.size() > 0)
			return eventList.pop();
		else
			return null;
	}

	public void clear() {
		eventList.clear();
	}

	public int size() {
		return eventList.size();
	}

	public void setMaxSize(int size) {
		this.maxSize = size;
		// trim the list, keeping the most recent entries
		if (size > 0 && eventList.size() > size)
		{
			// The array holds the newest entry first, and pushing indexes maxSize-1 down to 0
			// keeps the newest entries in order. Example: [e5,e4,e3,e2,e1] with size 3 pushes e3,
			// e4, e5 and leaves [e5,e4,e3].
			Object[] array = eventList.toArray(new Object[eventList.size()]);
			eventList.clear();
			for (int i = maxSize-1; i >= 0; i--)
			{
				eventList.push(array[i]);
			}
		}
		
	}
}
