/*
 * A checked exception that carries only a message string.
 */
package net.belvetor.hierarchyEditor;

public class NodeException extends Exception {
   
   public NodeException(String msg){
      super(msg);
   }
}
