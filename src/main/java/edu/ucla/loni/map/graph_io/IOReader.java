package edu.ucla.loni.map.graph_io;

import java.util.Collection;

/**
 * Interface for reading graphs from files retaining any available node meta data
 * such as attributes
 */
public interface IOReader {

  /**
   * Each ID returned here is the key expected by the per-node lookups below.
   */
  public Collection<String> getIDList();

  public Collection<String> getAttributeTypeList(String id);

  public String getAttribute(String id, String attributeType);

  /**
   * Readers may return null when the format carries no annotation for the attribute.
   */
  public String getAttributeAnnotation(String id, String attributeType);

  public Collection<String> getRelationTypeList(String id);

  public Collection<String> getRelationList(String id, String relationType);

  public Collection<IONode> getGraphNodes();

  public Collection<String> getFileAnnotationTypeList();

  /**
   * Callers should pass a type from getFileAnnotationTypeList; other types may yield null.
   */
  public Collection<Annotation> getFileAnnotation(String type);
}
