/*
 * Keeps metadata annotations keyed by unique name, in insertion order, and notifies registered
 * listeners of changes. Each edit method first checks that the name exists (or, for additions,
 * that it doesn't), then changes the map and sets isModified. Only when the source is not Undoable
 * does it also build a MetadataEvent, push it onto the UndoHandler and fire it to listeners.
 * Callers with an Undoable source can notify listeners afterwards through fireUndoEvent. Loading
 * via setMetadata clears the unsaved-changes flag and fires a LOAD event that is never pushed for
 * undo.
 */
package net.belvetor.hierarchyEditor.metadata;

import edu.ucla.loni.map.graph_io.Annotation;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Vector;

import net.belvetor.hierarchyEditor.UndoHandler;
import net.belvetor.hierarchyEditor.Undoable;

/**
 * Stores a set of metadata name/value pairs.
 */
public class MetadataModel {

	/**
	 * Insertion order carries through to getAnnotList. A renamed entry moves to the end because
	 * replaceMetadataName removes it and puts it back.
	 */
	private LinkedHashMap<String, Annotation> metaMap;
	private Vector<MetadataListener> listeners;
	/**
	 * Every edit method sets this, whatever the source. Only setMetadata and the constructor clear
	 * it.
	 */
	private boolean isModified;

	private UndoHandler undoHandler;
	
	/**
	 * undoHandler must be non-null, because it is called at once. The model registers itself with
	 * the handler before its map and listener list exist.
	 */
	public MetadataModel(UndoHandler undoHandler) {
		this.undoHandler = undoHandler;
		undoHandler.setMetadataModel(this);
		metaMap = new LinkedHashMap<String, Annotation>();
		listeners = new Vector<MetadataListener>();
		
		// New model is unmodified.  If we add "creator" or "date", that
		// won't change.
		isModified = false;
	}
	
	/** 
	 * Set a new model, with "creator" and "date" entries in the metadata.
	 */
	public void setNewModel() {
		// Loading through setMetadata leaves isModified false and fires a LOAD event rather than
		// add events.
		Vector<Annotation> annotList = new Vector<Annotation>();
		annotList.add(new Annotation("creator", System.getProperty("user.name")));
		annotList.add(new Annotation("date", (new Date()).toString()));
		
		try {
			setMetadata(annotList);
		} catch (MetadataModelException ex) {
			System.err.println(ex);
		}
	}
	
	/**
	 * Set (or reset) the metadata from the given annotation list.
	 */
	public void setMetadata(Collection<Annotation> annotList) 
			throws MetadataModelException {
		// The first annotation with a given name wins and later ones are counted and dropped. For
		// example, names a, b, a, a give map {a, b}, a count of 2 and the message "Warning:  2
		// metadata tags.  Ignoring duplicates."
		int duplicateCount = 0;
		metaMap.clear();
		
		// A null list simply empties the model; the LOAD event still fires.
		if (annotList != null) {
			for (Annotation annot : annotList) {
				if (metaMap.containsKey(annot.getName())) {
					duplicateCount++;
				} else {
					metaMap.put(annot.getName(), annot);
				}
			}
		}
		
		if (duplicateCount > 0) {
			String msg = "Warning:  " + duplicateCount + " metadata tag";
			if (duplicateCount > 1)
				msg += "s";
			msg += ".  Ignoring duplicate";
			if (duplicateCount > 1)
				msg += "s";
			msg += ".";
			System.err.println(msg);
		}
		
		isModified = false;
		// This event is not pushed for undo; its undo() returns null anyway.
		fireEvent(new MetadataEvent(this, MetadataEvent.EVENT_TYPE_LOAD, 
				null, null, null));
	}
	
	public void addMetadataListener(MetadataListener listener) {
		listeners.add(listener);
	}
	
	public boolean isModified() {
		return isModified;
	}
	
	public Collection<Annotation> getAnnotList() {
		// This is the map's live view, so it reflects later edits.
		return metaMap.values();
	}
	
	public boolean containsEntry(String name) {
		return metaMap.containsKey(name);
	}
	
	public void addMetadata(Object source, String name, String value) 
			throws MetadataModelException {
		if (metaMap.containsKey(name)) {
			String msg = "Add metadata error: tag name (\"" + name +
					"\") already exists";
			throw new MetadataModelException(msg);
		}
		
		metaMap.put(name, new Annotation(name, value));
		// A source that is Undoable gets no event pushed or fired here, but the map change and
		// isModified still happen.
		if (source instanceof Undoable == false) {
			MetadataEvent event = new MetadataEvent(source, 
					MetadataEvent.EVENT_TYPE_ADD, name, value, null);
			undoHandler.push(event);
			fireEvent(event);
		}
		isModified = true;
	}
	
	public void removeMetadata(Object source, String name) 
			throws MetadataModelException {
		if (!metaMap.containsKey(name)) {
			String msg = "Attempting to remove non-existent metadata tag";
			throw new MetadataModelException(msg);
		}
		
		// The old value is read before removal so that the REMOVE event can carry it, and its undo
		// (an ADD) can restore it.
		String value = metaMap.get(name).getText();
		metaMap.remove(name);
		if (source instanceof Undoable == false) {
			MetadataEvent event = new MetadataEvent(source, 
					MetadataEvent.EVENT_TYPE_REMOVE, name, value, null);
			undoHandler.push(event);
			fireEvent(event);
		}
		isModified = true;		
	}

	public void replaceMetadataValue(Object source, String name, 
			String newValue) throws MetadataModelException {
		if (!metaMap.containsKey(name)) {
			String msg = "Attempting to replace non-existent metadata value";
			throw new MetadataModelException(msg);
		}

		Annotation annot = metaMap.get(name);
		// The old value travels in the event so that undo swaps newStr and oldStr back.
		String oldValue = annot.getText();
		annot.setText(newValue);
		if (source instanceof Undoable == false) {
			MetadataEvent event = new MetadataEvent(source, 
				MetadataEvent.EVENT_TYPE_REPLACE_VALUE, name, newValue, oldValue);
			undoHandler.push(event);
			fireEvent(event);
		}
		isModified = true;		
	}
	
	public void replaceMetadataName(Object source, String oldName, 
			String newName) throws MetadataModelException {
		// Renaming onto a name that another entry already has is rejected.
		if (!metaMap.containsKey(oldName)) {
			String msg = "Attempting to replace non-existent metadata name";
			throw new MetadataModelException(msg);
		}
		// Renaming an entry to its own name passes this check; it is then just moved to the end of
		// the order.
		if (!oldName.equals(newName) && metaMap.containsKey(newName)) {
			String msg = "Replace metadata name error: tag name (\"" + newName +
					"\") already exists";
			throw new MetadataModelException(msg);
		}

		// We have to remove the item and add a new item since the name changes.
		Annotation annot = metaMap.remove(oldName);
		// The same Annotation object is kept, so only its name and map key change.
		annot.setName(newName);
		metaMap.put(newName, annot);
		if (source instanceof Undoable == false) {
			MetadataEvent event = new MetadataEvent(source, 
				MetadataEvent.EVENT_TYPE_REPLACE_NAME, oldName, newName, oldName);
			undoHandler.push(event);
			fireEvent(event);
		}
		isModified = true;		
	}
	
	public void selectMetadata(Object source, String name) 
			throws MetadataModelException {
		if (!metaMap.containsKey(name)) {
			String msg = "Select metadata error: tag name (\"" + name +
					"\") doesn't exist";
			throw new MetadataModelException(msg);
		}
		// Selection only notifies listeners: no undo entry and no change to isModified.
		MetadataEvent event = new MetadataEvent(source, 
				MetadataEvent.EVENT_TYPE_SELECT, name, 
				metaMap.get(name).getText(), null);
		fireEvent(event);
	}
	
	
	/**
	 * Listeners run synchronously in registration order; an exception from one stops the rest and
	 * reaches the caller.
	 */
	private void fireEvent(MetadataEvent event) {
		for (MetadataListener listener : listeners) {
			listener.metadataChanged(event);
		}
	}

    /**
     * Fire an event when this was generated by an undo operation.
     */
	public void fireUndoEvent(MetadataEvent event) {
		// Fires without pushing onto the undo handler.
		fireEvent(event);
	}
	
}
