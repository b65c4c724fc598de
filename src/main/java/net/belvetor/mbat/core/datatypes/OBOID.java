package net.belvetor.mbat.core.datatypes;

/** Utility class to hold OBO (OpenBiologicalOntology) IDs
 * built of two parts: a prefix and an ID
 * 
 *
 */
public class OBOID 
{
  /** Members */
  
  private String id;
  private String prefix;
  
  /** Constructors */
  
  public OBOID(String id, String prefix) {
    // Argument order is id first, then prefix.
    this.id=id;
    this.prefix=prefix;
  }
  
  /**
   * Splits on ':': "GO:0001" gives prefix GO and id 0001. Text after a second colon is dropped.
   * "GO:" keeps the whole string as id with no prefix, since split discards trailing empty parts.
   */
  public OBOID(String fullStr) {
    String[] splitStr= fullStr.split(":");
    
    // check whether we had a prefix
    if (splitStr.length==1) {
      prefix=null;
      id=fullStr;
    } else {
      prefix = splitStr[0];
      id = splitStr[1];
    }
  }
  
  /** Methods */
  
  public String getID() {
    return id;
  }
  
  public String getPrefix() {
    return prefix;
  }
  
  /**
   * standard OBO ID string representation
   */
  public String toString() {
    return prefix+":"+id;
  }
  
}
