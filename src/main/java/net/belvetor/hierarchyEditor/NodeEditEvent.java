package net.belvetor.hierarchyEditor;

import java.util.EventObject;

/**
 * Describes one edit to a node, or a selection of a node, and can produce its own reverse edit.
 */
public class NodeEditEvent extends EventObject implements Undoable {
   public static final int EDIT_FIELD = 1;
   public static final int EDIT_SELECT = 2;
   
   private int type;
   private Integer field;
   /**
    * Kept separately from EventObject's source so that getSource is the value given to the
    * constructor.
    */
   private Object source;
   private Integer nodeID;
   private Object newObject;
   private Object oldObject;
   
   public NodeEditEvent(Object source, Integer nodeID, Integer editField, Object newObject, Object oldObject, int editType){
      super(source);
      this.source = source;
      this.nodeID = nodeID;
      this.type = editType;
      this.field=editField;
      this.newObject = newObject;
      this.oldObject = oldObject;
   }

   /**
    * Selection event with no field or values.
    */
   public NodeEditEvent(Object source, Integer nodeID){
      this(source, nodeID, null, null, null, EDIT_SELECT);
   }
   public Integer getField(){
      return field;
   }
   
   public Object getSource(){
      return source;
   }
   
   public Integer getNodeID(){
      return nodeID;
   }
   
   public Object getObject(){
      return newObject;
   }
   
   /**
    * The value that newObject replaced. It is null for selection events.
    */
   public Object getReplacedObject(){
      return oldObject;
   }
   
   public int getEditType(){
      return type;
   }

   /**
    * The returned event restores oldObject into the same node and field, and has this event as its
    * source. Its replaced value is this event's new value, so undoing it again restores that value.
    */
   @Override
   public NodeEditEvent undo() {
      
         return new NodeEditEvent(this, nodeID, field, oldObject, newObject, type);
      
     
   }
}
