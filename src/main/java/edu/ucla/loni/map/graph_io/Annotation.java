package edu.ucla.loni.map.graph_io;

/**
 * A named piece of text attached to a file or a node, such as a metadata tag
 * or an ontology file reference.
 */
public class Annotation {

  /**
   * Neither field is checked; a null name or text is stored as given.
   */
  private String name;
  private String text;

  public Annotation(String name, String text) {
    this.name = name;
    this.text = text;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }
}
