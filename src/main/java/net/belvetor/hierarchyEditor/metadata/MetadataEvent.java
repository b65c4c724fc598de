package net.belvetor.hierarchyEditor.metadata;

import java.util.EventObject;

import net.belvetor.hierarchyEditor.Undoable;

/**
 * Metadata-related events:
 * 	adding a name/value pair
 * 	changing the name or value of an existing pair
 * 	removing a name/value pair
 * 	selecting a name/value pair
 * 	setting a new model
 * 
 * @see MetadataModel
 */
public class MetadataEvent extends EventObject implements Undoable {

	public static final int EVENT_TYPE_ADD = 1;
	public static final int EVENT_TYPE_REMOVE = 2;
	public static final int EVENT_TYPE_REPLACE_VALUE = 3;
	public static final int EVENT_TYPE_REPLACE_NAME = 4;
	public static final int EVENT_TYPE_SELECT = 5;
	public static final int EVENT_TYPE_LOAD = 6;
	
	private int type;
	private String name;
	private	String newStr; 
	private String oldStr;

	/**
	 * oldStr is only read by undo(); there is no getter, so listeners see only the name, newStr
	 * and type.
	 */
	public MetadataEvent(Object source, 
        	int type, String name, String newStr, String oldStr) {
		super(source);
		this.type = type;
		this.name = name;
		this.newStr = newStr;
		this.oldStr = oldStr;
	}

	public String getName() {
		return name;
	}
	public String getNewStr() {
		return newStr;
	}
	public int getEventType() {
		return type;
	}
	
	@Override
	public MetadataEvent undo() {
		int undoEventType;		// type of undo event
		String undoName = name;			// name to give the undo event
		String undoEventNewStr = null;	// newStr to give undo event
		String undoEventOldStr = null;	// oldStr to give undo event
		
		switch (type) {
		case EVENT_TYPE_ADD:
			undoEventType = EVENT_TYPE_REMOVE;
			break;
			
		case EVENT_TYPE_REMOVE:
			undoEventType = EVENT_TYPE_ADD;
			undoEventNewStr = newStr;
			break;
			
		case EVENT_TYPE_REPLACE_VALUE:
			undoEventType = EVENT_TYPE_REPLACE_VALUE;
			undoEventNewStr = oldStr;
			undoEventOldStr = newStr;
			break;

		case EVENT_TYPE_REPLACE_NAME:
			undoEventType = EVENT_TYPE_REPLACE_NAME;
			undoEventNewStr = oldStr;
			undoEventOldStr = newStr;
			// The undo of a rename targets the pair under its new name and renames it back to
			// oldStr.
			undoName = newStr;
			break;
			
		case EVENT_TYPE_SELECT:
		case EVENT_TYPE_LOAD:
			return null;
			
		default:
			String msg = "Unrecognized undo event type: " + type;
			System.err.println(msg);
			return null;
		}
		
		MetadataEvent event = new MetadataEvent(this.getSource(), 
					undoEventType, undoName, undoEventNewStr, undoEventOldStr);
		return event;
	}
}
