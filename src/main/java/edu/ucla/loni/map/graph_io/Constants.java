/*
 * Shared string constants: file extensions for each supported format, resource paths and
 * annotation keys used by the readers and writers.
 */
package edu.ucla.loni.map.graph_io;

/**
 *
 * Class to hold constants
 */
public class Constants {

  // File extensions
  public static final String EXTENSION_ILF = "ilf";
  public static final String EXTENSION_BGX = "bgx";
  public static final String EXTENSION_LBL = "lbl";
  public static final String EXTENSION_AMIRA_XML = "atlas.xml";
  public static final String EXTENSION_AMIRA_MESH = "am";
  public static final String EXTENSION_OBO = "obo";

  // Resource directories
  public static final String RESOURCES_DIR = "/resources";
  /**
   * Both paths are built on RESOURCES_DIR, so the schema resolves to "/resources/ILFSchema.xsd".
   */
  public static final String TEST_DATA_DIR = RESOURCES_DIR+"/data";
  public static final String SCHEMA_ILF = RESOURCES_DIR+"/ILFSchema.xsd";
  
  // File annotations
  public static final String ATTRIBUTE_FILENAME = "filename";
  
  // Ontology annotation type
  public static final String ATTRIBUTE_ONTOLOGY = "ontology";
}
