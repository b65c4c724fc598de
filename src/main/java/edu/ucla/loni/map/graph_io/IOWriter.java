package edu.ucla.loni.map.graph_io;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * Interface for writing graphs to files including any annotation information about
 * the nodes.
 *
 */
public interface IOWriter {

  /*
   * Methods
   */
  public void write(File outputFile, Collection<IONode> nodeList, Collection<Annotation> sourceFileAnnotations) throws IOException;
}
